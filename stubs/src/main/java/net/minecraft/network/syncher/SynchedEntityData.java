// Stand-in for net.minecraft.network.syncher.SynchedEntityData (outside code not served here): only what the mod calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
