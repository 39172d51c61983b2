/*
 * Builds a two-button alert dialog in code. onCreate sets a frameless alert theme. onCreateView
 * stacks the subclass's content view above a row of two equal-width buttons built from leftEvent
 * and rightEvent. onStart then resizes the window from getLayoutParams. Subclasses supply all five
 * abstract methods.
 */
package com.xd.intl.common.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.intl.common.utils.Res;

/**
 * An alert: the subclass's content view above a row of two buttons (left and right events),
 * sized by getLayoutParams().
 */
public abstract class AbstractAlertDialog extends SafeDialogFragment {

    public abstract View getContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }

    /** {width, height} in pixels; 0 keeps the default. */
    public abstract int[] getLayoutParams();

    public abstract Event leftEvent();

    public abstract Event rightEvent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = getContentView();
        // With no content view, nothing is inflated and neither button is built.
        if (content == null) {
            return null;
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.tds_dialog_bg);
        root.addView(content);
        LinearLayout buttons = new LinearLayout(getActivity());
        // 12 dp in pixels. It sets the row's side and bottom padding and the gap before the right
        // button.
        int margin = Res.dip2px(getActivity(), 12);
        buttons.setPadding(margin, 0, margin, margin);
        buttons.addView(button(leftEvent(), R.drawable.tds_alert_negative_bg, Color.DKGRAY, 0));
        // The right button takes the accent color as its background and a start margin, so the 12
        // dp gap sits only between the two buttons.
        buttons.addView(button(rightEvent(), R.color.tds_accent, Color.WHITE, margin));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Res.dip2px(getActivity(), 56)));
        return root;
    }

    private TextView button(Event event, int background, int textColor, int marginStart) {
        TextView button = new TextView(getActivity());
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(background);
        button.setTextColor(textColor);
        button.setText(event.text);
        button.setOnClickListener(event.listener);
        // Width 0 with weight 1 makes the two buttons share the row's width equally after the
        // margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.setMarginStart(marginStart);
        button.setLayoutParams(params);
        return button;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        int[] size = getLayoutParams();
        // Both sizes must be above 0; if either is 0, the window keeps its theme size.
        // getLayoutParams must return at least two entries, or this indexing throws.
        if (window != null && size[0] > 0 && size[1] > 0) {
            window.setLayout(size[0], size[1]);
        }
    }

    /** A button's text and click action. */
    public static class Event {
        public final String text;
        public final View.OnClickListener listener;

        public Event(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    public interface AlertClickCallback {
        void onLeftClick();

        void onRightClick();
    }
}
