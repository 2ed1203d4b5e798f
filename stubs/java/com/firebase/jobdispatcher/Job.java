// Stands in for Firebase JobDispatcher's Job and its Builder.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
    final Class<? extends JobService> service;
    final String tag;
    final JobTrigger trigger;
    final boolean recurring;
    final boolean replaceCurrent;
    private final Bundle extras;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        trigger = b.trigger;
        recurring = b.recurring;
        replaceCurrent = b.replaceCurrent;
        extras = b.extras;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    // Lifetime, retry strategy and constraints are taken but not acted on here.
    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private JobTrigger trigger = Trigger.executionWindow(0, 0);
        private boolean recurring;
        private boolean replaceCurrent;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        /**
         * No checks are made here, so a missing service or tag is accepted, whereas the library's
         * builder validates the job and throws.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
