package com.xd.intl.common.net.service;

import rx.Observable;
import okhttp3.RequestBody;
import f.f.b.i.s.a;
import f.f.b.i.s.o;

public interface CloudLogService {

    /**
     * Logstore name and APIVersion are fixed in the path.
     */
    @o("/logstores/sdk6-test/track?APIVersion=0.6.0")
    Observable<Object> uploadLog(@a RequestBody log);

}
