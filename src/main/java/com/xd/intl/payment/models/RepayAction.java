/*
 * Action carrying one RefundDetails; the public field is not final and can be replaced after
 * construction.
 */
package com.xd.intl.payment.models;

import com.xd.intl.common.model.Action;
import com.xd.intl.payment.entities.RefundDetails;

public class RepayAction extends Action {
    public RefundDetails refundDetails;

    public RepayAction(RefundDetails refundDetails) {
        this.refundDetails = refundDetails;
    }
}
