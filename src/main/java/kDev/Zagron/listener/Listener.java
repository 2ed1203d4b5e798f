/*
 * Declares an empty interface with no methods or constants.
 */
package kDev.Zagron.listener;

public interface Listener {
}
