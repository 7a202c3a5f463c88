package com.google.android.gms.common;

/**
 * Stand-in for the Play Services exception: Google Play Services needs an update or repair.
 */
public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Takes only a message, unlike the library's class, which also takes a status code and a
     * repair Intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
