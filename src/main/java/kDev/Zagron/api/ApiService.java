/*
 * Declares an empty interface with no methods, so it gives callers nothing to call.
 */
package kDev.Zagron.api;

public interface ApiService {
}
