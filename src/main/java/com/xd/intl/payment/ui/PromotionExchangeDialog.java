/*
 * Shows an alert dialog whose title, body and two button labels all come from the fragment's
 * argument Bundle, built once by the static factory. The base class obtains the body from
 * getContentView, two sizes from getLayoutParams, and the two buttons from leftEvent and
 * rightEvent. Both buttons follow the same path: notify the optional click callback if one is set,
 * then dismiss the dialog.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;

public class PromotionExchangeDialog extends AbstractAlertDialog {

    public static final String TAG = PromotionExchangeDialog.class.getSimpleName();
    private static final String CONFIRM_TITLE = "CONFIRM_TITLE";
    private static final String CONFIRM = "CONFIRM";
    private static final String CONFIRM_CONTENT = "CONFIRM_CONTENT";
    private static final String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";
    private static final String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";

    /**
     * Optional listener given to the factory; a null value only means the buttons dismiss without
     * notifying anyone.
     */
    private AlertClickCallback mCallback;

    /**
     * All texts go into the argument Bundle under the constant keys, and the callback goes into a
     * field.
     */
    public static PromotionExchangeDialog newInstance(String title, String content, String negativeText, String positiveText, String confirm, AlertClickCallback listener) {
        PromotionExchangeDialog dialog = new PromotionExchangeDialog();
        dialog.mCallback = listener;
        Bundle args = new Bundle();
        args.putString(CONFIRM_TITLE, title);
        args.putString(CONFIRM_CONTENT, content);
        args.putString(CONFIRM_NEGATIVE, negativeText);
        args.putString(CONFIRM_POSITIVE, positiveText);
        args.putString(CONFIRM, confirm);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        // With no live activity there is nothing to inflate against, so no content view is
        // returned.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        Bundle bundle = getArguments();
        // Arguments are the only source of the texts, so without them the dialog closes itself
        // instead of showing empty labels.
        if (bundle == null) {
            dismiss();
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(Res.getLayoutId(activity, "tds_promotion_exchange_content"), null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The content height is fixed at 132 dp, whatever the length of the text.
        layoutParams.height = Res.dip2px(activity, 132);
        view.setLayoutParams(layoutParams);

        TextView alertTitle = (TextView) view.findViewById(Res.getViewId(activity, "tv_alert_confirm_title"));
        alertTitle.setText(bundle.getString(CONFIRM_TITLE));
        TextView alertContent = (TextView) view.findViewById(Res.getViewId(activity, "tv_alert_confirm_content"));
        alertContent.setText(bundle.getString(CONFIRM_CONTENT));
        return view;
    }

    @Override
    public int[] getLayoutParams() {
        Activity activity = getActivity();
        // A two-element array that stays {0, 0} when the activity is gone.
        int[] params = new int[2];
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return params;
        }
        // Holds 300 dp and 200 dp, each converted to pixels for the current display density.
        params[0] = Res.dip2px(activity, 300);
        params[1] = Res.dip2px(activity, 200);
        return params;
    }

    @Override
    public Event leftEvent() {
        Bundle bundle = getArguments();
        return new Event(bundle.getString(CONFIRM_NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies the callback before dismissing, so the listener runs while the dialog
                // is still attached.
                if (null != mCallback) {
                    mCallback.onLeftClick();
                }
                dismiss();
            }
        });
    }

    @Override
    public Event rightEvent() {
        Bundle bundle = getArguments();
        return new Event(bundle.getString(CONFIRM_POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the left button: the callback first, then dismiss.
                if (null != mCallback) {
                    mCallback.onRightClick();
                }
                dismiss();
            }
        });
    }
}
