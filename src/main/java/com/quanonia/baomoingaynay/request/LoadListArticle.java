/*
 * Fetches a URL on the shared OkHttp client and hands the listener either an Article array parsed
 * from the body or a failure. The constructor fixes the URL once, with a timestamp query
 * parameter. run enqueues the call, and the listener is invoked from OkHttp's callback thread, not
 * the caller's thread.
 */
package com.quanonia.baomoingaynay.request;

import com.quanonia.baomoingaynay.base.BaseLoadData;
import com.quanonia.baomoingaynay.core.Common;
import com.quanonia.baomoingaynay.core.HttpClient;
import com.quanonia.baomoingaynay.model.Article;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoadListArticle extends BaseLoadData {

    String url;
    Object tag;

    public LoadListArticle(Object tag,String url, BaseLoadData.DataDownloadListener callBack) {
        this.tag = tag;

        // cache-busting parameter
        if(url.contains("?") ) {
            // Example: "list?page=2" becomes "list?page=2&junk=<millis>" and "list" becomes
            // "list?junk=<millis>". The timestamp is taken at construction, so calling run twice
            // reuses the same URL.
            this.url = url + "&junk="+String.valueOf(System.currentTimeMillis());
        } else {
            this.url = url + "?junk="+String.valueOf(System.currentTimeMillis());
        }


        setDataDownloadListener(callBack);
    }

    public void run() {

        Request request = Common.buildRequest(url,tag);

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

                // onResponse runs for any HTTP status, so only the parse below decides between
                // success and failure.
                String htmlResponse = response.body().string();

                try {

                    // A body that is not a valid article array is reported as a failure.
                    Article[] data = Common.getGsonInstance()
                            .fromJson(htmlResponse, Article[].class);
                    dataDownloadListener.dataDownloadedSuccessfully(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    dataDownloadListener.dataDownloadFailed();
                }
            }
        });


    }
}
