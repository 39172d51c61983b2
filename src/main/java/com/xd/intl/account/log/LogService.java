package com.xd.intl.account.log;

import f.f.a.d_2;
import okhttp3.RequestBody;
import f.f.b.i.s.a;
import f.f.b.i.s.o;

public interface LogService {
    /**
     * Declares an upload of body to the tds-sdk-logs track path.
     */
    @o("/logstores/tds-sdk-logs/track")
    d_2<String> uploadLog(@a  RequestBody body);
}
