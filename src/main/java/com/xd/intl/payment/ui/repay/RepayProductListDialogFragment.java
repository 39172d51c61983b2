/*
 * Shows a non-cancellable dialog listing the player's outstanding refund items, lets the player
 * pay one, and closes once the server reports nothing left. onCreate creates the presenter.
 * onViewCreated binds the views, reads the region argument, builds the customer-service link and
 * the list, and only then asks the presenter for the first fetch. Rows publish clicks into
 * eventsSubject, which forwards them to presenter.repayProduct. The presenter answers through the
 * RepayProductListView methods. Each refreshRefundDelay call pushes into refreshRefundListSubject,
 * whose main-thread subscriber starts the presenter's polling timer.
 */
package com.xd.intl.payment.ui.repay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.xd.intl.common.R;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.model.Action;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.SafeDialogFragment;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.payment.adapter.RefundListAdapter;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.models.RefreshRefundListAction;
import com.xd.intl.payment.models.RepayAction;

import java.io.Serializable;
import java.util.List;
import rx.subjects.PublishSubject;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Acts as the view half of the presenter pair; all list, loading and error state shown here is
 * driven by the presenter's callbacks.
 */
public class RepayProductListDialogFragment extends SafeDialogFragment
        implements RepayProductListPresenter.RepayProductListView {

    public static final String TAG = RepayProductListDialogFragment.class.getSimpleName();

    /**
     * The presenter polls every REFRESH_REFUNDS_PEROID + 1000 ms, i.e. every 6000 ms after a first
     * tick at 1000 ms.
     */
    public static final int REFRESH_REFUNDS_PEROID = 5 * 1000;

    /**
     * Written by newInstance and read by initArguments; a missing key leaves region as "".
     */
    public static final String ARGUMENT_REGION = "argument_region";

    public static final String ARGUMENT_SHOW_CUSTOMER_SERVICE = "argument_show_customer_service";

    public static final String ARGS_REPORT_INFO = "report_info";

    private TextView titleTextView;

    private TextView subTitleTextView;

    private TextView customServiceTextView;

    private RecyclerView refundListrecyclerView;

    private LinearLayout netErrorView;

    private TextView netErrorTextView;

    private RefundListAdapter refundListAdapter;

    private RepayProductListPresenter presenter;

    private RepayCompleteCallback repayCompleteCallback;

    /**
     * Each emission asks the presenter to start polling; it is completed in onDestroy.
     */
    private PublishSubject<RefreshRefundListAction> refreshRefundListSubject = PublishSubject.create();

    private String region = "";

    /**
     * Handed to the adapter in initView, so row actions arrive here as RepayAction events.
     */
    private final PublishSubject<RepayAction> eventsSubject = PublishSubject.create();

    /**
     * -1 means the link has never been accepted; together with the 200 ms gap in the click handler
     * it drops rapid repeat taps.
     */
    private long lastClickTime = -1L;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tds_view_repay_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // bindView must run first because initView writes to the bound fields.
        bindView(view);
        initArguments();
        initView();
        // The fetch comes last because its callbacks use refundListAdapter and netErrorView, which
        // exist only after bindView and initView.
        presenter.fetchRepayList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onViewCreated, so it already exists when onViewCreated
        // fetches and when onDestroy calls destroy.
        presenter = new RepayProductListPresenter(this);
    }

    private void bindView(View view) {
        titleTextView = view.findViewById(R.id.titleTextView);
        subTitleTextView = view.findViewById(R.id.subTitleTextView);
        customServiceTextView = view.findViewById(R.id.customServiceTextView);
        refundListrecyclerView = view.findViewById(R.id.refundListRecyclerView);
        netErrorView = view.findViewById(R.id.netErrorView);
        netErrorTextView = view.findViewById(R.id.netErrorTextView);
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry runs a full fetch, whose onStart shows loading again and hides this
                // error view.
                presenter.fetchRepayList();
            }
        });
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.region = bundle.getString(ARGUMENT_REGION, "");
        }
    }

    private void initView() {
        Activity activity = getActivity();
        // If the host activity is gone, none of the views, the adapter or the subscriptions below
        // are set up.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        titleTextView.setText(Res.getStringValue(activity, "tds_refund_login_restrict_title"));
        subTitleTextView.setText(Res.getStringValue(activity, "tds_refund_login_restrict_sub_title"));
        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        String customServiceTip = Res.getStringValue(activity, "tds_refund_custom_service_tip");
        String contactCustomService = Res.getStringValue(activity, "tds_refund_contact_custom_service");
        String customServiceTipTail = Res.getStringValue(activity, "tds_refund_custom_service_tip_tail");
        //Spannable 前
        SpannableString ssb1 = new SpannableString(customServiceTip);
        // The whole lead-in text is grey; only the following link part gets its own styling.
        ssb1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ssb1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString ssb2;
        //Spannable 后

        ssb2 = null;
        // The tail is optional; an empty string leaves ssb2 null, so nothing follows the link.
        if (!TextUtils.isEmpty(customServiceTipTail)) {
            ssb2 = new SpannableString(customServiceTipTail);
        }

        // INVISIBLE keeps the text's space in the layout, and the click handler checks this same
        // visibility, so the link does nothing when no report URL is configured.
        if (TextUtils.isEmpty(XDConfigManager.getInstance().getXdConfig().reportUrl)) {
            customServiceTextView.setVisibility(View.INVISIBLE);
        }
        SpannableStringBuilder style2 = new SpannableStringBuilder(contactCustomService);
        style2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (customServiceTextView.getVisibility() != View.INVISIBLE) {
                    // Accepts the first tap, or a tap more than 200 ms after the last accepted
                    // one: accepted at t=1000, a tap at t=1150 is dropped (150 ≤ 200), and a tap
                    // at t=1250 is accepted (250 > 200).
                    if (lastClickTime == -1 || System.currentTimeMillis() - lastClickTime > 200) {
                        XDGSDK.report("", "", "");
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Super is not called, so the span's default link colour and underline are not
                // applied; the link is drawn plain black.
                ds.setColor(Color.BLACK);
            }
        }, 0, style2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // append returns the same builder each time, so customServiceTipText ends up as that
        // builder: grey prefix, then the link, then the tail if there is one.
        CharSequence customServiceTipText = stringBuilder.append(ssb1).append(style2);
        if (ssb2 != null) {
            customServiceTipText = stringBuilder.append(customServiceTipTail);
        }
        // A transparent highlight stops the tapped link from flashing a background, and the
        // LinkMovementMethod set next is what lets the ClickableSpan receive taps.
        customServiceTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        //ավելացնում ենք link մեթոդ
        customServiceTextView.setMovementMethod(LinkMovementMethod.getInstance());
        customServiceTextView.setText(customServiceTipText);


        refundListAdapter = new RefundListAdapter();
        // The adapter emits row actions into eventsSubject; listenToAdapterEvent consumes them.
        refundListAdapter.bindSubject(eventsSubject);

        // Predictive item animations are turned off for this list's layout manager.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        refundListrecyclerView.setLayoutManager(layoutManager);
        refundListrecyclerView.setAdapter(refundListAdapter);
        // Change animations are disabled so an item update redraws in place instead of
        // cross-fading.
        if (refundListrecyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) refundListrecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        listenToAdapterEvent();
        listenToRefreshReFundListEvent();
    }

    private void listenToAdapterEvent() {
        // Only RepayAction events start a payment; other Action types are ignored. The empty error
        // handler keeps RxJava from raising OnErrorNotImplementedException.
        eventsSubject.subscribe(new Action1<Action>() {
            @Override
            public void call(Action action) {
                if (action instanceof RepayAction) {
                    RepayAction repayAction = (RepayAction) action;
                    presenter.repayProduct(repayAction.refundDetails);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    private void listenToRefreshReFundListEvent() {
        // Delivery happens on the main thread, and repeated emissions are harmless because
        // startUpdateRepayListTimer returns early while a timer is still running.
        refreshRefundListSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RefreshRefundListAction>() {
            @Override
            public void call(RefreshRefundListAction refreshRefundListAction) {
                presenter.startUpdateRepayListTimer();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // If the stream fails while no rows are shown, the loading indicator is left up.
                showLoading(refundListAdapter.getItemCount() == 0);
            }
        });
    }

    /**
     * The region travels in the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static RepayProductListDialogFragment newInstance(String region) {
        RepayProductListDialogFragment fragmentInstance = new RepayProductListDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_REGION, region);
        fragmentInstance.setArguments(arguments);
        return fragmentInstance;
    }

    /**
     * Every XDGOrderInfo the caller pushes removes its row through the adapter; errors are
     * swallowed so the subscription does not throw.
     */
    public void bindUpdateRepaySubject(PublishSubject<XDGOrderInfo> updateRepaySubject) {
        updateRepaySubject.subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<XDGOrderInfo>() {
            @Override
            public void call(XDGOrderInfo orderInfo) {
                refundListAdapter.reomveItem(orderInfo);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        Dialog fragmentDialog = getDialog();

        // Window setup is skipped when there is no live activity, dialog or window.
        if (activity == null || activity.isDestroyed() || fragmentDialog == null || fragmentDialog.getWindow() == null) {
            return;
        }

        Window window = fragmentDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = window.getAttributes();
        // 360 dp converted to pixels for the current screen density.
        params.width = Res.dip2px(activity, 360);
        window.setAttributes(params);

        // Outside taps and back presses cannot close the dialog; it closes itself in updateView
        // once the server reports no records.
        fragmentDialog.setCanceledOnTouchOutside(false);
        fragmentDialog.setCancelable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending fetches and the polling timer so no callback reaches this fragment after
        // it is destroyed.
        presenter.destroy();
        // Completing the subject ends its subscriber, so later refreshRefundDelay calls start no
        // timer.
        refreshRefundListSubject.onCompleted();
        // The loading toast is shown with an effectively unlimited duration, so it must be
        // dismissed explicitly here.
        TDSToastManager.instance().dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        TDSLogger.i("RepayProductListDialogFragment dismiss");
    }

    public void setRepayCompleteCallback(RepayCompleteCallback callback) {
        this.repayCompleteCallback = callback;
    }

    @Override
    public void refreshRefundDelay() {
        // The presenter calls this after every fetch and payment result to make sure polling is
        // running.
        refreshRefundListSubject.onNext(new RefreshRefundListAction());
    }

    @Override
    public void updateView(List<RefundDetails> repayList, boolean isNoRecord) {

        // isNoRecord reflects the unfiltered server list. The callback is fired once and then
        // cleared so it cannot fire again, and the presenter is stopped after the dismiss.
        if (isNoRecord) {
            TDSLogger.i("updateView: no refund");
            if (repayCompleteCallback != null) {
                repayCompleteCallback.onComplete();
            }
            repayCompleteCallback = null;
            dismiss();
            presenter.destroy();
            return;
        }
        refundListAdapter.updateRefundDetailsList(repayList);
        // Loading stays visible while the filtered list is empty; for example, the server returned
        // rows but none had supplyStatus 1 or platform 1.
        showLoading(refundListAdapter.getItemCount() == 0);
    }

    @Override
    public void showLoading(boolean isLoading) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        if (isLoading) {
            // Integer.MAX_VALUE keeps the loading toast up until a later showLoading(false) or the
            // dismiss in onDestroy.
            TDSToastManager.instance().showLoading(activity, Integer.MAX_VALUE);
        } else {
            TDSToastManager.instance().dismiss();
        }
    }

    @Override
    public void showRefreshFailView(boolean visible) {
        // GONE removes the error view from the layout rather than only hiding it.
        netErrorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Implemented by callers to learn when no refund records remain.
     */
    public interface RepayCompleteCallback extends Serializable {
        void onComplete();
    }

    @Override
    public void repaySuccess(RefundDetails refundDetail) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        TDSToastManager.instance().showShortMessage(activity, Res.getStringValue(activity, "tds_refund_success"));
    }

    @Override
    public void showErrorView(Throwable e, int code) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        String errorMessage = Res.getStringValue(activity, "tds_refund_fail");
        // Codes are matched one by one; any code not listed keeps the generic "tds_refund_fail"
        // text, as does -1.
        if (code == -1) {
            errorMessage = Res.getStringValue(activity, "tds_refund_fail");
        } else if (code == -2) {
            errorMessage = Res.getStringValue(activity, "tds_refund_net_fail");
        } else if (code == -3) {
            errorMessage = Res.getStringValue(activity, "tds_network_error_safe_retry");
        } else if (code == 1) {
            errorMessage = Res.getStringValue(activity, "tds_refund_cancel");
        } else if (code == 2) {
            errorMessage = Res.getStringValue(activity, "tds_purchase_processing");
        } else if (code == -4) {
            errorMessage = Res.getStringValue(activity, "tds_payment_fatal_error");
        }
        TDSToastManager.instance().showShortMessage(activity, errorMessage);
        // A failure while the list is empty puts the loading indicator back up.
        if (refundListAdapter.getItemCount() == 0) {
            showLoading(true);
        }
    }
}
