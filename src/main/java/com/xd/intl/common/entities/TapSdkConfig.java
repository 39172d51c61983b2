package com.xd.intl.common.entities;

import java.util.List;

/**
 * TapTap login settings; permissionList is the scope list asked for at sign-in.
 */
public class TapSdkConfig {
    public List<String> permissionList;
}
