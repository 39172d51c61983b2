/*
 * Retrofit endpoint declarations for the payment backend, each returning an RxJava 1 Observable
 * that emits the decoded response; callers choose the threads and subscribe. They cover order
 * status lookup, receipt upload, SKU price lookup by region, the refund list and order creation.
 * Two methods post to the same order-creation path and differ only in the body type they send.
 */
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
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

/**
 * Paths are relative, so they resolve against whatever base URL the Retrofit instance building
 * this interface was given.
 */
public interface PaymentApi {

    /**
     * Query order status。
     * tradeNo mean order's identification.
     *
     * @param tradeNo order no.
     */
    @GET("/order/v1/user/order")
    Observable<InlineWebPayResultInfo> queryOrderStatus(@Query("tradeNo") String tradeNo);

    /**
     * Submit paid order certificate to server side.
     *
     * @param submitOrderParams params.
     * @return .
     */
    @POST("/callback/v1/client/pay/notify")
    Observable<SubmitOrderResult> uploadPayCertificate(@Body SubmitOrderParams submitOrderParams);

    /**
     * 内购商品sku值查询
     *
     * @param skuList sku list
     * @param region  区域
     * @return .
     */
    @GET("/payment/product/v1/query/game/skus")
    Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(@Query("skus") String skuList, @Query("region") String region);

    /**
     * Fetches the orders awaiting repayment for the given user id, which is sent as the userId
     * query parameter.
     */
    @GET("/order/v1/user/repayOrders")
    Observable<RefundDetailsWrapper> fetchRefundList(@Query("userId") String userId);

    /**
     * 内购 web页面支付 创建订单
     */
    @POST("/trade/v1/client/createOrder")
    Observable<CheckPayResult> createInlineWebPayOrder(@Body InlineWebPayOrderParams params);

    /**
     * 创建内购订单
     */
    @POST("/trade/v1/client/createOrder")
    Observable<CheckPayResult> createInternalOrder(@Body CheckPayParams params);

}
