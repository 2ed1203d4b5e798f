/*
 * Holds one public, mutable boolean that stays false until some caller sets it.
 */
package kDev.Zagron.Model.Events;

public class FlagHolder {
    public boolean enabled = false;
}
