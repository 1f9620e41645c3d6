// Stand-in for the Google Cast framework's CastOptions (see OptionsProvider): the receiver
// application that a session would run on the device.
package com.google.android.gms.cast.framework;

public class CastOptions {
    /**
     * No getter here, unlike the SDK's getReceiverApplicationId.
     */
    private String receiverApplicationId;

    public static class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            options.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
