// Stand-in for net.neoforged.fml.config.ModConfig (outside code not served here): only what the mod calls.
package net.neoforged.fml.config;

public class ModConfig {
}
