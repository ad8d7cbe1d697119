/*
 * Stand-in for androidx.work (not served from Maven Central): a request to run a Worker once,
 * after an initial delay.
 */
package androidx.work;

import java.time.Duration;

public final class OneTimeWorkRequest {
    final Class<? extends Worker> workerClass;
    final Duration initialDelay;

    private OneTimeWorkRequest(Builder builder) {
        this.workerClass = builder.workerClass;
        this.initialDelay = builder.initialDelay;
    }

    public static final class Builder {
        private final Class<? extends Worker> workerClass;
        private Duration initialDelay = Duration.ZERO;

        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInitialDelay(Duration duration) {
            this.initialDelay = duration;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
