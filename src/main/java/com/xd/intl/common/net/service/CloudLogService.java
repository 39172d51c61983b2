package com.xd.intl.common.net.service;

import f.f.a.d_2;
import okhttp3.RequestBody;
import f.f.b.i.s.a;
import f.f.b.i.s.o;

public interface CloudLogService {

    /**
     * Logstore name and APIVersion are fixed in the path.
     */
    @o("/logstores/sdk6-test/track?APIVersion=0.6.0")
    d_2<Object> uploadLog(@a RequestBody log);

}
