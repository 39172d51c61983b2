package com.xd.intl.account.base;

/**
 * Deprecated, but implementers must still provide it.
 */
public interface IAuthorizationLanguage {
  /**
   * 设置语言参数
   * @param language 语言类型
   */
  @Deprecated
  void setLanguage(int language);
}
