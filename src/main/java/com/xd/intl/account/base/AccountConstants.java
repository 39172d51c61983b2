package com.xd.intl.account.base;

/**
 * Holds shared constants for sizing the sign-in and alert dialogs, plus a login-entry key. Since
 * the interface has no methods, classes that implement it can use these names unqualified. The
 * units of the sizes are not set here.
 */
public interface AccountConstants {

  int VER_LOGIN_MARGIN_TOP = 50;
  int HOR_LOGIN_COUNT = 5;
  int VER_LOGIN_COUNT = 2;

  int LOGIN_VER_MARGIN = 16;
  int LOGIN_DIALOG_LAND_WIDTH = 360;
  int LOGIN_DIALOG_PORT_HEIGHT = 260;
  int LOGIN_PADDING = 8;
  int LOGIN_VER_WIDTH = 248;
  int LOGIN_HOR_CIR = 28;
  int LOGIN_VER_HEIGHT = 40;

  int ALERT_DIALOG_WIDTH = 300;
  int ALERT_DIALOG_HEIGHT = 200;
  int ALERT_DIALOG_CONTENT_HEIGHT = 132;

  String LOGIN_ENTRY_KEY = "LoginEntry";
  String MORE = "more";
  int SCALE = 3;

  int LOGO_WIDTH = 62;
  int LOGO_HEIGHT = 14;
}
