package com.xd.intl.account.log;

import rx.Observable;
import okhttp3.RequestBody;
import f.f.b.i.s.a;
import f.f.b.i.s.o;

public interface LogService {
    /**
     * Declares an upload of body to the tds-sdk-logs track path.
     */
    @o("/logstores/tds-sdk-logs/track")
    Observable<String> uploadLog(@a  RequestBody body);
}
