/*
 * Each public method maps one web view event to a WebViewState and funnels it through send, which
 * builds an EpochCallBackMessage numbered with the listener id and hands it to
 * EpochCorePlayer.sendMessage.
 */
package com.platform.epoch;

/**
 * Tells Unity what happened to a web view: each event is one callback message carrying the
 * listener's id, the state code and the mode code.
 */
public class EpochWebViewListener {

    private final int listenerID;
    /**
     * Fixed for the listener's life, so every message it sends reports the same mode code.
     */
    private final EpochWebView.WebViewMode mode;

    public EpochWebViewListener(int listenerID, EpochWebView.WebViewMode mode) {
        this.listenerID = listenerID;
        this.mode = mode;
    }

    public void onOpen() {
        send(EpochWebView.WebViewState.Open, null, null);
    }

    public void onClose() {
        send(EpochWebView.WebViewState.Close, null, null);
    }

    public void onFail() {
        send(EpochWebView.WebViewState.Fail, null, null);
    }

    public void onSuccess(String key, String value) {
        send(EpochWebView.WebViewState.Success, key, value);
    }

    private void send(EpochWebView.WebViewState state, String key, String value) {
        EpochCallBackMessage message = new EpochCallBackMessage(listenerID);
        message.AddMessageData("state", state.toString());
        message.AddMessageData("mode", String.valueOf(mode.getMode()));
        // Only onSuccess passes a key; the pair is added whenever the key is non-null, even with a
        // null value.
        if (key != null)
            message.AddMessageData(key, value);
        EpochCorePlayer.sendMessage(message);
    }
}
