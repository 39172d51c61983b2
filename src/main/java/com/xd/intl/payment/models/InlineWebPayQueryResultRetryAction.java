package com.xd.intl.payment.models;

import com.xd.intl.common.model.Action;

/**
 * 内联网页支付查询订单结果重试行为
 */
public class InlineWebPayQueryResultRetryAction extends Action {
}
