package com.xd.intl.common.net.service;

import rx.Observable;
import f.f.b.i.s.f_2;

public interface IpApiService {

    /**
     * Result type is String; callers parse the area data themselves.
     */
    @f_2("/myloc2")
    Observable<String> getAreaInformation();

}
