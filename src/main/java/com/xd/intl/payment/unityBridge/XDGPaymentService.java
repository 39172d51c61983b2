package com.xd.intl.payment.unityBridge;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

/**
 * 支付服务
 */
@BridgeService("XDGPaymentService")
public interface XDGPaymentService extends IBridgeService {

    /**
     * querySkuList查询渠道商品
     */
    @BridgeMethod("queryProductList")
    void queryProductList(@BridgeParam(value = "productIds", arrayClz = String.class) String[] productIds, BridgeCallback queryProductIdsCallback);

    /**
     * querySkuList - bridge调用
     * @param productIds 商品id集合
     * @param callback 返回结果：
     *  {
     *      products: [],
     *      error: {"code": 10000, error_msg: ""}
     *  }
     *      products 字段解析参考 {@link com.xd.intl.payment.entities.TDSGlobalSkuDetails}。
     */
    @BridgeMethod("queryWithProductIds")
    void queryWithProductIds(@BridgeParam(value = "productIds", arrayClz = String.class) String[] productIds, BridgeCallback callback);


    /**
     * 查询所有还原已购物品的交易信息
     * @param callback 返回结果：
     *  {
     *      transactions: [],
     *      error: {"code": 1001, error_msg: ""}
     *  }
     *      transactions 字段解析参考 {@link com.xd.intl.payment.entities.XDGTransactionInfo}。
     * */
    @BridgeMethod("queryRestoredPurchases")
    void queryRestoredPurchases(BridgeCallback callback);


    /**
     * 还原已购物品
     */
    @BridgeMethod("restorePurchase")
    void restorePurchase(@BridgeParam("purchaseToken") String purchaseToken, @BridgeParam("productId")String productId, @BridgeParam("orderId")String globalOrderId,
                         @BridgeParam("roleId")String roleId,@BridgeParam("serverId")String serverId, @BridgeParam("ext")String ext,
                         BridgeCallback callback);

    /**
     * 应用内支付
     * @param orderId 游戏方订单id
     * @param productId 产品id
     * @param roleId 角色id
     * @param serverId 服务器id
     * @param ext 扩展字段
     * @param callback 返回结果：
     *  {
     orderInfo: {
     serverId: "",
     roleId: "",
     ext: "",
     productId:"",
     orderId:"",
     },
     error: {code:"", error_msg: ""}
     }
     */
    @BridgeMethod("payWithProduct")
    void payWithProduct(@BridgeParam("orderId") String orderId, @BridgeParam("productId")String productId,
                         @BridgeParam("roleId")String roleId,@BridgeParam("serverId")String serverId, @BridgeParam("ext")String ext,
                         BridgeCallback callback);


    /**
     * web充值
     * @param orderId 订单id
     * @param productId 商品id
     * @param productName 商品名称
     * @param payAmount 商品金额
     * @param roleId 角色id
     * @param serverId 服务器号
     * @param extras 扩展字段
     * @param callback 返回支付结果
     */
    @BridgeMethod("payWithWeb")
    void payWithWeb(@BridgeParam("orderId") String orderId,
                    @BridgeParam("productId") String productId,
                    @BridgeParam("productName") String productName,
                    @BridgeParam("payAmount") double payAmount,
                    @BridgeParam("roleId") String roleId,
                    @BridgeParam("serverId") String serverId,
                    @BridgeParam("extras") String extras,
                    BridgeCallback callback);

    /**
     * 检查退款状态
     */
    @BridgeMethod("checkRefundStatus")
    void checkRefundStatus(BridgeCallback callback);

    /**
     * 检查退款状态（展示退款失败弹框）
     */
    @BridgeMethod("checkRefundStatusWithUI")
    void checkRefundStatusWithUI(BridgeCallback callback);
}
