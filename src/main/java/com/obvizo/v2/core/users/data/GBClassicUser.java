/*
 * Holds the id, login and display name of a classic-login user, read from its JSON.
 */
package com.obvizo.v2.core.users.data;

import org.json.JSONObject;

/**
 * A user signed in through the classic (non-shop) login, e.g. Apple sign-in.
 */
public class GBClassicUser {

    private String userId;
    private String login;
    private String displayName;

    public void refreshUserFromJson(JSONObject json) {
        // Every refresh overwrites all three fields, so a key missing from the new JSON clears the
        // old value to null.
        userId = json.optString("userId", null);
        login = json.optString("login", null);
        displayName = json.optString("display_name", null);
    }

    public String getUserId() {
        return userId;
    }

    public String getLogin() {
        return login;
    }

    public String getDisplayName() {
        return displayName;
    }
}
