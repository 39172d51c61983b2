package com.xd.intl.common.net.interceptors;

import android.util.Log;

import com.xd.intl.common.net.HostManager;

import f.f.b.g.a0;
import f.f.b.g.e_2;
import f.f.b.g.r;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Logs call events and feeds call outcomes back to HostManager's host weights.
 */
public class HttpEventListener extends r {
    public static final String TAG = "HttpEventListener";

    public static final r.c_2 FACTORY = new r.c_2() {
        // AtomicLong keeps ids unique when calls are created on several threads. Ids start at 1.
        final AtomicLong nextCallId = new AtomicLong(1L);
        @Override public r create(e_2 call) {
            long callId = nextCallId.getAndIncrement();
            return new HttpEventListener(callId);
        }
    };

    final long callId;

    HttpEventListener(long callId) {
        this.callId = callId;
    }

    @Override
    public void callEnd(e_2 call) {
        super.callEnd(call);
        // A completed call resets the weight under this key, while a failed call lowers it. Both
        // use the same key.
        String path = call.request().k().p();
        HostManager.getInstance().resetHostWeight(path);
        Log.d(TAG,"callEnd");
    }

    @Override
    public void callFailed(e_2 call, IOException ioe) {
        super.callFailed(call, ioe);
        String path = call.request().k().p();
        // Lower weights here work together with ChangeHostInterceptor, which polls HostManager for
        // every request.
        HostManager.getInstance().reduceWeight(path);
        Log.d(TAG,"callFailed");
    }

    @Override
    public void callStart(e_2 call) {
        super.callStart(call);
        Log.d(TAG,"callStart");
    }

    @Override
    public void connectEnd(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, a0 protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        Log.d(TAG,"connectEnd");
    }

    @Override
    public void connectFailed(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, a0 protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        Log.d(TAG,"connectFailed");
    }

    @Override
    public void connectStart(e_2 call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        Log.d(TAG,"connectStart");
    }

    @Override
    public void responseBodyEnd(e_2 call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        Log.d(TAG,"responseBodyEnd");
    }

    @Override
    public void responseBodyStart(e_2 call) {
        super.responseBodyStart(call);
        Log.d(TAG,"responseBodyStart");
    }
}
