/*
 * Stand-in for androidx.work (not served from Maven Central): WorkManager's configuration, with
 * only the members that this app calls.
 */
package androidx.work;

import android.util.Log;

/**
 * Settings WorkManager runs with: the lowest log level it prints and who hears of a failed start.
 */
public final class Configuration {
    private final int minimumLoggingLevel;
    private final InitializationExceptionHandler initializationExceptionHandler;

    private Configuration(Builder builder) {
        this.minimumLoggingLevel = builder.minimumLoggingLevel;
        this.initializationExceptionHandler = builder.initializationExceptionHandler;
    }

    public int getMinimumLoggingLevel() {
        return minimumLoggingLevel;
    }

    public InitializationExceptionHandler getInitializationExceptionHandler() {
        return initializationExceptionHandler;
    }

    /**
     * Implemented by the Application that supplies WorkManager's configuration.
     */
    public interface Provider {
        Configuration getWorkManagerConfiguration();
    }

    public static final class Builder {
        private int minimumLoggingLevel = Log.INFO;
        private InitializationExceptionHandler initializationExceptionHandler;

        public Builder setMinimumLoggingLevel(int level) {
            this.minimumLoggingLevel = level;
            return this;
        }

        public Builder setInitializationExceptionHandler(InitializationExceptionHandler handler) {
            this.initializationExceptionHandler = handler;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
