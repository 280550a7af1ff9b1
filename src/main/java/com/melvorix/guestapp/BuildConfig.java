package com.melvorix.guestapp;

public final class BuildConfig {

  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.melvorix.guestapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 107002;
  public static final String VERSION_NAME = "1.7.2";

  public static final String EMAIL = "";
  public static final String MK_APP_ID = "YOUR_MK_APP_ID";
  public static final String MK_APP_SECRET = "YOUR_MK_APP_SECRET";
  public static final String PASSWORD = "";
  public static final String PHONE = "";
}
