/*
 * Drives Apple sign-in through its web screen. The manager starts an external activity, and the
 * test feeds that activity redirect URLs. It then checks the states emitted by the returned
 * LiveData, the loading flag, toasts and whether the user ends up logged in. The backend is
 * started and the user logged out both before and after each test. One case points the user API at
 * an unreachable port to force a network failure and restores the setting in finally.
 */
package com.obvizo.v2.core.users.data;

import static com.obvizo.v2.core.users.data.GBAppleSigninManager.AppleSigninState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.TestBackend;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.activities.GBAppleExternalSigninActivity;
import com.obvizo.v2.core.users.data.GBAppleSigninManager.AppleSigninState;
import com.obvizo.v2.data.Settings;
import com.obvizo.vardhman.R;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GBAppleSigninManagerTest {

    /**
     * Holds the manager from the last signin call; tests reuse it for URL generation and the
     * loading flag.
     */
    private GBAppleSigninManager m;
    private final List<AppleSigninState> seen = new ArrayList<>();
    /**
     * One observer instance is created once, so it can be removed and added again; a new lambda on
     * each call could not be removed.
     */
    private final Observer<AppleSigninState> recorder = seen::add;

    @Before
    @After
    public void signOut() throws Exception {
        TestBackend.start();
        GBApiUserManager.instance().logout();
    }

    /** Starts, hands the redirect with query (null: none) to the web screen, leaves it; the caller's states go to seen. */
    private LiveData<AppleSigninState> signin(String query) {
        // Starts sign-in, checks that the web screen loads the manager's OAuth URL, and hands it
        // the redirect with the given query. A null query means the screen is only destroyed. The
        // states end up in seen.
        m = GBAppleSigninManager.getInstance();
        LiveData<AppleSigninState> state = m.startAppleSignin(false);
        seen.clear();
        // If the manager returns the same LiveData on a later call, removing first keeps the
        // recorder registered once. observeForever then delivers the current PENDING value at
        // once.
        state.removeObserver(recorder);
        state.observeForever(recorder);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GBAppleExternalSigninActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<?> screen = Robolectric.buildActivity(GBAppleExternalSigninActivity.class, intent).setup();
        WebView web = screen.get().findViewById(R.id.apple_signin_webview);
        assertEquals(m.generateAppleSigninOAuthUrl(), shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // URLs other than the redirect callback are not intercepted and stay in the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://appleid.apple.com/auth/next"));
        if (query != null) {
            assertTrue(client.shouldOverrideUrlLoading(web, m.generateRedirectCallbackUrl() + query));
            // Intercepting the callback finishes the screen.
            assertTrue(screen.get().isFinishing());
        }
        // Destroying the screen without a redirect stands for the user leaving it.
        screen.destroy();
        return state;
    }

    @Test
    public void okSignsTheUserIn() {
        LiveData<AppleSigninState> state = signin("?status=ok");
        // The loading flag is true straight after the redirect, while the backend call is still
        // running.
        assertTrue(m.getIsLoadingLiveData().getValue());
        TestBackend.await(() -> state.getValue() == SUCCESS);
        assertEquals(Arrays.asList(PENDING, SUCCESS), seen);
        assertFalse(m.getIsLoadingLiveData().getValue());
        assertTrue(GBAppUser.instance().isValid());
        // The user id is "apple-" followed by the device udid.
        assertEquals("apple-" + StatsManager.getDeviceUdid(), GBAppUser.instance().getUserId());
        assertTrue(GBApiUserManager.instance().isLoggedIn());
    }

    @Test
    public void canceledFailedAndLeftSigninsDoNotSignIn() throws Exception {
        signin("?status=canceled");
        assertEquals(Arrays.asList(PENDING, CANCELLED), seen);
        // Leaving without a redirect also reports CANCELLED.
        signin(null);
        assertEquals(Arrays.asList(PENDING, CANCELLED), seen);
        assertEquals(FAILED, signin("?status=denied").getValue());
        // A denied status and a bare callback with no query both end FAILED.
        assertEquals(FAILED, signin("").getValue());
        JSONObject settings = Settings.getJson();
        String userApi = settings.getString("user_api_base_url");
        // Nothing is expected to listen on port 1 of the loopback address, so the sign-in request
        // fails.
        settings.put("user_api_base_url", "http://127.0.0.1:1");
        try {
            LiveData<AppleSigninState> state = signin("?status=ok");
            TestBackend.await(() -> state.getValue() != PENDING);
            assertEquals(Arrays.asList(PENDING, FAILED), seen);
        } finally {
            settings.put("user_api_base_url", userApi);
        }
        // Three failures (denied, no query, network) each showed a toast, and the two
        // cancellations showed none, which gives 3.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(Languages.getAppleAuthStatusFailed(), ShadowToast.getTextOfLatestToast());
        assertFalse(GBApiUserManager.instance().isLoggedIn());
    }

    @Test
    public void credentialsFollowTheLoginSetting() throws Exception {
        JSONObject login = Settings.getJson().getJSONObject("login");
        m = GBAppleSigninManager.getInstance();
        assertTrue(m.hasValidCredentialsAndAuthEnabled());
        // The settings object is shared, so the flag is restored in finally even when the
        // assertion fails.
        login.put("apple_enabled", false);
        try {
            assertFalse(m.hasValidCredentialsAndAuthEnabled());
        } finally {
            login.put("apple_enabled", true);
        }
    }
}
