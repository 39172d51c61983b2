/*
 * Hook run on every parsed response before conversion; throwing aborts it.
 */
package com.xd.intl.common.net.client.convert;

import com.google.gson.JsonObject;

public interface RespInterceptor {

    void invoke(JsonObject object);
}
