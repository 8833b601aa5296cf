/*
 * Groups a list of articles with two flags and a total count.
 */
package com.quanonia.baomoingaynay.model;

import java.util.ArrayList;

public class ArticleGroup {
    public boolean haveAds;
    public boolean isLeft;
    public ArrayList<Article> articles;
    public int totalArcs;
}
