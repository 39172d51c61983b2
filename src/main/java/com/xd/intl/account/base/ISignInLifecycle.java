/*
 * Gives a sign-in host two steps: start begins work and destroy ends it.
 */
package com.xd.intl.account.base;

public interface ISignInLifecycle {
  void start();
  void destroy();
}
