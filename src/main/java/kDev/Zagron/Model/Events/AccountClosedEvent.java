/*
 * Declares an empty class with no fields or methods, so an instance carries only its type.
 */
package kDev.Zagron.Model.Events;

public class AccountClosedEvent {
}
