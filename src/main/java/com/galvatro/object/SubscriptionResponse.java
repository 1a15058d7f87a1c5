/*
 * Gson target for a subscription response with status, message, id and a from and to date, all
 * public raw strings with no date parsing.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

public class SubscriptionResponse {
    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    @SerializedName("subscription_id")
    public String subscription_id;

    @SerializedName("subscription_date_from")
    public String subscription_date_from;

    @SerializedName("subscription_date_to")
    public String subscription_date_to;
}
