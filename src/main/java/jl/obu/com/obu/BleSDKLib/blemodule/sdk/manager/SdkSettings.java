/*
 * Shared poll interval and timeout, each 1 unless a Builder changes it. getInstance lazily builds
 * the first instance from a default Builder.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.manager;

public class SdkSettings {
    private static SdkSettings instance;
    private int pollInterval;
    int timeout;
    private Builder builder;

    public static SdkSettings getInstance() {
        synchronized (SdkSettings.class) {
            if (instance == null) {
                synchronized (SdkSettings.class) {
                    instance = new Builder().build();
                }
            }
            return instance;
        }
    }

    /**
     * The constructor also replaces the shared instance, so whatever each build() call returns
     * becomes the instance that getInstance returns.
     */
    private SdkSettings(Builder builder) {
        this.builder = builder;
        applySettings(builder);
        instance = this;
    }

    private void applySettings(Builder builder) {
        this.pollInterval = builder.pollInterval;
        this.timeout = builder.timeout;
    }

    public int getPollInterval() {
        return this.pollInterval;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public static class Builder {
        int pollInterval = 1;
        int timeout = 1;

        public Builder() {
        }

        public SdkSettings build() {
            return new SdkSettings(this);
        }
    }
}
