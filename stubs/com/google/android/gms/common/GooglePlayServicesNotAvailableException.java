package com.google.android.gms.common;

/**
 * Stand-in for the Play Services exception: Google Play Services is not on this device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * Takes a message, unlike the library's class, which takes an error code.
     */
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
