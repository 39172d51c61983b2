package com.xd.intl.payment.models;

import com.xd.intl.common.model.Action;

/**
 * 刷新退款订单列表action
 */
public class RefreshRefundListAction extends Action {
}
