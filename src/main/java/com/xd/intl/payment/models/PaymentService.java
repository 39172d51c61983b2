package com.xd.intl.payment.models;

import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.payment.entities.CheckPayParams;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.InlineWebPayOrderParams;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.SubmitOrderParams;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.service.PaymentApi;

import rx.Observable;
import skynet.Skynet;

import java.util.List;

/**
 * 支付相关model
 */
public class PaymentService {
    /**
     * Built once per service from baseUrl. Every method below delegates to it without extra logic.
     */
    final PaymentApi api;

    public PaymentService(final String baseUrl) {
        this.api = Skynet.getService(baseUrl, PaymentApi.class);
    }

    /**
     * 创建内联网页支付订单
     *
     * @param outTradeNo  外部订单号
     * @param productId   商品skuId
     * @param channelType 渠道类型
     * @param rawCallback 原支付回调
     * @param paymentType 支付类型
     * @param tradeNo     交易单号
     * @param orderType   订单类型
     * @param serverId    服务器id
     * @param roleId      角色id
     * @param gameExt     游戏扩展信息
     * @param returnUrl   返回url
     * @param notifyUrl   通知url
     * @return Observable<CheckPayResult>
     */
    public Observable<CheckPayResult> createInlinePayOrder(final String outTradeNo, final String productId, final int channelType, final String rawCallback, final int paymentType, final String tradeNo, final int orderType, final String serverId, final String roleId, final String gameExt, String returnUrl, String notifyUrl) {
        // The null between gameExt and returnUrl fills a constructor slot that this method never
        // sets. The first three parameters come in a different order from uploadPayCertificate.
        final InlineWebPayOrderParams params = new InlineWebPayOrderParams(outTradeNo, productId, channelType, rawCallback, paymentType, tradeNo, orderType, serverId, roleId, gameExt, null, returnUrl, notifyUrl);
        return this.api.createInlineWebPayOrder(params);
    }

    /**
     * 创建内部支付订单
     *
     * @param outTradeNo  外部订单号
     * @param productId   商品skuId
     * @param channelType 渠道类型
     * @param rawCallback 原支付回调
     * @param paymentType 支付类型
     * @param tradeNo     交易单号
     * @param orderType   订单类型
     * @param serverId    服务器id
     * @param roleId      角色id
     * @param gameExt     游戏扩展信息
     * @param returnUrl   返回url
     * @param notifyUrl   通知url
     * @return Observable<CheckPayResult>
     */
    public Observable<CheckPayResult> createInternalOrder(final String outTradeNo, final String productId, final int channelType, final String rawCallback, final int paymentType, final String tradeNo, final int orderType, final String serverId, final String roleId, final String gameExt, String returnUrl, String notifyUrl) {
        // Takes the same parameters as createInlinePayOrder but builds CheckPayParams, which has
        // no extra slot before returnUrl.
        final CheckPayParams params = new CheckPayParams(outTradeNo, productId, channelType, rawCallback, paymentType, tradeNo, orderType, serverId, roleId, gameExt, returnUrl, notifyUrl);
        return this.api.createInternalOrder(params);
    }

    /**
     * 上传支付凭证
     *
     * @param channelType 渠道类型
     * @param outTradeNo  外部订单号
     * @param paymentType 支付类型
     * @param productId   商品skuId
     * @param rawCallback 原支付回调
     * @param tradeNo     交易单号
     * @param bankTradeNo 银行交易号
     * @param orderType   订单类型
     * @param serverId    服务器id
     * @param roleId      角色id
     * @param gameExt     游戏扩展信息
     * @return Observable<SubmitOrderResult>
     */
    public Observable<SubmitOrderResult> uploadPayCertificate(final int channelType, final String outTradeNo, final int paymentType, final String productId, final String rawCallback, final String tradeNo, final String bankTradeNo, final int orderType, final String serverId, final String roleId, final String gameExt) {
        // Parameter order here matches the SubmitOrderParams constructor one-to-one. Reordering
        // either one needs the other changed too.
        final SubmitOrderParams params = new SubmitOrderParams(channelType, outTradeNo, paymentType, productId, rawCallback, tradeNo, bankTradeNo, orderType, serverId, roleId, gameExt);
        return this.api.uploadPayCertificate(params);
    }

    /**
     * 查询订单状态
     *
     * @param orderId 订单号
     * @return Observable<InlineWebPayResultInfo>
     */
    public Observable<InlineWebPayResultInfo> queryOrderStatus(String orderId) {
        return this.api.queryOrderStatus(orderId);
    }

    /**
     * 查询游戏商品SKU信息
     *
     * @param skuList     商品sku，逗号分隔
     * @param region      区域
     * @return Observable<List < ProductSkuInfo>>
     */
    public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(String skuList, String region) {
        return this.api.queryGameProductSkuInfo(skuList, region);
    }

    /**
     * 拉取退款订单列表
     *
     * @return Observable<RefundDetailsWrapper>
     */
    public Observable<RefundDetailsWrapper> fetchRefundList() {
        // The user id is read each time this is called, not when the service is built, so it
        // follows the current user.
        return this.api.fetchRefundList(GlobalUserStore.INSTANCE.getCurrentXDUser().getId());
    }
}
