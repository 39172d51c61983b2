/*
 * Shows the account cancellation web page inside a WebViewDialogFragment and notices, from the
 * visited URLs, whether cancellation finished, so that closing the dialog afterwards logs the user
 * out. initView wires the close button and the web view callbacks (toast dismissal, error view,
 * page title, hiding the back button). When a navigation bar is detected, it keeps the dialog
 * immersive by reapplying fullscreen flags on every system UI visibility change.
 */
package com.xd.intl.account.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.xd.intl.account.XDGAccount;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.common.widget.WebViewDialogFragment;

import java.lang.reflect.Method;

public class AccountCancellationDialogFragment extends WebViewDialogFragment {
    /**
     * Set once a visited URL contains "success" and never reset; the close button reads it.
     */
    private boolean isCancellationSuccess = false;

    /**
     * 检测是否存在NavigationBar
     *
     * @param context Activity or Context
     */
    @SuppressLint("PrivateApi")
    private static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, which leaves the
        // default of false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // The hidden SystemProperties value overrides the resource: "1" means no navigation
            // bar, "0" means one exists, and any other value keeps the resource answer. Any
            // reflection failure is only logged, and the resource answer stands.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            TDSLogger.w("checkDeviceHasNavigationBar error: " + e.getMessage());
        }
        return hasNavigationBar;
    }

    public static AccountCancellationDialogFragment newInstance(String url) {
        // The bundle is attached first and filled afterwards; this works because the fragment
        // keeps the same Bundle instance. The URL is stored only when it is non-empty.
        Bundle arguments = new Bundle();
        AccountCancellationDialogFragment fragment = new AccountCancellationDialogFragment();

        fragment.setArguments(arguments);

        if (!TextUtils.isEmpty(url)) {
            arguments.putString("argument_url", url);
        }

        return fragment;
    }

    private void setupSystemUIListener() {
        // 若无虚拟导航栏，不处理。
        if (!checkDeviceHasNavigationBar(getActivity())) {
            return;
        }
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        final View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        // Reapplying the flags on each change hides the navigation bar again whenever a user
        // gesture brings it back.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });
    }


    @Override
    protected void initView() {
        super.initView();
        // Remote web debugging is enabled only outside the release environment.
        if (!EnvHelper.isReleaseEnv()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout happens only when a success URL was seen; otherwise closing just
                // dismisses.
                if (isCancellationSuccess) {
                    XDGAccount.logout();
                }
                // dismissAllowingStateLoss lets the dialog close even after the host's state has
                // been saved.
                AccountCancellationDialogFragment.this.dismissAllowingStateLoss();
            }
        });

        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void showErrorView() {
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Only hides the back button; returning false lets the WebView load the URL
                // itself. The success flag is set in doUpdateVisitedHistory.
                if (url.contains("success")) {
                    webBackImageView.setVisibility(View.INVISIBLE);
                }
                return false;
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {
                // Marking success here ties the flag to the URL entering history, so a success
                // page reached without an override callback still counts.
                if (url.contains("success")) {
                    isCancellationSuccess = true;
                    webBackImageView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(String title) {
                webTitleTextView.setText(title);
            }
        });

        // Runs after the views are wired; if no dialog or window exists yet, it returns silently
        // without a listener.
        setupSystemUIListener();
    }
}
