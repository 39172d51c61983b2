package com.xd.intl.account.log.constants;

/**
 * @description: http请求用到的固定头字段
 */
public class CommonHeader {
    // 上传的日志内容长度大小
    public static final String X_LOG_BODYRAWSIZE = "x-log-bodyrawsize";

    // 日志API版本
    public static final String X_LOG_APIVERSION = "x-log-apiversion";
}
