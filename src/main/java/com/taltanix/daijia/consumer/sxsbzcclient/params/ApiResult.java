/*
 * Holds a server reply as a result code, a message and raw JSON data.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.params;

import com.google.gson.JsonElement;

public class ApiResult {
    public int code;
    public String message;
    public JsonElement data;
}
