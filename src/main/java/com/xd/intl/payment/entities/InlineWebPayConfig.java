package com.xd.intl.payment.entities;

import com.xd.intl.common.utils.SP;

/**
 * Keeps the pay params the user last chose on the inline web pay page, on the device.
 */
public class InlineWebPayConfig {
    private static final String SP_NAME = "inlineWebPayConfigSP";
    private static final String KEY_USER_SELECTED_PARAMS = "key_user_selected_params";
    private static final InlineWebPayConfig INSTANCE = new InlineWebPayConfig();

    public static InlineWebPayConfig getInstance() {
        return INSTANCE;
    }

    public void saveUserSelectedParams(String paramsJson) {
        SP.getSP(SP_NAME).putString(KEY_USER_SELECTED_PARAMS, paramsJson);
    }
}
