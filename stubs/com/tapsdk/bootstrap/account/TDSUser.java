// Stand-in for the TapTap bootstrap's user: a LeanCloud user and nothing more.
package com.tapsdk.bootstrap.account;

import cn.leancloud.LCUser;

public class TDSUser extends LCUser {
}
