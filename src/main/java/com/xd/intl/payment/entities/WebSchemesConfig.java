package com.xd.intl.payment.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target holding the scheme list read from the JSON key intentSchemes.
 */
public class WebSchemesConfig {

    @SerializedName("intentSchemes")
    public List<String> intentSchemes;
}
