package com.xd.intl.payment.wallet.flow;

import f.f.a.q.e_2;
import f.f.a.q.g_2;

import java.util.concurrent.Executors;

public class PayFlowBaseCall<T> {


    /**
     * Every instance, clones included, creates its own single-thread executor, so one call
     * object's work runs in order.
     */
    protected final e_2 realCallsingleThreadScheduler;

    public PayFlowBaseCall(){
        this.realCallsingleThreadScheduler = g_2.b(Executors.newSingleThreadExecutor());
    }

}
