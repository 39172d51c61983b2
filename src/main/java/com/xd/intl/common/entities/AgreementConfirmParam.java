package com.xd.intl.common.entities;

/**
 * Body of /api/account/v1/agreement/confirm: the agreement version and region the user accepted.
 */
public class AgreementConfirmParam {
    public String agreementVersion;
    public String agreementRegion;

    public AgreementConfirmParam(String agreementVersion, String agreementRegion) {
        this.agreementVersion = agreementVersion;
        this.agreementRegion = agreementRegion;
    }
}
