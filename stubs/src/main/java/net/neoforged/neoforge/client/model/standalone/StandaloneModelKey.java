// Stand-in for net.neoforged.neoforge.client.model.standalone.StandaloneModelKey (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.resources.model.ModelDebugName;

/** Identity key of a model baked outside any block or item; T is the baked result's type. */
public final class StandaloneModelKey<T> {
    private final ModelDebugName name;

    public StandaloneModelKey(ModelDebugName name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "StandaloneModelKey[" + name.debugName() + "]";
    }
}
