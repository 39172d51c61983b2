/*
 * String constants naming the log categories: common, achievement and cloud storage logs.
 */
package com.xd.intl.account.log.constants;

public class BusinessType {
    /** 通用日志类型 */
    public static final String COMMON_LOG = "common_log";

    /** 成就日志类型 */
    public static final String ACHIEVEMENT_LOG = "achievement_log";

    /** 云存储日志类型 */
    public static final String CLOUD_STORAGE_LOG = "cloud_storage_log";
}
