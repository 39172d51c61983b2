package com.xd.intl.common.net.service;

import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfirmParam;
import com.xd.intl.common.entities.AgreementConfirmResult;

import rx.Observable;
import f.f.b.i.s.a;
import f.f.b.i.s.f_2;
import f.f.b.i.s.o;
import f.f.b.i.s.t;

/**
 * TDS Global Core 服务端接口
 */
public interface TDSGlobalCoreService {

    /**
     * Same path as fetchConfigWithoutCommonParams.
     */
    @f_2("/api/init/v1/config")
    Observable<XDGServerConfig> fetchTDSCoreConfig();

    /**
     * Caller supplies clientId, sdkLang and countryCode itself, for clients built without the
     * common parameters.
     */
    @f_2("/api/init/v1/config")
    Observable<XDGServerConfig> fetchConfigWithoutCommonParams(@t("clientId") String appId, @t("sdkLang") String sdkLang, @t("countryCode") String countryCode);

    @o("/api/account/v1/agreement/confirm")
    Observable<AgreementConfirmResult> uploadAgreementConfirm(@a AgreementConfirmParam agreementConfirmParam);

}
