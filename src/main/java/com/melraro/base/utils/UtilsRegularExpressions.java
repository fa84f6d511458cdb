package com.melraro.base.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.melraro.base.model.MatcherGroup;

/**
 * @mentions in chat text: a mention is "@" + name + " ", with no letter or digit before the "@".
 */
public class UtilsRegularExpressions {

	private static final Pattern AT = Pattern.compile("(?<![\\p{L}\\p{N}])@[^@\\s]+ ?");

	/** Every mention of the text with its span (end exclusive). */
	public List<MatcherGroup> getStringMatchesChatAt(String text) {
		List<MatcherGroup> list = new ArrayList<MatcherGroup>();
		if (text == null) {
			return list;
		}
		Matcher m = AT.matcher(text);
		while (m.find()) {
			MatcherGroup group = new MatcherGroup();
			group.setIndexStart(m.start());
			group.setIndexEnd(m.end());
			group.setString(m.group());
			list.add(group);
		}
		return list;
	}

	/** The name inside a mention ("@Tom " gives "Tom"); never null. */
	public String getUserName(String mention) {
		if (mention == null) {
			return "";
		}
		String s = mention.trim();
		return s.startsWith("@") ? s.substring(1) : s;
	}

	/** An "@" starts a mention at the start of the text or after a char that is no letter or digit. */
	public boolean validationIsAt(String charBeforeAt) {
		if (charBeforeAt == null || charBeforeAt.length() == 0) {
			return true;
		}
		return !Character.isLetterOrDigit(charBeforeAt.charAt(charBeforeAt.length() - 1));
	}

	/** Drops the chars that would break a mention (blanks and "@"). */
	public String format(String name) {
		if (name == null) {
			return "";
		}
		return name.replaceAll("[@\\s\u3000]", "");
	}

	/** The text to insert: isAddAt adds the "@" that the user has not typed. */
	public String setUserName(String name, boolean isAddAt) {
		return (isAddAt ? "@" : "") + name + " ";
	}
}
