package com.xd.intl.common.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;

/**
 * Full-screen dialog showing the page at the "argument_url" argument, titled "argument_title"
 * (or by the page), with back, close and a tap-to-retry error view. Subclasses extend initView()
 * to set the web view's delegate.
 */
public class WebViewDialogFragment extends SafeDialogFragment {
    protected TDSWebView containerWebView;
    protected LinearLayout netErrorView;
    protected TextView netErrorTextView;
    protected TextView webTitleTextView;
    protected ImageView webBackImageView;
    protected ImageView webCloseImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.xdgThemeFullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xdg_dialog_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    protected void initView() {
        View rootView = getView();
        containerWebView = rootView.findViewById(R.id.containerWebView);
        netErrorView = rootView.findViewById(R.id.netErrorView);
        netErrorTextView = rootView.findViewById(R.id.netErrorTextView);
        webTitleTextView = rootView.findViewById(R.id.webTitleTextView);
        webBackImageView = rootView.findViewById(R.id.webBackImageView);
        webCloseImageView = rootView.findViewById(R.id.webCloseImageView);

        Bundle arguments = getArguments();
        webTitleTextView.setText(arguments == null ? "" : arguments.getString("argument_title", ""));
        webBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (containerWebView.canGoBack()) {
                    containerWebView.goBack();
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        netErrorTextView.setText(Res.getStringValue(getActivity(), "tds_network_error_retry"));
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorView.setVisibility(View.GONE);
                String url = containerWebView.getUrl();
                loadUrl(TextUtils.isEmpty(url) ? startUrl() : url);
            }
        });
        loadUrl(startUrl());
    }

    private String startUrl() {
        Bundle arguments = getArguments();
        return arguments == null ? "" : arguments.getString("argument_url", "");
    }

    private void loadUrl(String url) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity) || TextUtils.isEmpty(url)) {
            return;
        }
        containerWebView.loadUrl(url);
        TDSToastManager.instance().showLoading(activity);
    }

    @Override
    public void onDestroy() {
        if (containerWebView != null) {
            containerWebView.destroy();
        }
        super.onDestroy();
    }
}
