/*
 * Plain value holder for one match; nothing checks that the indexes fit the string or that start
 * is not past end.
 */
package com.melraro.base.model;

/**
 * One match in a text: the matched string and its span (end exclusive).
 */
public class MatcherGroup {

	private int indexStart;
	private int indexEnd;
	private String string;

	public MatcherGroup() {
	}

	/**
	 * Arguments come string first, then start, then end; for "cat" at the start of "cat nap", pass
	 * ("cat", 0, 3), because 3 minus 0 gives the match length.
	 */
	public MatcherGroup(String string, int indexStart, int indexEnd) {
		this.string = string;
		this.indexStart = indexStart;
		this.indexEnd = indexEnd;
	}

	public int getIndexStart() {
		return indexStart;
	}

	public void setIndexStart(int indexStart) {
		this.indexStart = indexStart;
	}

	public int getIndexEnd() {
		return indexEnd;
	}

	public void setIndexEnd(int indexEnd) {
		this.indexEnd = indexEnd;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}
}
