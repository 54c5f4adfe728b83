// Stand-in for com.mojang.logging.LogUtils (outside code not served here): only what the mod calls.
package com.mojang.logging;

public class LogUtils {
}
