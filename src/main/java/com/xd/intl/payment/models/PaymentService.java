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
     * @param roleId         角色id
     * @param serverId       服务器id
     * @param payType        支付类型
     * @param currency       货币类型
     * @param orderType      订单类型
     * @param gameOrderId    游戏订单号
     * @param useBalanceTid  余额tid
     * @param productId      商品skuId
     * @param ext            透传参数
     * @param xdUserId       XD用户id
     * @param subChannelCode 子渠道
     * @param region         地区
     * @return Observable<CheckPayResult>
     */
    public Observable<CheckPayResult> createInlinePayOrder(final String roleId, final String serverId, final int payType, final String currency, final int orderType, final String gameOrderId, final int useBalanceTid, final String productId, final String ext, final String xdUserId, String subChannelCode, String region) {
        // The null fills xdOrderNo, which an inline web order does not have yet.
        final InlineWebPayOrderParams params = new InlineWebPayOrderParams(roleId, serverId, payType, currency, orderType, gameOrderId, useBalanceTid, productId, ext, xdUserId, null, subChannelCode, region);
        return this.api.createInlineWebPayOrder(params);
    }

    /**
     * 创建内部支付订单
     *
     * @param roleId         角色id
     * @param serverId       服务器id
     * @param payType        支付类型
     * @param currency       货币类型
     * @param orderType      订单类型
     * @param gameOrderId    游戏订单号
     * @param useBalanceTid  余额tid
     * @param productId      商品skuId
     * @param ext            透传参数
     * @param xdUserId       XD用户id
     * @param xdOrderNo      已有的XD订单号
     * @param eventSessionId 事件会话id
     * @return Observable<CheckPayResult>
     */
    public Observable<CheckPayResult> createInternalOrder(final String roleId, final String serverId, final int payType, final String currency, final int orderType, final String gameOrderId, final int useBalanceTid, final String productId, final String ext, final String xdUserId, String xdOrderNo, String eventSessionId) {
        // Same as createInlinePayOrder up to xdUserId, then the XD order number and event session of CheckPayParams.
        final CheckPayParams params = new CheckPayParams(roleId, serverId, payType, currency, orderType, gameOrderId, useBalanceTid, productId, ext, xdUserId, xdOrderNo, eventSessionId);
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
