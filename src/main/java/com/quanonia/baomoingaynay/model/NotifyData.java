/*
 * Gson target for a push payload. sendNotification needs both fields non-null.
 */
package com.quanonia.baomoingaynay.model;

public class NotifyData {
    public String articleId;
    public String message;
}
