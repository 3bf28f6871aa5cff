/*
 * Holds a push payload, with data kept as an unparsed JsonElement.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.params;

import com.google.gson.JsonElement;

/**
 * 推送透传数据
 */
public class PushMessage {
    public String type;
    public String title;
    public String description;
    public JsonElement data;
}
