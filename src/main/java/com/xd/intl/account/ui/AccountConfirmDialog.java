/*
 * Confirmation alert that runs the positive action only after the user types an expected string.
 * newInstance stores the title, content, button labels and expected text in the arguments and
 * keeps the callback in a field. getContentView inflates the input layout and wires the clear icon
 * and a text watcher. leftEvent and rightEvent supply the two buttons. The positive button
 * compares the input with the expected text exactly: on a match it calls onRightClick and
 * dismisses, otherwise it shows the error text and an error background and stays open.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xd.intl.account.base.AccountConstants;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;

import androidx.appcompat.content.res.AppCompatResources;

public class AccountConfirmDialog extends AbstractAlertDialog {
    public static final String TAG = AccountConfirmDialog.class.getSimpleName();

    /**
     * Held only in this field, not in the arguments, so an instance recreated through the default
     * constructor has a null callback, and both buttons then skip it.
     */
    private AlertClickCallback mCallback;
    private EditText mEtInput;
    private TextView mTvError;
    private RelativeLayout mEtLayout;
    private ImageView mIvClear;

    private static final String CONFIRM_TITLE = "CONFIRM_TITLE";
    private static final String CONFIRM_CONTENT = "CONFIRM_CONTENT";
    private static final String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";
    private static final String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";
    private static final String CONFIRM = "CONFIRM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No frame, with the Material alert dialog theme.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }

    public static AccountConfirmDialog newInstance(
            String title,
            String content,
            String negative,
            String positive,
            String confirm,
            AlertClickCallback callback
    ){

        AccountConfirmDialog confirmDialog = new AccountConfirmDialog();
        confirmDialog.mCallback = callback;

        Bundle arguments = new Bundle();
        arguments.putString(CONFIRM_TITLE, title);
        arguments.putString(CONFIRM_CONTENT, content);
        arguments.putString(CONFIRM_NEGATIVE, negative);
        arguments.putString(CONFIRM_POSITIVE, positive);
        arguments.putString(CONFIRM, confirm);

        confirmDialog.setArguments(arguments);

        return confirmDialog;
    }

    @Override
    public View getContentView() {

        Activity activity = getActivity();
        // Returns no view when the activity is gone; missing arguments also dismiss the dialog.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        Bundle arguments = getArguments();
        if (arguments == null) {
            dismiss();
            return null;
        }
        View view = LayoutInflater.from(activity)
                .inflate(Res.getLayoutId(activity, "tds_alert_confirm_content"), null, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The content height is fixed by converting ALERT_DIALOG_CONTENT_HEIGHT from dp to pixels.
        params.height = Res.dip2px(activity, AccountConstants.ALERT_DIALOG_CONTENT_HEIGHT);
        view.setLayoutParams(params);

        TextView tvTitle = view.findViewById(Res.getViewId(activity, "tv_alert_confirm_title"));
        TextView tvContent = view.findViewById(Res.getViewId(activity, "tv_alert_confirm_content"));

        String title = arguments.getString(CONFIRM_TITLE);
        String content = arguments.getString(CONFIRM_CONTENT);
        tvTitle.setText(title);
        tvContent.setText(content);

        mEtInput = view.findViewById(Res.getViewId(activity, "et_alert_confirm"));
        mIvClear = view.findViewById(Res.getViewId(activity, "iv_input_clear"));
        // The listener uses mTvError and mEtLayout, which are assigned further down; this works
        // because a click can only happen after getContentView has returned.
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also resets the error state to the normal background.
                mEtInput.setText(null);
                mTvError.setVisibility(View.INVISIBLE);
                mEtLayout.setBackground(AppCompatResources
                        .getDrawable(activity, Res.getDrawable(activity, "tds_alert_negative_bg")));
            }
        });
        mTvError = view.findViewById(Res.getViewId(activity, "tv_alert_input_error"));
        mTvError.setText(Res.getStringValue(activity, "tds_input_error"));
        mEtLayout = view.findViewById(Res.getViewId(activity, "rl_input_layout"));

        // 输入监听
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the field has text, so emptying the field by
                // typing hides it again.
                mIvClear.setVisibility(
                        mEtInput.getText().toString().length() > 0 ? View.VISIBLE : View.GONE
                );
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public int[] getLayoutParams() {
        // Width and height stay 0 when the activity is not alive.
        int[] widthAndHeight = new int[2];
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return widthAndHeight;
        }
        widthAndHeight[0] = Res.dip2px(activity, AccountConstants.ALERT_DIALOG_WIDTH);
        widthAndHeight[1] = Res.dip2px(activity, AccountConstants.ALERT_DIALOG_HEIGHT);
        return widthAndHeight;
    }

    @Override
    public Event leftEvent() {
        // Assumes the arguments exist, since newInstance always sets them.
        return new Event(getArguments().getString(CONFIRM_NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
                // Dismisses whether or not a callback is present.
                dismiss();
            }
        });
    }

    @Override
    public Event rightEvent() {
        return new Event(getArguments().getString(CONFIRM_POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (ActivityUtils.isActivityNotAlive(activity)) {
                    return;
                }
                String input = mEtInput.getText().toString();
                String confirm = getArguments().getString(CONFIRM);
                // Exact, case-sensitive match: with confirm "DELETE", typing "delete" shows the
                // error. A null expected text never matches.
                if (input.equals(confirm)) {
                    if (mCallback != null) {
                        mCallback.onRightClick();
                    }

                    // 如果输入正确的话，恢复颜色
                    mTvError.setVisibility(View.INVISIBLE);
                    // The normal background is restored before dismissing, matching what the clear
                    // icon does.
                    mEtLayout.setBackground(AppCompatResources
                            .getDrawable(activity, Res.getDrawable(activity, "tds_alert_negative_bg")));

                    dismiss();
                } else {
                    // The dialog stays open on a mismatch so the user can correct the input.
                    mTvError.setVisibility(View.VISIBLE);
                    mEtLayout.setBackground(AppCompatResources
                            .getDrawable(activity, Res.getDrawable(activity, "tds_alert_input_error")));
                }
            }
        });
    }
}
