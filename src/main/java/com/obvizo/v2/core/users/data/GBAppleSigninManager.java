/*
 * Runs the Sign in with Apple flow and reports its progress through LiveData. startAppleSignin
 * records whether mandatory fields are wanted, sets PENDING and opens the sign-in activity.
 * generateAppleSigninOAuthUrl builds the authorization URL. onInterceptUrlRequest handles URLs
 * under the redirect callback: it reads their status and routes to success, cancel or failure.
 * Success sends a server login that carries the same state fields; its callback then sets SUCCESS
 * or FAILED and clears the loading flag. closeManager drops the shared instance, so the next
 * getInstance builds a new one with fresh LiveData.
 */
package com.obvizo.v2.core.users.data;

import android.net.Uri;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.activities.GBAppleExternalSigninActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.vardhman.R;

import java.net.URLEncoder;
import java.util.Map;

public class GBAppleSigninManager {

    private static final String TAG = "GBAppleSigninManager";

    /**
     * Set by startAppleSignin and read by getOAuthStateParamValue, so it has to be set before the
     * authorization URL or the login params are built.
     */
    private boolean isMandatoryField;

    private MutableLiveData<AppleSigninState> mAppleSigninStateLiveData = new MutableLiveData<>();
    /**
     * Only ever set to false in this class; it is passed to the login request and exposed through
     * getNeedsUpdateLiveData.
     */
    private MutableLiveData<Boolean> mNeedsUpdateLiveData;
    private MutableLiveData<Boolean> mIsLoadingLiveData;
    /**
     * Receives the server's error message when the login request fails; it has no initial value.
     */
    private MutableLiveData<String> mAppleSigninErrorLiveData = new MutableLiveData<>();


    private static GBAppleSigninManager instance;


    /**
     * Builds the manager on first use and again after closeManager has cleared it. The constructor
     * calls LiveData.setValue, which must run on the main thread.
     */
    public static GBAppleSigninManager getInstance() {
        if (instance == null) {
            instance = new GBAppleSigninManager();
        }
        return instance;
    }

    /**
     * Starts in NONE with both the needs-update and loading flags false.
     */
    public GBAppleSigninManager() {
        mAppleSigninStateLiveData.setValue(AppleSigninState.NONE);
        mNeedsUpdateLiveData = new MutableLiveData<>();
        mNeedsUpdateLiveData.setValue(false);
        mIsLoadingLiveData = new MutableLiveData<>();
        mIsLoadingLiveData.setValue(false);
        isMandatoryField = false;
    }

    /**
     * Starts sign in flow by lading specifically designed Apple Sign In Activity
     *
     * @return LiveData object with current Sign In state
     */

    public LiveData<AppleSigninState> startAppleSignin(boolean withMandatoryFields) {
        GBLog.d(TAG, "[APPLESIGNIN] startAppleSignin withMandatoryFields: " + withMandatoryFields);
        isMandatoryField = withMandatoryFields;
        // PENDING is set before the activity launches, so closeManager can turn an unfinished flow
        // into CANCELLED.
        mAppleSigninStateLiveData.setValue(AppleSigninState.PENDING);
        GBAppleExternalSigninActivity.startActivity();
        return mAppleSigninStateLiveData;
    }

    /**
     * GBAppleExternalSigninActivity calls this function when user has
     * completed sign in flow successfully.
     */
    public void onSuccessSignin() {

        GBLog.d(TAG, "[APPLESIGNIN] onSuccessSignin callback");

        updateIsLoadingState(true);

        Map<String, String> apiParams = GBApiUserClassicRequestUtils.getUserApiCommonParams();

        // Sent unencoded because it goes into request params, not a URL string. It is built from
        // the same fields as the state in the authorization URL.
        String appleState = getOAuthStateParamValue(false);
        // add that oauth state value to request params
        apiParams.put("state", appleState);

        GBApiClassicUserManager.instance().doAppleLoginWithState(GBApplication.getAppContext(),
                apiParams,
                new GBApiUserManager.GBApiUserListener() {
                    @Override
                    public void onRequestSuccess() {
                        GBLog.d(TAG, "[APPLESIGNIN] doAppleLoginWithState - success");
                        // The state is set to SUCCESS before loading is cleared, so observers of
                        // either see a finished login.
                        mAppleSigninStateLiveData.setValue(AppleSigninState.SUCCESS);
                        updateIsLoadingState(false);
                    }

                    @Override
                    public void onRequestFailed(String errorMessage) {
                        GBLog.d(TAG, "[APPLESIGNIN] doAppleLoginWithState - failed: " + errorMessage);
                        updateIsLoadingState(false);
                        mAppleSigninErrorLiveData.setValue(errorMessage);
                        // onFailedSignin shows the localized failure text as a toast, sets FAILED
                        // and clears loading.
                        GBAppleSigninManager.getInstance().onFailedSignin(Languages.getAppleAuthStatusFailed());
                    }
                },
                mNeedsUpdateLiveData
        );
    }

    /**
     * GBAppleExternalSigninActivity calls this function when
     * there is a url request to redirect
     *
     * @param url url of the request
     * @return true if it's passed to success or failed callback
     */

