/*
 * Lazily creates one holder of a single OkHttpClient, so every call through
 * getInstance().getClient() uses the same client.
 */
package com.quanonia.baomoingaynay.core;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client that every loader shares.
 */
public class HttpClient {

    private static HttpClient instance;
    private OkHttpClient client = new OkHttpClient();

    /**
     * Being synchronized means two first callers cannot each create a holder.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
