/*
 * Keeps a sign-in flag beside the user data held by GBAppUser. setLoggedIn and logout change both,
 * and isLoggedIn needs both.
 */
package com.obvizo.v2.core.users.data;

import org.json.JSONObject;

/**
 * Whether a user is signed in; signing in loads the user's JSON into GBAppUser.
 */
public class GBApiUserManager {

    private static GBApiUserManager mInstance;
    private boolean mLoggedIn = false;

    public static synchronized GBApiUserManager instance() {
        if (mInstance == null) {
            mInstance = new GBApiUserManager();
        }
        return mInstance;
    }

    public boolean isLoggedIn() {
        // The flag alone is not enough: if the loaded user data yields no id, the user still reads
        // as signed out.
        return mLoggedIn && GBAppUser.instance().getUserId() != null;
    }

    public void setLoggedIn(JSONObject userJson) {
        // The user data is loaded before the flag is set, so if refreshUserFromJson throws, the
        // flag stays as it was.
        GBAppUser.instance().refreshUserFromJson(userJson);
        mLoggedIn = true;
    }

    public void logout() {
        GBAppUser.instance().resetUser();
        mLoggedIn = false;
    }

    public interface GBApiUserListener {
        void onRequestSuccess();

        void onRequestFailed(String error);
    }
}
