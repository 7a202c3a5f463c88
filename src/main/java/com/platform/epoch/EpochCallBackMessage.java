/*
 * Builds a flat JSON object sent to Unity as a callback: the constructor stores the callback
 * number as a string under "callBackNum", AddMessageData adds string fields, and toString
 * serializes the whole object.
 */
package com.platform.epoch;

import org.json.JSONException;
import org.json.JSONObject;

public class EpochCallBackMessage {
    JSONObject callbackMessage = new JSONObject();
    public EpochCallBackMessage(int callbackNum) {
        this.AddCallbackNum(callbackNum);
    }

    private void AddCallbackNum(int callbackNum){
        try {
            this.callbackMessage.put("callBackNum", String.valueOf(callbackNum));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reusing a field name replaces its earlier value, "callBackNum" included; a failed put is
     * only printed.
     */
    public void AddMessageData(String field, String value){
        try {
            this.callbackMessage.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return this.callbackMessage.toString();
    }
}
