/*
 * Both methods have empty bodies, so every call discards its message.
 */
package kDev.Zagron.Util;

public class DebugLogger {

    @SuppressWarnings("unused")
    public static void logTrace(String trace) {
    }

    @SuppressWarnings("unused")
    public static void logDebug(String trace) {
    }
}
