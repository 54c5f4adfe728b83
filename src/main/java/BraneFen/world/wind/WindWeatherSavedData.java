/*
 * Saves one level's wind intensity under the ID electrical_power:wind_weather, with the codec
 * encoding it as a single "intensity" field. get loads or creates the instance through the level's
 * data storage, and a new instance starts at NONE. setIntensity marks the data dirty only on a
 * real change, so unchanged rolls cause no save.
 */
package BraneFen.world.wind;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class WindWeatherSavedData extends SavedData {
    private static final Identifier DATA_ID = Identifier.fromNamespaceAndPath("electrical_power", "wind_weather");
    private static final Codec<WindWeatherSavedData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    WindIntensity.CODEC.fieldOf("intensity").forGetter(WindWeatherSavedData::getIntensity)
            ).apply(instance, WindWeatherSavedData::new));

    /**
     * Binds the ID, the no-argument factory for fresh data and the codec used for loading and
     * saving.
     */
    public static final SavedDataType<WindWeatherSavedData> TYPE =
            new SavedDataType<>(DATA_ID, WindWeatherSavedData::new, CODEC, DataFixTypes.LEVEL);

    private WindIntensity intensity = WindIntensity.NONE;

    private WindWeatherSavedData() {}

    private WindWeatherSavedData(WindIntensity intensity) {
        this.intensity = intensity;
    }

    public static WindWeatherSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public WindIntensity getIntensity() {
        return intensity;
    }

    public void setIntensity(WindIntensity intensity) {
        if (this.intensity == intensity) {
            return;
        }
        this.intensity = intensity;
        setDirty();
    }
}
