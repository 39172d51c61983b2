/*
 * Gives every call object its own RxJava scheduler, backed by a new single-thread executor, for
 * delivering billing results.
 */
package com.xd.intl.payment.wallet.flow;

import rx.Scheduler;
import rx.schedulers.Schedulers;

import java.util.concurrent.Executors;

public class PayFlowBaseCall<T> {


    protected final Scheduler realCallsingleThreadScheduler;

    public PayFlowBaseCall(){
        this.realCallsingleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    }

}
