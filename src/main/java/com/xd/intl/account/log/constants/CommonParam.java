package com.xd.intl.account.log.constants;

/**
 * @description: 日志上报api具体需要上传的字段
 */
public class CommonParam {
    // 游戏ID
    public static final String GAME_ID = "GAME_ID";

    // 平台ID
    public static final String PLATFORM = "PLATFORM";

    // 操作系统版本号
    public static final String OS_VERSION = "OS_VERSION";

    // 设备ID号
    public static final String DEVIE_ID = "DEVIE_ID";

    // 游戏版本号
    public static final String GAME_VERSION_CODE = "GAME_VERSION_CODE";

    // 游戏版本名称
    public static final String GAME_VERSION_NAME = "GAME_VERSION_NAME";

    // SDK版本号
    public static final String SDK_VERSION_CODE = "SDK_VERSION_CODE";

    // SDK版本名称
    public static final String SDK_VERSION_NAME = "SDK_VERSION_NAME";

    // 语言
    public static final String LANG = "LANG";

    // 日志级别
    public static final String LOGTYPE = "logType";

    // 日志内容
    public static final String MESSAGE = "message";

    // 日志来源
    public static final String SOURCE = "__source__";

    // 日志标签
    public static final String LOG_TAG = "logTag";

    // 日志主题
    public static final String TOPIC = "__topic__";

    // 日志标签tag
    public static final String TAGS = "__tags__";

    // 日志列表
    public static final String LOGS = "__logs__";
}
