package com.img.download;

/**
 * State shared by the case screens: the case being edited and whether the case list must reload.
 */
public class GlobalFlag {

	public static String cur_caseName;

	public static int cur_caseid;

	public static boolean needRefreshCaseList;
}
