/*
 * Gson target holding a status, a token and a message as public fields, with no accessors.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

public class CardResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("token")
    public String token;

    @SerializedName("message")
    public String message;
}
