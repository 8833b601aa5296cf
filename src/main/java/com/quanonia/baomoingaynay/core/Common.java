/*
 * Holds values and small helpers shared across the process: one Gson, request building with a tag,
 * the day or night placeholder, dp to pixel conversion, a digit check and a slug builder for
 * links.
 */
package com.quanonia.baomoingaynay.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.quanonia.baomoingaynay.R;

import java.util.Locale;

import okhttp3.Request;

/**
 * Helpers shared by the screens and the loaders; screenWidth is set by MainActivity.
 */
public class Common {

    /**
     * This stays 0 until MainActivity.onCreate sets it.
     */
    public static int screenWidth;
    public static int placeHolderWidth = 200;
    public static int placeHolderHeight = 150;
    private static Gson gson = new Gson();

    public static Request buildRequest(String url, Object tag) {
        // The tag is stored on the request and can be read back from it later.
        return new Request.Builder().url(url).tag(tag).build();
    }

    public static Gson getGsonInstance() {
        return gson;
    }

    public static Drawable getPlaceHolder(Context context, boolean isNightView) {
        return context.getResources().getDrawable(isNightView ? R.drawable.placeholder_night : R.drawable.placeholder);
    }

    public static int getRealDP(int dp, Context context) {
        // For example, 10 dp at density 2 gives 20 px. The cast truncates, so 10.5 px becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isNum(String s) {
        // Java's \d matches only ASCII 0-9, and at least one digit is needed, so "" and "-1" both
        // give false.
        return s.matches("\\d+");
    }

    /**
     * Lower case, with every run of other characters than a-z and 0-9 made one "-".
     */
    public static String toSlug(String s) {
        // Locale.US keeps lowering independent of the device language. Accented letters count as
        // other characters, so "Hội An!" gives "h-i-an". Plain "Hoi An!" gives "hoi-an-" and then
        // "hoi-an" once the edge dash is cut.
        return s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}
