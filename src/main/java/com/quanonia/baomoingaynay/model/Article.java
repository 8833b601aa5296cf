/*
 * Plain field holder filled by Gson from article JSON arrays and by DbHelper from history rows.
 * thumb2 to thumb4 are not kept in that table.
 */
package com.quanonia.baomoingaynay.model;

public class Article {

	public String id;
	public String source;
	public String thumb;
	public String thumb2;
	public String thumb3;
	public String thumb4;
	public String title;
	public String summary;
	public String site;
	public String sub_site;
	public String publishedDate;
	public String viewCount;
	public String nextpage;
	public String content;

}
