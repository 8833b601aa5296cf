/*
 * Gson target for the token-registration reply. An errorCode of "0" or "1" makes the token be
 * saved.
 */
package com.quanonia.baomoingaynay.model;

public class SendTokenResult {
    public String errorCode;
    public String message;
}
