package com.lormenia.chat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lormenia.chat.chstgpt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chstgpt";
  public static final int VERSION_CODE = 112;
  public static final String VERSION_NAME = "3.0.12-chatgpt-inspired";
}
