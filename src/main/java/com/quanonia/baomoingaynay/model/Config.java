/*
 * Process-wide settings singleton whose field defaults apply until setInstance replaces the shared
 * object, for example with one parsed from a server reply. getInstance creates a default-valued
 * Config on first use when none has been set.
 */
package com.quanonia.baomoingaynay.model;

public class Config {

    private static Config instance;
    public boolean banner = true;
    public boolean intersial = true;
    public String  moreapp;
    public int timetoshow = 5;
    public String msg;
    public String intersource = "admob";
    public String bannersource = "admob";
    public boolean nativeadmedia = false;

    public boolean bannerAdmobFail = false;

    @Override
    public String toString() {
        String s = "";
        try {
            s = "nativeadmedia : " + nativeadmedia
                    + "banner : " + banner
                    + " interstitial : " + intersial
                    + " more app : " + moreapp
                    + " timetoshow : " + timetoshow
                    + " msg : " + msg
                    + " intersource : " + intersource
                    + " bannersource : " + bannersource;
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Passing null makes the next getInstance build a fresh Config with default values.
     */
    public static void setInstance(Config config) {
        instance = config;
    }

    public static Config getInstance() {
        if (instance == null) {
            return instance = new Config();
        }
        return instance;
    }
}
