/*
 * Sets the contract for one login method: login begins it, onActivityResult receives results from
 * launched screens, and release drops its references.
 */
package com.xd.intl.account.base;

import android.content.Intent;

public interface ISignInTask {

  void login();

  void onActivityResult(int requestCode, int resultCode, Intent data);

  void release();
}
