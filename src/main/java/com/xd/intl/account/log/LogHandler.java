/*
 * Batches log messages by topic on a looper thread and posts them as JSON to a fixed endpoint
 * through OkHttp. Callers enqueue with sendLogMessage, and handleMessage then uploads that topic's
 * whole pending list at once. A failure schedules a delayed LOG_DELAY message, which flushes every
 * topic in groupSize chunks. messageListMap is the shared state: entries leave it only after a
 * successful response, and a topic holding MESSAGES_EXCEED entries stops accepting or flushing.
 * Requests run synchronously, so each upload blocks the looper until it returns.
 */
package com.xd.intl.account.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.xd.intl.account.log.constants.CommonParam;
import com.xd.intl.account.log.entities.LogConfig;
import com.xd.intl.account.log.entities.LogMessage;
import com.xd.intl.common.net.interceptors.ChangeHostInterceptor;
import com.xd.intl.common.utils.TDSLogger;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogHandler extends Handler {

    private static final int LOG_TYPE = 1;
    private static final int LOG_DELAY = 2;
    /**
     * Delay in milliseconds before a queued retry flush runs.
     */
    public static final int DELAY_MILLIS = 5000;
    /**
     * Per-topic cap on pending messages; at or above it, new messages for that topic are dropped
     * and a flush returns early.
     */
    public static final int MESSAGES_EXCEED = 2000;
    public static final String REPORT_URL = "https://logs.example/logstores/sdk-point-sotre/track";

    public static final MediaType JSON;

    public OkHttpClient okHttpClient;

    static {
        JSON = MediaType.get("application/json; charset=utf-8");
    }

    public Map<String, String> headers = new HashMap<>();
    /**
     * Pending messages keyed by LogConfig.topic; it is read and changed only on the path from
     * handleMessage, so it stays on the looper thread.
     */
    Map<String, List<LogMessage>> messageListMap = new HashMap<>();

    public LogHandler(Looper looper) {
        super(looper);
        HttpLoggingInterceptor loggingInterceptor =  new HttpLoggingInterceptor();
        this.okHttpClient = new OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .addInterceptor(new ChangeHostInterceptor())
        .build();

    }

    /**
     * True when any topic still holds pending messages, which decides whether another delayed
     * flush is queued.
     */
    private boolean checkShouldUpload() {
        for (Map.Entry<String, List<LogMessage>> entry : messageListMap.entrySet()) {
            if (entry.getValue().size() > 0) {
                return true;
            }
        }

        return false;
    }

    private boolean checkAbnormal(List<LogMessage> list) {
        if (list != null) {
            if (list.size() >= MESSAGES_EXCEED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the message to its topic's list, creating the list on first use, then sends the full
     * list rather than just this message. Example: two messages left by earlier failures plus this
     * one go out as one request with three logs, and success empties the list.
     */
    private void doUploadLog(LogMessage logMessage) {

        LogConfig config  = logMessage.logConfig;

        List<LogMessage> messageList;
        if (messageListMap.containsKey(config.topic)) {
            messageList = messageListMap.get(config.topic);
        } else {
            messageList = new ArrayList<>();
            messageListMap.put(config.topic, messageList);
        }

        if (messageList != null) {
            if (checkAbnormal(messageList)) {
                return;
            }
            messageList.add(logMessage);

            try {
                RequestBody requestBody = RequestBody.create(JSON, makeUploadJsonObject(messageList).toString());
                Request request = new Request.Builder().url(REPORT_URL).addHeader("x-log-apiversion", "0.6.0")
                        .addHeader("x-log-bodyrawsize", "3145728")
                        .post(requestBody).build();
                Response response = okHttpClient.newCall(request).execute();
                response.close();
                if (response.isSuccessful()) {
                    // Removing the list from itself empties it once the server has accepted every
                    // entry.
                    messageList.removeAll(messageList);
                } else {
                    sendLogMessageDelayed();
                }
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
                // On a non-success status or an exception the list is kept, and a LOG_DELAY flush
                // is queued DELAY_MILLIS later.
                sendLogMessageDelayed();
                return;
            }

            // 仍有未上传的日志时，延迟再次上传
            if (checkShouldUpload()) {
                sendLogMessageDelayed();
            }
        }
    }

    /**
     * Builds one request body. Topic, source (if non-empty) and tags with non-empty values come
     * only from the first message's config. Every message becomes an entry in the logs array with
     * its text, optional tag, a fixed "Debug" type and the SDK version. An empty list yields an
     * object with no keys.
     */
    private JSONObject makeUploadJsonObject(List<LogMessage> messageList) throws JSONException {

        JSONObject jsonObject  =  new JSONObject();
        JSONArray logs = new JSONArray();
        for (int i = 0; i < messageList.size(); i++) {

            LogMessage logMessage = messageList.get(i);
            LogConfig logConfig = logMessage.logConfig;

            if (i == 0) { // 公共字段取第一条日志的配置
                // 构造`topic`
                jsonObject.put(CommonParam.TOPIC, logConfig.topic);
                // 构造`source`
                if (!TextUtils.isEmpty(logConfig.source)) {
                    jsonObject.put(CommonParam.SOURCE, logConfig.source);
                }
                // 构造`tags`
                JSONObject tags = new JSONObject();
                for (Map.Entry<String, String> tagKV: logConfig.tagsMap.entrySet()) {
                    if (!TextUtils.isEmpty(tagKV.getValue())) {
                        tags.put(tagKV.getKey(), tagKV.getValue());
                    }
                }
                jsonObject.put(CommonParam.TAGS, tags);
            }

            // 构造`logs`
            JSONObject log = new JSONObject();

            // 构造 日志具体信息
            log.put(CommonParam.MESSAGE, logMessage.message);
            // 构造 日志tag
            if (!TextUtils.isEmpty(logMessage.customTag)) {
                log.put(CommonParam.LOG_TAG, logMessage.customTag);
            }
            log.put(CommonParam.LOGTYPE, "Debug");
            // 构造 日志SDK版本信息
            log.put(CommonParam.SDK_VERSION_CODE, String.valueOf(logConfig.sdkVersionCode));
            log.put(CommonParam.SDK_VERSION_NAME, logConfig.sdkVersionName);

            // 添加到 logs数组
            logs.put(log);
        }

        // 构造`logs`
        if (logs.length() > 0) {
            jsonObject.put(CommonParam.LOGS, logs);
        }

        return jsonObject;
    }

    /**
     * Retry flush: for each topic it sends the front of the list in chunks sized by the first
     * pending message's groupSize until the list is empty. Example: 25 pending with groupSize 10
     * gives requests of 10, 10, then 5.
     */
    private void doUploadLog() {
        for (Map.Entry<String, List<LogMessage>> entry : messageListMap.entrySet()) {
            if (entry.getValue() == null) continue;
            List<LogMessage> messageList = entry.getValue();
            while (messageList.size() > 0) {

                LogMessage logMessage = messageList.get(0);
                LogConfig logConfig = logMessage.logConfig;

                int idx = Math.min(messageList.size(), logConfig.groupSize);
                try {
                    // A topic at the cap ends the whole flush, leaving every topic's messages in
                    // place with no retry queued.
                    if (checkAbnormal(messageList)) {
                        return;
                    }
                    List<LogMessage> currentSendList = messageList.subList(0, idx);

                    RequestBody requestBody = RequestBody.create(JSON, this.makeUploadJsonObject(currentSendList).toString());
                    Request request = new Request.Builder().url(REPORT_URL).addHeader("x-log-apiversion", "0.6.0")
                            .addHeader("x-log-bodyrawsize", "3145728")
                            .post(requestBody).build();

                    Response response = okHttpClient.newCall(request).execute();
                    response.close();
                    if (response.isSuccessful()) {  // 当且仅当上传成功后才删除发送的内容
                        // Only the sent chunk is removed, so the next pass of the loop starts at
                        // the following message.
                        messageList.removeAll(currentSendList);
                    } else {
                        // Stops at the first failure and queues one later flush, which starts
                        // again from the first topic.
                        this.sendLogMessageDelayed();return;
                    }
                } catch (Exception e) {
                    this.sendLogMessageDelayed();
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with other what codes are ignored. LOG_TYPE carrying a LogMessage uploads at
        // once, and LOG_DELAY runs the batched flush.
        if (msg.what != LOG_TYPE && msg.what != LOG_DELAY) {
            return;
        }
        if (msg.what == LOG_TYPE) {
            if (msg.obj instanceof LogMessage) {
                this.doUploadLog((LogMessage)msg.obj);
            }
        } else {
            this.doUploadLog();
        }
    }

    public void sendLogMessage(LogConfig logConfig, String message, String customTag) {
        // Wraps the fields and posts them to this handler's looper, so the network work runs there
        // rather than on the caller's thread.
        this.sendMessage(Message.obtain(this, LOG_TYPE, new LogMessage(logConfig, message, customTag)));
    }

    public void sendLogMessageDelayed() {
        // Each call queues a separate delayed message, and earlier pending ones are not removed.
        this.sendMessageDelayed(Message.obtain(this, LOG_DELAY), DELAY_MILLIS);
    }
}
