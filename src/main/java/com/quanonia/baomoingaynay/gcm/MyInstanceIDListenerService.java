/*
 * Reacts to Firebase token refreshes by sending the new token to the app's server, but only when
 * it differs from the one saved under the "gcmtoken" preference. The saved value is written only
 * after the server answers with error code "0" or "1". A failed or rejected send therefore leaves
 * the old value in place, and the next refresh sends again.
 */
package com.quanonia.baomoingaynay.gcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.quanonia.baomoingaynay.base.BaseLoadData;
import com.quanonia.baomoingaynay.core.Common;
import com.quanonia.baomoingaynay.model.SendTokenResult;
import com.quanonia.baomoingaynay.request.SendToken;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    public String TAG = "appdev";
    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.i(TAG, "Refreshed token: " + refreshedToken);
        try {
            // Example: with "A" stored and "B" refreshed, B is sent. With "B" stored and "B"
            // refreshed, nothing is sent. With nothing stored, the token is sent.
            String currentToken = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("gcmtoken",
                            null);
            if(currentToken == null) {
                Log.i(TAG, "current token is null, send token to server");
                sendRegistrationToServer(refreshedToken);
            }else {
                if(!currentToken.equals(refreshedToken)) {
                    Log.i(TAG, "old token is different, need to send new token to server");
                    sendRegistrationToServer(refreshedToken);
                } else {
                    Log.i(TAG, "already registered this token");
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendRegistrationToServer(String token) {
        // The preferences and token are captured as finals so the anonymous listener can save the
        // token when the reply arrives.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String refreshedToken = token;
        SendToken sendToken = new SendToken(getPackageName(),token, new BaseLoadData.DataDownloadListener() {
            @Override
            public void dataDownloadedSuccessfully(Object data) {
                String result = (String)data;



                Log.i(TAG, result);

                SendTokenResult sendTokenResult =  Common.getGsonInstance().fromJson(result, SendTokenResult.class);
                // A reply that parses to null makes the errorCode read throw inside the try, and
                // that exception is swallowed, so nothing is saved.
                try {
                    // Codes "0" and "1" are both treated as accepted. Any other code leaves the
                    // stored token unchanged, so a later refresh retries.
                    if ("0".equals(sendTokenResult.errorCode) ||
                            "1".equals(sendTokenResult.errorCode)) {
                        sharedPreferences.edit().putString("gcmtoken", refreshedToken)
                                .apply();
                    }
                } catch (Exception e) {

                }

            }

            // A failed send stores nothing, so the token still counts as unregistered on the next
            // refresh.
            @Override
            public void dataDownloadFailed() {

            }
        });

        sendToken.run();
    }
}
