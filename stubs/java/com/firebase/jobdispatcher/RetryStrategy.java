// Stands in for Firebase JobDispatcher's RetryStrategy (a job asking for a retry is scheduled again in its window).
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
