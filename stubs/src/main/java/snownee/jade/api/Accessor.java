// Stand-in for snownee.jade.api.Accessor (outside code not served here): only what the mod calls.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface Accessor {
    Level getLevel();

    @Nullable
    CompoundTag getServerData();
}
