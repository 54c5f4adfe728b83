/*
 * Holds the client's single copy of the wind intensity, which WindWeatherManager.getIntensity
 * returns for client levels. A null value or clear() resets it to NONE.
 */
package BraneFen.world.wind;

public final class WindWeatherClientState {
    private static WindIntensity intensity = WindIntensity.NONE;

    private WindWeatherClientState() {}

    public static WindIntensity getIntensity() {
        return intensity;
    }

    public static double getFactor() {
        return intensity.factor();
    }

    public static void setIntensity(WindIntensity value) {
        intensity = value == null ? WindIntensity.NONE : value;
    }

    public static void clear() {
        intensity = WindIntensity.NONE;
    }
}
