package com.xd.intl.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process broadcasts on named channels ("line", "apple", "twitter"): a sender posts a result
 * code with its data; every receiver registered on that channel gets it, on the sender's thread.
 */
public class SimpleLocalBroadcastManager {
    private static final Map<String, SimpleLocalBroadcastManager> MANAGERS = new HashMap<>();
    private final List<Receiver> receivers = new ArrayList<>();

    public interface Receiver {
        void onReceive(int code, Map<String, ?> data);
    }

    public static synchronized SimpleLocalBroadcastManager getBroadCastManager(String name) {
        SimpleLocalBroadcastManager manager = MANAGERS.get(name);
        if (manager == null) {
            manager = new SimpleLocalBroadcastManager();
            MANAGERS.put(name, manager);
        }
        return manager;
    }

    public synchronized void registerReceiver(Receiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public synchronized void unregisterReceiver(Receiver receiver) {
        receivers.remove(receiver);
    }

    public void sendBroadcast(int code, Map<String, ?> data) {
        List<Receiver> targets;
        synchronized (this) {
            targets = new ArrayList<>(receivers);
        }
        for (Receiver receiver : targets) {
            receiver.onReceive(code, data);
        }
    }
}
