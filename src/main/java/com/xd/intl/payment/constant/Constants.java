package com.xd.intl.payment.constant;

public class Constants {

    /**
     * TDSOrderUpdateAction.orderStatus: PROCESSING while a purchase certificate is being verified.
     */
    public static class OrderStatus {
        public static final int PROCESSING = 1;
    }

    /**
     * TDSPurchasePrepareAction.stage: loading is shown from START until END.
     */
    public static class PurchasePrepareStage {
        public static final int START = 0;
        public static final int END = 1;
    }
}
