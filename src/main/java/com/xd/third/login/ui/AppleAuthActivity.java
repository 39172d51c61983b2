/*
 * Runs Sign in with Apple inside a WebView and reports the outcome on the local broadcast manager
 * named "apple". onCreate inflates the layout and wires the views, then reads the server host and
 * service id from the intent. If either is missing, a failure has already been broadcast and the
 * activity has finished; otherwise it loads the authorize URL, with a redirect to the host's
 * callback. When a page whose URL contains "apple/web/token" finishes loading, its code and token
 * query parameters become the success payload. The back button, close button and system back key
 * report cancel, and every path that reports a result also finishes the activity.
 */
package com.xd.third.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.third.login.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class AppleAuthActivity extends Activity {

    /**
     * Success is 0 and fail is 1 here, the reverse of LineAuthActivity, so listeners must read
     * these codes per manager name.
     */
    public static final int APPLE_AUTH_SUCCESS = 0;
    public static final int APPLE_AUTH_FAIL = 1;
    public static final int APPLE_AUTH_CANCEL = -1;

    public static final String EXTRA_PARAM_HOST = "intent_param_host";
    public static final String EXTRA_PARAM_SERVICE_ID = "intent_param_service_id";

    /**
     * Keys of the success map. Either value may be null, because success needs only one of the two
     * to be non-empty.
     */
    public static final String APPLE_AUTH_CODE = "xdg_apple_code";
    public static final String APPLE_AUTH_TOKEN = "xdg_apple_token";

    private WebView webview;
    private ImageButton backButton;
    private ImageButton closeButton;

    /**
     * These start as empty strings, so a null intent leaves them empty and initArguments treats
     * them as absent.
     */
    private String host = "";
    private String serviceId = "";

    /**
     * Returns null when the URL has no such parameter; for "…/apple/web/token?code=abc" and the
     * name "token", the result is null.
     */
    private String extractUriParamsByName(String url, String name) {
        return Uri.parse(url).getQueryParameter(name);
    }

    private void initArguments() {
        Intent intent = this.getIntent();
        if (intent != null) {
            host = intent.getStringExtra(EXTRA_PARAM_HOST);
            serviceId = intent.getStringExtra(EXTRA_PARAM_SERVICE_ID);
        }

        // A null intent, an absent extra (null) or an empty string all fail. finish here only
        // marks the activity as finishing, so onCreate checks isFinishing before it loads
        // anything.
        if (host == null || serviceId == null || host.length() == 0 || serviceId.length() == 0) {
            SimpleLocalBroadcastManager.getBroadCastManager("apple")
                    .sendBroadcast(APPLE_AUTH_FAIL, new HashMap<String, Object>());
            this.finish();
        }
    }

    private void initViews() {
        webview = (WebView) this.findViewById(R.id.xd_tl_web);
        backButton = (ImageButton) this.findViewById(R.id.xd_tl_web_back);
        closeButton = (ImageButton) this.findViewById(R.id.xd_tl_web_close);

        webview.getSettings().setJavaScriptEnabled(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back through the WebView history first; cancel is reported only when there
                // is no earlier page.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    SimpleLocalBroadcastManager.getBroadCastManager("apple").sendBroadcast(APPLE_AUTH_CANCEL, new HashMap<String, Object>());
                    AppleAuthActivity.this.finish();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleLocalBroadcastManager.getBroadCastManager("apple").sendBroadcast(APPLE_AUTH_CANCEL, new HashMap<String, Object>());
                AppleAuthActivity.this.finish();
            }
        });
        webview.getSettings().setSavePassword(false);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pages whose URL lacks this fragment, such as the authorize page itself, are
                // ignored; the flow ends at the first finished page whose URL contains it.
                if (url.contains("apple/web/token")) {
                    // extract uri params
                    String code = extractUriParamsByName(url, "code");
                    String token = extractUriParamsByName(url, "token");

                    // Fails only when both parameters are missing or empty; for "?code=abc" with
                    // no token, the flow still succeeds with a null token.
                    if ((code == null || code.length() == 0) &&
                            (token == null || token.length() == 0)
                    ) {
                        SimpleLocalBroadcastManager.getBroadCastManager("apple").sendBroadcast(APPLE_AUTH_FAIL, new HashMap<String, Object>());
                        AppleAuthActivity.this.finish();
                        return;
                    }
                    // callback
                    HashMap<String, Object> result = new HashMap<>();
                    result.put(APPLE_AUTH_CODE, code);
                    result.put(APPLE_AUTH_TOKEN, token);
                    SimpleLocalBroadcastManager.getBroadCastManager("apple").sendBroadcast(APPLE_AUTH_SUCCESS, result);
                    AppleAuthActivity.this.finish();
                }
            }
        });
    }

    private void loadAuthPage() {
        try {
            String redirectUri = URLEncoder.encode(host + "/api/login/v1/apple/web/callback", "utf-8");
            String responseType = URLEncoder.encode("code id_token", "utf-8");
            String responseMode = "form_post";
            String scope = URLEncoder.encode("name email", "utf-8");
            String clientId = URLEncoder.encode(serviceId, "utf-8");

            String url =
                    "https://appleid.apple.com/auth/authorize?client_id=" + clientId
                            + "&redirect_uri=" + redirectUri
                            + "&response_type=" + responseType
                            + "&response_mode=" + responseMode
                            + "&scope=" + scope;

            webview.loadUrl(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the on-screen back button, the system back key cancels at once, without stepping back
     * through the WebView history.
     */
    @Override
    public void onBackPressed() {
        SimpleLocalBroadcastManager.getBroadCastManager("apple").sendBroadcast(APPLE_AUTH_CANCEL, new HashMap<String, Object>());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xd_tl_view_authorize);
        initViews();
        initArguments();
        // arguments were missing; failure has already been reported
        if (isFinishing()) {
            return;
        }
        loadAuthPage();
    }

}
