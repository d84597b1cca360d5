package com.selsaren.apppub;

public class Constant {
	// The update server: a plain file host with version.json and the APK beside it.
	public static final String UPDATE_SERVER_URL = "http://localhost:18080/";
	public static final String UPDATE_SERVER_APK_FILE_NAME = "HNCTClient.apk";
}
