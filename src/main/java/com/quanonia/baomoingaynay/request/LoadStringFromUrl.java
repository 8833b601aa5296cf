/*
 * Follows the same request flow as LoadListArticle but delivers the raw response body as a String,
 * without parsing. The timestamp parameter is added in the constructor, and the listener is called
 * on OkHttp's callback thread.
 */
package com.quanonia.baomoingaynay.request;

import com.quanonia.baomoingaynay.base.BaseLoadData;
import com.quanonia.baomoingaynay.core.Common;
import com.quanonia.baomoingaynay.core.HttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoadStringFromUrl extends BaseLoadData {
    String url;
    Object tag;
    public LoadStringFromUrl(Object tag,String url, BaseLoadData.DataDownloadListener callBack) {
        this.tag = tag;
        // cache-busting parameter
        if(url.contains("?") ) {
            // The separator depends on whether the URL already has a query string: "a?x=1" gains
            // "&junk=" and "a" gains "?junk=".
            this.url = url + "&junk="+String.valueOf(System.currentTimeMillis());
        } else {
            this.url = url + "?junk="+String.valueOf(System.currentTimeMillis());
        }

        setDataDownloadListener(callBack);
    }

    public void run() {

        Request request = Common.buildRequest(url, tag);

        //new request
        OkHttpClient client = HttpClient.getInstance().getClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                dataDownloadListener.dataDownloadFailed();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String htmlResponse = response.body().string();


                // There is no status check here, so an error page body is still reported as a
                // successful download.
                dataDownloadListener.dataDownloadedSuccessfully(htmlResponse);
            }
        });

    }
}
