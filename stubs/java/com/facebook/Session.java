/*
 * Sign-in stand-in for the old Facebook SDK 3.x (not served by any registry). No account is signed in unless a test (or the start's option) calls
 * setAccount: without one, opening a session fails; with one, the session opens with its token and
 * expiry. The callback runs on the main thread, as after a login screen.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static String accountToken;
    private static Date accountExpiry;
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private Date expirationDate;

    /** Signs an account in to the stand-in; null signs it out. */
    public static void setAccount(String token, Date expiry) {
        accountToken = token;
        accountExpiry = expiry;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * allowLoginUI is ignored here, and a session is always returned and made active. The SDK,
     * with no cached token and allowLoginUI false, returns null and opens no login screen.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
        final Session session = new Session();
        activeSession = session;
        final Exception exception;
        if (accountToken != null) {
            session.state = SessionState.OPENED;
            session.accessToken = accountToken;
            session.expirationDate = accountExpiry;
            exception = null;
        } else {
            session.state = SessionState.CLOSED_LOGIN_FAILED;
            exception = new Exception("no Facebook account is signed in");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(session, session.state, exception);
            }
        });
        return session;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Always false here, since no login screen is ever started. The SDK's version completes a
        // pending login and returns true.
        return false;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
