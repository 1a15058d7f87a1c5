/*
 * Gson model holding a status and message plus, under "data", the user's account, verification,
 * ban, type, subscription and app-version fields. LoginActivity stores it as JSON, and SharedPref
 * reads it back to decide isRegister and isExpired.
 */
package com.galvatro.object;

import com.google.gson.annotations.SerializedName;

/**
 * Login answer, also used as the plain {status, message} answer of several calls. The user's data
 * sits under "data".
 */
public class Profile {
    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private UserData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public UserData getUserData() {
        return data;
    }

    public static class UserData {
        @SerializedName("user_id")
        public String user_id;

        @SerializedName("email")
        public String email;

        /**
         * Primitive booleans read as false when the key is absent, so a missing "verified" counts
         * as unverified.
         */
        @SerializedName("verified")
        public boolean verified;

        @SerializedName("banned")
        public boolean banned;

        @SerializedName("user_type")
        public String user_type;

        /**
         * Keeps the empty default when the key is absent. An explicit JSON null still yields null,
         * which is why isExpired tests for both.
         */
        @SerializedName("subscription_id")
        public String subscription_id = "";

        @SerializedName("subscription_date_from")
        public String subscription_date_from;

        /**
         * Read by SharedPref.isExpired in yyyy-MM-dd form; another form counts as expired.
         */
        @SerializedName("subscription_date_to")
        public String subscription_date_to;

        @SerializedName("expired")
        public boolean expired;

        @SerializedName("andversion")
        public String andversion;

        @SerializedName("release_notes")
        public String release_notes;

        public String getEmail() {
            return email;
        }

        public boolean getbanned() {
            return banned;
        }

        public String getUser_type() {
            return user_type;
        }

        public String getSubscription_id() {
            return subscription_id;
        }

        public String getAndVersion() {
            return andversion;
        }

        public String getReleaseNotes() {
            return release_notes;
        }
    }
}
