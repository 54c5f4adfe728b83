// Stand-in for net.minecraft.util.Prediction (outside code not served here): which side predicts an action.
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}
