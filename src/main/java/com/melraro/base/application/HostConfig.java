/*
 * Holds the base addresses for web pages, API, socket, CMS and QR host as public, reassignable
 * static strings.
 */
package com.melraro.base.application;

public class HostConfig {
	
	public static String BASE_URL = "http://wap.service.example";
	public static String BASE_URL2 = "http://api.m.service.example";
	public static String SOCKET_URL = "ws://wap.service.example:8001";
	public static String CMS_URL = "http://cms.service.example";
	public static String QR_HOST = "app-host.example";
	
}
