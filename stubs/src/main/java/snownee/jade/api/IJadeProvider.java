// Stand-in for snownee.jade.api.IJadeProvider (outside code not served here): only what the mod calls.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

public interface IJadeProvider {
    Identifier getUid();

    default int getDefaultPriority() {
        return 0;
    }
}
