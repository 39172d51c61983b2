package com.xd.intl.common.tracker.aliyun;

import com.google.gson.Gson;
import com.xd.intl.common.net.service.CloudLogService;
import com.xd.intl.common.utils.TDSLogger;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import skynet.Skynet;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads tracking points to the cloud log store. The store is reached through the "tds" client,
 * so the points go to the configured game-server hosts; an upload that fails is only logged.
 */
public class CloudLogHelper {
    /** Login type of the sign-in in progress, added to every login point. */
    public static String tempLoginType = "";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * One point: the event name, its session, its time and the given key/value pairs.
     */
    static void upload(String topic, String event, String sessionId, String... keyValues) {
        Map<String, String> point = new LinkedHashMap<>();
        point.put("topic", topic);
        point.put("event", event);
        point.put("event_session_id", sessionId);
        point.put("timestamp", String.valueOf(System.currentTimeMillis()));
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            point.put(keyValues[i], keyValues[i + 1]);
        }
        final String body = new Gson().toJson(point);
        TDSLogger.d("cloud log point: " + body);
        try {
            Skynet.getService("tds", CloudLogService.class).uploadLog(RequestBody.create(JSON, body))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            TDSLogger.w("cloud log upload failed: " + e.getMessage());
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        } catch (Exception e) {
            TDSLogger.w("cloud log upload failed: " + e.getMessage());
        }
    }
}
