/*
 * Holds one listener for loaders to report to: success passes the loaded data as an untyped
 * Object, and failure carries no details.
 */
package com.quanonia.baomoingaynay.base;

public class BaseLoadData {
    public DataDownloadListener dataDownloadListener;

    public void setDataDownloadListener(DataDownloadListener dataDownloadListener) {
        this.dataDownloadListener = dataDownloadListener;
    }

    public interface DataDownloadListener {
        void dataDownloadedSuccessfully(Object data);

        void dataDownloadFailed();
    }
}