    public boolean onInterceptUrlRequest(String url) {

        GBLog.d(TAG, "[APPLESIGNIN] onInterceptUrlRequest: " + url);

        String redirectUrl = GBAppleSigninManager.getInstance().generateRedirectCallbackUrl();

        // Only URLs that begin with the redirect callback are consumed; any other URL returns
        // false and triggers nothing.
        if (Utils.isStringValid(url) && url.startsWith(redirectUrl)) {

            Uri uriRedirect = Uri.parse(url);
            String callbackState = uriRedirect.getQueryParameter("status");

            // A status of ok, in any case, starts the server login, and canceled ends the flow as
            // CANCELLED. Any other value, or no status at all, is treated as a failure.
            if (Utils.isStringValid(callbackState)) {
                if (callbackState.equalsIgnoreCase("ok")) {
                    onSuccessSignin();
                } else if (callbackState.equalsIgnoreCase("canceled")) {
                    onCancelledSignin();
                } else {
                    onFailedSignin(Languages.getAppleAuthStatusFailed());
                }
            } else {
                onFailedSignin(Languages.getAppleAuthStatusFailed());
            }

            return true;
        }
        return false;
    }

    /**
     * Generates Apple Sign In call Oauth url
     *
     * @return full url of callback for apple id
     */

    public String generateAppleSigninOAuthUrl() {
        // The redirect_uri is the callback base, not the redirect URL. The state is URL-encoded
        // because it is appended to a query string.
        return "https://appleid.apple.com/auth/authorize?client_id=" + GBApplication.getAppResources().getString(R.string.apple_client_id) + "&redirect_uri=" + generateCallbackURI()
                + "&response_type=code%20id_token&scope=name%20email&response_mode=form_post&nonce=123&state=" + GBAppleSigninManager.getInstance().getOAuthStateParamValue(true);
    }

    public String generateCallbackURI() {
        return GBLinksManager.getAppBaseURL() + "/signinwithapple/";
    }

    /**
     * With an app base URL B, the result is B/signinwithapple/redirect, which
     * onInterceptUrlRequest uses as a prefix.
     */
    public String generateRedirectCallbackUrl() {
        return generateCallbackURI() + "redirect";
    }

    /**
     * Generates Oauth state param value
     */
    public String getOAuthStateParamValue(boolean usingUrlEncode) {
        String encodedState;
        // Example: mandatory fields on, webzine id 42 and device id abc give 1|42|abc|android.
        // URL-encoded, that becomes 1%7C42%7Cabc%7Candroid.
        String options = isMandatoryField ? "1" : "0";
        String oauthStateValue = options + "|" + Settings.getWebzineid()
                + "|" + StatsManager.getDeviceUdid()
                + "|" + "android";
        if (usingUrlEncode) {
            encodedState = URLEncoder.encode(oauthStateValue);
        } else {
            encodedState = oauthStateValue;
        }
        return encodedState;
    }

    /**
     * Returns Apple Sign In State
     *
     * @return current signin state
     */

    public LiveData<AppleSigninState> getAppleSigninStateLiveData() {
        return mAppleSigninStateLiveData;
    }

    /**
     * GBAppleExternalSigninActivity calls this function
     * if user cancels Sign In Flow
     */

    public void onCancelledSignin() {
        // CANCELLED is set first, so the PENDING check in closeManager does nothing and only the
        // instance is released.
        mAppleSigninStateLiveData.setValue(AppleSigninState.CANCELLED);
        closeManager();
    }

    /**
     * The toast appears only for a message that Utils.isStringValid accepts. The instance is not
     * released here, unlike on cancel.
     */
    public void onFailedSignin(String message) {
        if (Utils.isStringValid(message))
            Toast.makeText(GBApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
        mAppleSigninStateLiveData.setValue(AppleSigninState.FAILED);
        updateIsLoadingState(false);
    }

    /**
     * Marks a still pending sign in as cancelled and releases the shared instance
     */
    public void closeManager() {
        // Only a flow still pending is recorded as cancelled; SUCCESS, FAILED or CANCELLED is left
        // as it is.
        if (mAppleSigninStateLiveData.getValue() == AppleSigninState.PENDING) {
            mAppleSigninStateLiveData.setValue(AppleSigninState.CANCELLED);
        }

        // Observers holding LiveData from this instance are not moved to the new manager that the
        // next getInstance creates.
        instance = null;
    }

    public LiveData<String> getAppleSigninErrorLiveData() {
        return mAppleSigninErrorLiveData;
    }

    public MutableLiveData<Boolean> getNeedsUpdateLiveData() {
        return mNeedsUpdateLiveData;
    }

    public boolean hasValidCredentialsAndAuthEnabled() {
        // Apple login must be enabled in settings, and the client id resource must be a valid
        // string other than none (in any case).
        return (Settings.getGbsettingsLoginAppleenabled() && Utils.isStringValid(GBApplication.getAppResources().getString(R.string.apple_client_id)) && !GBApplication.getAppResources().getString(R.string.apple_client_id).equalsIgnoreCase("none"));
    }

    public void updateIsLoadingState(boolean isLoading) {
        // Unboxing is safe because the constructor sets false. Setting only on change avoids
        // notifying observers of an unchanged value.
        if (mIsLoadingLiveData.getValue() != isLoading) {
            mIsLoadingLiveData.setValue(isLoading);
        }
    }

    public MutableLiveData<Boolean> getIsLoadingLiveData() {
        return mIsLoadingLiveData;
    }

    public enum AppleSigninState {
        NONE,
        PENDING,
        SUCCESS,
        FAILED,
        CANCELLED
    }
}
