package com.quanonia.baomoingaynay.core;

import java.text.Normalizer;

/**
 * Turns Vietnamese letters into plain ones: "Đường phố" becomes "Duong pho".
 */
public class AccentRemover {

    public static String removeAccent(String s) {
        String plain = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        // đ and Đ do not split under NFD, so they are mapped by hand.
        return plain.replace('đ', 'd').replace('Đ', 'D');
    }
}
