/*
 * OkHttp event listener that logs call and connection stages and reports each call's outcome to
 * HostManager. A completed call resets its host's weight, and a failed call reduces it. FACTORY
 * creates one listener per call and numbers each from a counter shared across the factory.
 */
package com.xd.intl.common.net.interceptors;

import android.util.Log;

import com.xd.intl.common.net.HostManager;

import okhttp3.Protocol;
import okhttp3.Call;
import okhttp3.EventListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.atomic.AtomicLong;

public class HttpEventListener extends EventListener {
    /**
     * Also used by CommonQueriesRewriteInterceptor for its signing log.
     */
    public static final String TAG = "HttpEventListener";

    /**
     * The counter lives in the factory, so ids start at 1 and are unique for this factory.
     * AtomicLong keeps them distinct when calls are created on different threads.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        final AtomicLong nextCallId = new AtomicLong(1L);
        @Override public EventListener create(Call call) {
            long callId = nextCallId.getAndIncrement();
            return new HttpEventListener(callId);
        }
    };

    final long callId;

    HttpEventListener(long callId) {
        this.callId = callId;
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // call.request() is the request as the call was created, so the weight change applies to
        // that URL's host.
        String host = call.request().url().host();
        // OkHttp reports callEnd even for an HTTP error status, so only I/O failures reach
        // callFailed and reduce a weight.
        HostManager.getInstance().resetHostWeight(host);
        Log.d(TAG,"callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        String host = call.request().url().host();
        // Every failed call lowers the weight of the host it was created with.
        HostManager.getInstance().reduceWeight(host);
        Log.d(TAG,"callFailed");
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Log.d(TAG,"callStart");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        Log.d(TAG,"connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        Log.d(TAG,"connectFailed");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        Log.d(TAG,"connectStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        Log.d(TAG,"responseBodyEnd");
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        Log.d(TAG,"responseBodyStart");
    }
}
