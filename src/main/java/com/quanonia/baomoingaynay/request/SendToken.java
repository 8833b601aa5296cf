package com.quanonia.baomoingaynay.request;

import android.net.Uri;

import com.quanonia.baomoingaynay.base.BaseLoadData;

/**
 * Sends the push token of this app to the news API and passes the reply's body to the listener.
 */
public class SendToken extends LoadStringFromUrl {

    public SendToken(String packageName, String token, BaseLoadData.DataDownloadListener callBack) {
        // Both values are URL-encoded, so a token holding "&" or "=" cannot split the query.
        super("sendToken", "http://api.newsreader.example/api/send_token?package=" + Uri.encode(packageName)
                + "&token=" + Uri.encode(token), callBack);
    }
}
