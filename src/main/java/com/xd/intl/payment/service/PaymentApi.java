package com.xd.intl.payment.service;

import com.xd.intl.payment.entities.CheckPayParams;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.InlineWebPayOrderParams;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.SubmitOrderParams;
import com.xd.intl.payment.entities.SubmitOrderResult;

import rx.Observable;
import f.f.b.i.s.a;
import f.f.b.i.s.f_2;
import f.f.b.i.s.o;
import f.f.b.i.s.t;

import java.util.List;

public interface PaymentApi {

    /**
     * Query order status。
     * tradeNo mean order's identification.
     *
     * @param tradeNo order no.
     */
    @f_2("/order/v1/user/order")
    Observable<InlineWebPayResultInfo> queryOrderStatus(@t("tradeNo") String tradeNo);

    /**
     * Submit paid order certificate to server side.
     *
     * @param submitOrderParams params.
     * @return .
     */
    @o("/callback/v1/client/pay/notify")
    Observable<SubmitOrderResult> uploadPayCertificate(@a SubmitOrderParams submitOrderParams);

    /**
     * 内购商品sku值查询
     *
     * @param skuList sku list
     * @param region  区域
     * @return .
     */
    @f_2("/payment/product/v1/query/game/skus")
    Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(@t("skus") String skuList, @t("region") String region);

    @f_2("/order/v1/user/repayOrders")
    Observable<RefundDetailsWrapper> fetchRefundList(@t("userId") String userId);

    /**
     * 内购 web页面支付 创建订单
     */
    @o("/trade/v1/client/createOrder")
    Observable<CheckPayResult> createInlineWebPayOrder(@a InlineWebPayOrderParams params);

    /**
     * 创建内购订单
     */
    @o("/trade/v1/client/createOrder")
    Observable<CheckPayResult> createInternalOrder(@a CheckPayParams params);

}
