/*
 * Exposes the payment features to the bridge layer. Each method passes its arguments to the
 * matching static XDGPayment call. When that call reports back through an XDGPaymentCallback, the
 * method turns the XDGPaymentResult and its payload into a JSON string with BridgeJsonHelper and
 * hands it to the caller's BridgeCallback. Four reply shapes are used: orderInfo or error for
 * purchases and restores, a list plus an optional error for queries, code, msg and optional data
 * for refund checks, and the raw serialized result for web payment. No state is kept between
 * calls.
 */
package com.xd.intl.payment.unityBridge;

import android.util.Log;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.payment.XDGPayment;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.TDSGlobalSkuDetails;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDGPaymentServiceImpl implements XDGPaymentService {

    private static final String TAG = XDGPaymentService.class.getSimpleName();

    /**
     * Builds the refund-check reply. Code and msg always come from the result, and data is added
     * only when code is 0 and the payload is a List, nested under a list key. For example, code 0
     * with a two-item list gives code, msg and data.list with two entries, while code 3 or a
     * non-list payload gives only code and msg.
     */
    private String convertRefundCheckResultToBridge(XDGPaymentResult result, Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", result.code);
        map.put("msg", result.debugMessage);
        if (result.code == 0 && data instanceof List) {
            Map<String, Object> refundInfoMap = new HashMap<>();
            try {
                refundInfoMap.put("list", data);
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
            map.put("data", refundInfoMap);
        }
        return BridgeJsonHelper.object2JsonString(map);
    }

    /**
     * Builds the reply for purchase and restore. On code 0 it echoes the caller's own order fields
     * under orderInfo; otherwise it puts code and error_msg under error, so a reply never has both
     * keys. The order fields come from the arguments, not from the payment result.
     */
    private String handlerOrderInfoToBridge(String orderId, String productId, String roleId,String serverId,String ext,int code,String errorMsg){
        Map<String, Object> map = new HashMap<>();
        if (code == 0){
            Map<String, Object> orderInfoMap = new HashMap<>();
            orderInfoMap.put("orderId",orderId);
            orderInfoMap.put("productId",productId);
            orderInfoMap.put("roleId",roleId);
            orderInfoMap.put("serverId",serverId);
            orderInfoMap.put("ext",ext);
            map.put("orderInfo",orderInfoMap);
        }else {
            Map<String,Object> errorMap = new HashMap<>();
            errorMap.put("code",code);
            errorMap.put("error_msg",errorMsg);
            map.put("error",errorMap);
        }
        return BridgeJsonHelper.object2JsonString(map);
    }

    @Override
    public void checkRefundStatus(final BridgeCallback callback) {
        XDGPayment.checkRefundStatus(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult xdgPaymentResult, Object o) {
                callback.onResult(convertRefundCheckResultToBridge(xdgPaymentResult, o));
            }
        });
    }

    @Override
    public void checkRefundStatusWithUI(final BridgeCallback callback) {
        // Both refund checks share convertRefundCheckResultToBridge, so their replies have the
        // same shape; they differ only in which XDGPayment method runs.
        XDGPayment.checkRefundStatusWithUI(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult xdgPaymentResult, Object o) {
                callback.onResult(convertRefundCheckResultToBridge(xdgPaymentResult, o));
            }
        });
    }

    @Override
    public void payWithProduct(final String orderId, final String productId, final String roleId, final String serverId, final String ext, final BridgeCallback callback) {
        Log.i(TAG,"payWithProduct:" + orderId + " productId:" + productId+ " role:" + roleId + " serverId:" + serverId + " ext:" + ext);
        // The arguments are final so the anonymous callback can echo them back. The payload o is
        // not used, only the result's code and debugMessage.
        XDGPayment.payWithProduct(orderId, productId, roleId, serverId, ext, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult xdgPaymentResult, Object o) {
                callback.onResult(handlerOrderInfoToBridge(orderId,productId,roleId,serverId,ext,xdgPaymentResult.code,xdgPaymentResult.debugMessage));
            }
        });
    }

    @Override
    public void payWithWeb(String orderId, String productId, String productName, double payAmount, String roleId, String serverId, String extras, final BridgeCallback tempCallback) {
        Log.i(TAG,"payWithWeb:" + serverId+ " role:" + roleId);
        // Here the whole XDGPaymentResult is serialized as it is, so the reply's keys are that
        // object's own fields rather than orderInfo or error.
        final XDGPaymentCallback<Object> xdgPaymentCallback = new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult xdgPaymentResult, Object o) {
                String jsonResult = BridgeJsonHelper.object2JsonString(xdgPaymentResult);
                tempCallback.onResult(jsonResult);
            }
        };

        XDGPayment.payWithWeb(orderId,
                productId,
                productName,
                payAmount,
                roleId,
                serverId,
                extras,
                xdgPaymentCallback);
    }


    @Override
    public void queryProductList(String[] productIds, final BridgeCallback queryProductIdsCallback) {
        // Arrays.asList gives a fixed-size list view over the bridge array; a null array throws
        // NullPointerException here, before XDGPayment is called.
        final List<String> productIdsList = Arrays.asList(productIds);
        XDGPayment.queryProductList(productIdsList, new XDGPaymentCallback<List<ProductSkuInfo>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult xdgPaymentResult, List<ProductSkuInfo> productSkuInfos) {
                Map<String, Object> result = new HashMap<>();
                // Products is set even when the query fails, possibly to null, and error is added
                // only for a non-zero code. So a failed query with code 7 carries both products
                // and error {code: 7, error_msg}.
                result.put("products",productSkuInfos);
                if (xdgPaymentResult.code != 0){
                    Map<String,Object> errorMap = new HashMap<>();
                    errorMap.put("code",xdgPaymentResult.code);
                    errorMap.put("error_msg",xdgPaymentResult.debugMessage);
                    result.put("error",errorMap);
                }
                queryProductIdsCallback.onResult(BridgeJsonHelper.object2JsonString(result));
            }
        });
    }

    @Override
    public void queryRestoredPurchases(final BridgeCallback callback) {
        Log.i(TAG,"queryRestoredPurchases");
        XDGPayment.queryRestoredPurchases(new XDGPaymentCallback<List<XDGTransactionInfo>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult xdgPaymentResult, List<XDGTransactionInfo> xdgTransactionInfos) {
                Map<String, Object> result = new HashMap<>();
                // Same reply rule as queryProductList, with the list under transactions instead of
                // products.
                result.put("transactions",xdgTransactionInfos);
                if (xdgPaymentResult.code != 0){
                    Map<String,Object> errorMap = new HashMap<>();
                    errorMap.put("code",xdgPaymentResult.code);
                    errorMap.put("error_msg",xdgPaymentResult.debugMessage);
                    result.put("error",errorMap);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(result));
            }
        });
    }

    @Override
    public void queryWithProductIds(String[] productIds, final BridgeCallback callback) {
        Log.i(TAG,"queryWithProductIds");
        final List<String> productIdsList = Arrays.asList(productIds);
        XDGPayment.queryWithProductIds(
                productIdsList,
                new XDGPaymentCallback<List<TDSGlobalSkuDetails>>() {
                    @Override
                    public void onPaymentCallback(XDGPaymentResult xdgPaymentResult, List<TDSGlobalSkuDetails> skuDetails) {
                        Map<String, Object> result = new HashMap<>();
                        // Same shape as queryProductList, but the list holds TDSGlobalSkuDetails.
                        result.put("products", skuDetails);
                        if (xdgPaymentResult.code != 0) {
                            Map<String, Object> errorMap = new HashMap<>();
                            errorMap.put("code", xdgPaymentResult.code);
                            errorMap.put("error_msg", xdgPaymentResult.debugMessage);
                            result.put("error", errorMap);
                        }
                        callback.onResult(BridgeJsonHelper.object2JsonString(result));
                    }
                });
    }

    @Override
    public void restorePurchase(String purchaseToken, final String productId, final String orderId, final String roleId, final String serverId, final String ext, final BridgeCallback callback) {
        Log.i(TAG,"restorePurchase productId:" + productId+ " role:" + roleId + " serverId:" + serverId + " ext:" + ext);
        // The bridge passes only loose fields, so a transaction is rebuilt here. Token, product id
        // and order id go on the outer object, and token and product id go again on the nested
        // PurchaseDetails; all other fields keep their defaults.
        XDGTransactionInfo transactionInfo = new XDGTransactionInfo();
        transactionInfo.purchaseToken = purchaseToken;
        transactionInfo.productId = productId;
        transactionInfo.orderId = orderId;
        PurchaseDetails details =  new PurchaseDetails();
        details.purchaseToken = purchaseToken;
        details.productId = productId;
        transactionInfo.replenishmentOrderPurchaseDetails = details;

        XDGPayment.restorePurchase(transactionInfo, orderId, productId, roleId, serverId, ext, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult xdgPaymentResult, Object o) {
                // The reply echoes the request as in payWithProduct, with orderId being the
                // bridge's orderId argument.
                callback.onResult(handlerOrderInfoToBridge(orderId,productId,roleId,serverId,ext,xdgPaymentResult.code,xdgPaymentResult.debugMessage));
            }
        });
    }
}
