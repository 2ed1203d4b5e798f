/*
 * One callback carrying a success flag and a message string.
 */
package kDev.Zagron.Common;

public interface ResultCallback {
    void onResult(boolean success, String message);
}
