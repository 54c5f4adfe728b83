// Stand-in for net.minecraft.world.damagesource.DamageSource (outside code not served here): only what the mod calls.
package net.minecraft.world.damagesource;

/** A named kind of damage (e.g. "magic"). */
public class DamageSource {
    private final String msgId;

    public DamageSource(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        return "DamageSource(" + msgId + ")";
    }
}
