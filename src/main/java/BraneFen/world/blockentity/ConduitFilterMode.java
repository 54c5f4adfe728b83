/*
 * Filter polarity; next() toggles it, and a saved ordinal of 1 or 2 loads as BLACKLIST.
 */
package BraneFen.world.blockentity;

public enum ConduitFilterMode {
    WHITELIST,
    BLACKLIST;

    public ConduitFilterMode next() {
        return this == WHITELIST ? BLACKLIST : WHITELIST;
    }

    public static ConduitFilterMode fromSavedOrdinal(int ordinal) {
        return ordinal == BLACKLIST.ordinal() || ordinal == 2 ? BLACKLIST : WHITELIST;
    }
}
