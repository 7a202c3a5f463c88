/*
 * Receives the outcome of an asynchronous bridge call as either a result string or an error
 * string.
 */
package com.platform.epoch;

/**
 * Answer to an asynchronous bridge call; Unity's scripts hand in their own implementation.
 */
public interface EpochNativeCallback {
    public void OnSuccess(String result);
    public void OnError(String error);
}
