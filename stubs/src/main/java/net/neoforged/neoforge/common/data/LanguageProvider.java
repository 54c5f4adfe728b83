// Stand-in for net.neoforged.neoforge.common.data.LanguageProvider (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.common.data;

public abstract class LanguageProvider {
}
