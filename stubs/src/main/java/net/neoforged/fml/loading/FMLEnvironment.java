// Stand-in for net.neoforged.fml.loading.FMLEnvironment (outside code not served here): only what the mod calls.
package net.neoforged.fml.loading;

public class FMLEnvironment {
}
