// Stands in for the Facebook SDK's FacebookRequestError.
package com.facebook;

public final class FacebookRequestError {
    FacebookRequestError() {
    }
}
