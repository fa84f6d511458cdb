/*
 * Public-field search entry: an int id plus title, pinyin and short_pinyin strings.
 */
package com.melraro.base.model;

public class SearchSickness {

	public int id;
	public String title;
	public String pinyin;
	public String short_pinyin;

	public SearchSickness() {
	}
}
