/*
 * Caches one access token for the whole process in static volatile fields, so all instances share
 * it. requestToken asks isTokenValid first and calls fetchToken only when the token is missing,
 * stale or `force` is set. fetchToken runs a POST keyed by device id and phone number in the
 * background, then stores the token, its validity and its expiry before it notifies the callback.
 * The static URI builders read the stored token directly, so they embed whatever a successful
 * fetch last stored.
 */
package app.resources;

import android.content.Context;
import android.net.Uri;

import account.AccountManager;

import app.calls2.RegionManager;

import app.voice.api.MolaTokenPostRequest;
import app.voice.api.MolaTokenPostResponse;

import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;
import com.solvidor.infrastructure.utils.Region;
import com.solvidor.infrastructure.utils.Utils;
import com.solvidor.infrastructure.utils.VAsyncTask;

import preferences.PreferencesProvider;

import java.util.Locale;

public class AccessTokenManager {

    /**
     * Shared by every instance; only a 200 response from fetchToken writes these three fields.
     */
    private static volatile String token;
    /**
     * Absolute expiry time, equal to the fetch-handling time plus tokenValidityMillis.
     */
    private static volatile long   tokenExpiry;           // time in millis
    private static volatile long   tokenValidityMillis;

    private final Context context;

    public AccessTokenManager(Context context) {
        super();
        this.context = context.getApplicationContext();
    }

    // renew the token a little early
    private long getRefreshMargin() {
        // With a 6 hour validity (21,600,000 ms) the margin is 3,600,000 ms, so the token counts
        // as stale 5 hours after it was fetched.
        return tokenValidityMillis / 6;
    }

    /**
     * @return full phone number in E164 format without the leading plus sign
     */
    private static String getPhoneNumberE164() {
        AccountManager accountManager = AccountManager.getInstance();
        String phoneNumber = PhoneUtils.parseToE164(accountManager.getSolvidorNumber(), accountManager.getAccountRegion());
        if (phoneNumber != null && phoneNumber.startsWith("+")) {
            // Strips the leading plus, so "+15550001111" becomes "15550001111" for use as a URL
            // path segment.
            phoneNumber = phoneNumber.substring(1);
        }
        return phoneNumber;
    }

    // keeps the access token out of the log
    private static String withoutToken(String url) {
        String currentToken = token;
        if (url == null || currentToken == null || currentToken.isEmpty()) {
            return url;
        }
        // Replaces every occurrence of the current token; a URL without the token comes back
        // unchanged.
        return url.replace(currentToken, "***");
    }

    /**
     * Online WebAccount
     */
    public static Uri getOnlineWebAccountUri(Context context) {
        String url;
        if (isAutoLoginEnabled()) {
            // Spanish selects the "_ES" preference keys; every other language falls back to "_EN".
            final String suffix = Utils.getLanguage() == Utils.eLocale.Spanish ? "_ES" : "_EN";
            String country = PreferencesProvider.getInstance().values().getString("MOLA_ACCOUNT_URL" + suffix, "");
            // Builds "<base><number>/<token>", so the base URL must end where the number segment
            // starts.
            url = country + String.format(
                    Locale.ENGLISH,
                    "%s/%s",
                    getPhoneNumberE164(),
                    token
            );
        } else {
            // Without auto-login, a fixed URL from preferences is used and no token or number is
            // added.
            url = PreferencesProvider.getInstance().values().getString("ONLINE_WEBACCOUNT", "");
        }
        Logger.get().debug(ILogger.eTag.NETWORK, "MolaAccessManager.getOnlineWebAccountUri() url=" + withoutToken(url));
        return Uri.parse(url);
    }

    private void fetchToken(final TokenCallback callback) {
        new VAsyncTask() {

            protected MolaTokenPostResponse performRequest(Void... params) {
                final MolaTokenPostRequest request = new MolaTokenPostRequest(AccountManager.getInstance().getDeviceId(), getPhoneNumberE164());
                return (MolaTokenPostResponse) request.execute();
            }

            protected void handleResponse(MolaTokenPostResponse response) {
                // Only OK_200 stores anything; on any other status the previous token, expiry and
                // validity stay as they were and the callback gets onFailure.
                switch (response.getStatus()) {
                    case OK_200:
                        token = response.getToken();
                        // Hours become milliseconds, so a 2 hour period is 7,200,000 ms.
                        tokenValidityMillis = response.getValidityPeriodInHours() * 3600000;
                        tokenExpiry = System.currentTimeMillis() + tokenValidityMillis;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        break;

                    default:
                        if (callback != null) {
                            callback.onFailure();
                        }
                        break;
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Adapts the untyped VAsyncTask hooks to the typed helpers: the request runs in
                // the background step, and the result is handled in the post-execute step.
                return performRequest((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleResponse((MolaTokenPostResponse) result);
            }
        }.executeUsingPool(new Void[0]);
    }

    public static Uri getVoicemailUri(Context context) {
        final String suffix = Utils.getLanguage() == Utils.eLocale.Spanish ? "_ES" : "_EN";
        String urlBase = PreferencesProvider.getInstance().values().getString("VOICEMAIL_URL" + suffix, "");
        String url = urlBase + String.format(
                Locale.ENGLISH,
                "%s/%s",
                getPhoneNumberE164(),
                token
        );
        Logger.get().debug(ILogger.eTag.NETWORK, "MolaAccessManager.getVoiceMailsUri() url=" + withoutToken(url));
        return Uri.parse(url);
    }

    public static boolean isAutoLoginEnabled() {
        // Both conditions must hold: the preference flag is on, and the account region maps to
        // Region.US.
        return PreferencesProvider.getInstance().values().getBoolean("ENABLE_AUTOLOGIN_VOICEMAIL_FEATURE", false) &&
                RegionManager.getRegion(AccountManager.getInstance().getAccountRegion()) == Region.US;
    }

    public String getToken() {
        return token;
    }

    public boolean isTokenValid() {

        final long curTime = System.currentTimeMillis();
        Logger.get().debug(ILogger.eTag.NETWORK, "MolaAccessManager.isTokenStillValid() curTime=%d ValidityExpireEpoch=%d ValidityPeriodMiliSec=%d", curTime, tokenExpiry, tokenValidityMillis);

        // if we are missing token then it is not valid
        // if there is a scheduled expiry date and we pass that point, then token is not valid
        boolean retVal = token != null &&
                (curTime < tokenExpiry - getRefreshMargin()) &&
                (tokenExpiry - tokenValidityMillis < curTime);

        Logger.get().debug(ILogger.eTag.NETWORK, "MolaAccessManager.isTokenStillValid() retVal=" + retVal);
        return retVal;
    }

    public void requestToken(TokenCallback callback, boolean force) {

        // Force skips the cache. With a valid cached token, onSuccess runs at once on the calling
        // thread and no request is made.
        if (force || !isTokenValid()) {
            fetchToken(callback);
        } else if (callback != null) {
            callback.onSuccess();
        }
    }

    public interface TokenCallback {
        void onSuccess();

        void onFailure();
    }
}
