// Stand-in for net.minecraft.util.datafix.DataFixTypes (outside code not served here): the kind of saved data (no
// data fixing is done here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
