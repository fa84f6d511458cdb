/*
 * Formats consultation periods and prices in exact decimal arithmetic; the week and month texts
 * share formatBuyType.
 */
package com.melraro.base.utils;

import java.math.BigDecimal;

/**
 * Consultation prices: talk_price is the price of one week; a month counts as four weeks.
 */
public class PriceUtil {

	public static String formatBuyType(String buyType) {
		if ("7".equals(buyType)) {
			return "一周";
		} else if ("30".equals(buyType)) {
			return "一个月";
		} else if ("90".equals(buyType)) {
			return "三个月";
		}
		// An unknown period such as "14" becomes "14天".
		return buyType + "天";
	}

	public static String calculateWeek(String talkPrice) {
		return formatBuyType("7") + "  ￥" + multiply(talkPrice, 1);
	}

	public static String calculateMonth(String talkPrice) {
		return formatBuyType("30") + "  ￥" + multiply(talkPrice, 4);
	}

	private static String multiply(String price, int n) {
		try {
			// "25.50" times 4 gives 102.00, shown as "102"; a null or non-numeric price gives "0".
			return new BigDecimal(price.trim()).multiply(BigDecimal.valueOf(n)).stripTrailingZeros().toPlainString();
		} catch (Exception e) {
			return "0";
		}
	}
}
