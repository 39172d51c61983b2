/*
 * Loads the player's refund items from the payment component, filters them for display, starts
 * payment for a chosen item, and keeps the list fresh with a polling timer. Fetches run on the io
 * scheduler and report to RepayProductListView on the main thread, while oldUiRefundList holds the
 * rows last shown. Before a payment, cancelPreTask stops every fetch and the timer. Every result
 * path then calls refreshRefundDelay, which leads the view back to startUpdateRepayListTimer.
 * destroy reuses the same cancellation.
 */
package com.xd.intl.payment.ui.repay;

import android.app.Activity;
import android.content.Context;

import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import rx.functions.Action1;

public class RepayProductListPresenter {

    /**
     * Receives every result; it is also the source of the Activity used to start a payment.
     */
    private RepayProductListView view;
    /**
     * Each fetch subscription is added here; all of them are unsubscribed and the list is cleared
     * together in cancelPreTask.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    /**
     * The single polling timer; the start method does nothing while it is subscribed.
     */
    private Subscription timerSubscription;

    /**
     * The rows last passed to updateView; repayProduct rebuilds the list from it after a
     * successful payment.
     */
    private List<RefundDetails> oldUiRefundList = new ArrayList<>();
    /**
     * The last unfiltered list returned by a full fetch or a poll.
     */
    private List<RefundDetails> originRefundList = new ArrayList<>();

    /**
     * A private no-argument constructor, so instances can only be made with a view.
     */
    private RepayProductListPresenter() {
    }

    /**
     * Captured from the current user on each full fetch; stays "" if no user is signed in.
     */
    private String reportUserId = "";

    public String getReportUserId() {
        return reportUserId;
    }

    public RepayProductListPresenter(RepayProductListView view) {
        this.view = view;
    }

    public void fetchRepayList() {
        Subscription subscription = TDSGlobalPaymentComponent.getInstance().fetchRefundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RefundDetailsWrapper>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        view.showLoading(true);
                        view.showRefreshFailView(false);
                    }

                    @Override
                    public void onCompleted() {
                        view.showLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch still arms polling and shows the tap-to-retry view.
                        view.showLoading(false);
                        view.refreshRefundDelay();
                        view.showRefreshFailView(true);
                    }

                    @Override
                    public void onNext(RefundDetailsWrapper refundDetailsWrapper) {

                        if (GlobalUserStore.INSTANCE.getCurrentXDUser() != null) {
                            reportUserId = GlobalUserStore.INSTANCE.getCurrentXDUser().getId();
                        }

                        List<RefundDetails> originResultList = refundDetailsWrapper.refundDetailsList;
                        // "No record" is judged on the raw server list, so a non-empty list whose
                        // rows are all filtered out does not close the dialog.
                        boolean isNoRecord = originResultList.size() == 0;
                        List<RefundDetails> filteredResultList = new ArrayList<>();
                        boolean isPlatformSave = false;
                        RefundDetails platformRefundDetails = null;
                        // Rows with platform 1 are held back and only the last one is kept, placed
                        // at the end; other rows are kept only when supplyStatus is 1. For
                        // example, [A(p0,s1), B(p1), C(p0,s5), D(p1)] becomes [A, D].
                        for (int i = 0; i < originResultList.size(); i++) {
                            RefundDetails refundDetails = originResultList.get(i);
                            if (refundDetails.platform == 1) {
                                isPlatformSave = true;
                                platformRefundDetails = refundDetails;
                            } else {
                                if (1 == refundDetails.supplyStatus) {
                                    filteredResultList.add(refundDetails);
                                }
                            }
                        }
                        if (isPlatformSave) {
                            filteredResultList.add(platformRefundDetails);
                        }
                        // The view is updated before the new state is stored, and polling is armed
                        // afterwards.
                        view.updateView(filteredResultList, isNoRecord);
                        oldUiRefundList = filteredResultList;
                        originRefundList = originResultList;
                        view.refreshRefundDelay();
                    }
                });
        addToSubscription(subscription);
    }

    public void repayProduct(final RefundDetails refundDetails) {
        // Stops polling and pending fetches so a refresh cannot replace the list while the payment
        // is in progress.
        cancelPreTask();
        if (view == null || view.getContext() == null) {
            return;
        }

        // Only tradeNo and productId come from the row; the remaining order fields are fixed
        // values.
        XDGOrderInfo orderInfo = new XDGOrderInfo(refundDetails.tradeNo, refundDetails.productId, "", "", "", 1, 0, "", false);

        // The view's context is cast to Activity to start the payment flow.
        TDSGlobalPaymentComponent.getInstance().startPaymentProcess((Activity) view.getContext(), refundDetails.productId, new XDGPaymentCallback<Object>(orderInfo) {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                // Code 0 is success. The paid row is marked supplyStatus 5, and every row with
                // status 5 is dropped; this changes the shared RefundDetails objects in place.
                // Paying B in [A, B] shows [A].
                if (result.code == 0) {
                    List<RefundDetails> newUiRefundDetailsList = new ArrayList<>();
                    for (RefundDetails refundDetail : oldUiRefundList) {
                        if (refundDetail.tradeNo.equals(refundDetails.tradeNo)) {
                            refundDetail.supplyStatus = 5;
                        }
                        if (5 != refundDetail.supplyStatus) {
                            newUiRefundDetailsList.add(refundDetail);
                        }

                    }
                    view.updateView(newUiRefundDetailsList, false);
                    oldUiRefundList = newUiRefundDetailsList;
                    // Polling was stopped by cancelPreTask, so it is re-armed before the success
                    // toast.
                    view.refreshRefundDelay();
                    view.repaySuccess(refundDetails);
                } else {
                    TDSLogger.i("补款失败:" + result.code + "," + result.debugMessage);
                    // A failure also re-arms polling, then the view maps result.code to a message.
                    view.refreshRefundDelay();
                    view.showErrorView(new Throwable(result.debugMessage), result.code);
                }
            }
        });
    }

    public void startUpdateRepayListTimer() {

        // Prevents a second timer while one is running, since refreshRefundDelay can fire many
        // times.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            return;
        }

        TDSLogger.i("startUpdateRepayListTimer");

        // The first tick comes after 1000 ms, then every 6000 ms (5000 + 1000): at 1 s, 7 s, 13 s
        // and so on.
        timerSubscription = Observable.interval(1000, RepayProductListDialogFragment.REFRESH_REFUNDS_PEROID + 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        updateRepayList();
                    }
                });
    }

    /**
     * Does the same fetch and filtering as fetchRepayList but shows no loading or error view; a
     * failure only re-arms polling.
     */
    private void updateRepayList() {
        Subscription subscription = TDSGlobalPaymentComponent.getInstance().fetchRefundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RefundDetailsWrapper>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.refreshRefundDelay();
                    }

                    @Override
                    public void onNext(RefundDetailsWrapper refundDetailsWrapper) {
                        List<RefundDetails> originResultList = refundDetailsWrapper.refundDetailsList;
                        boolean isNoRecord = originResultList.size() == 0;
                        List<RefundDetails> filteredResultList = new ArrayList<>();
                        boolean isPlatformSave = false;
                        RefundDetails platformRefundDetails = null;
                        for (int i = 0; i < originResultList.size(); i++) {
                            RefundDetails refundDetails = originResultList.get(i);
                            if (refundDetails.platform == 1) {
                                isPlatformSave = true;
                                platformRefundDetails = refundDetails;
                            } else {
                                if (1 == refundDetails.supplyStatus) {
                                    filteredResultList.add(refundDetails);
                                }
                            }

                        }
                        if (isPlatformSave) {
                            filteredResultList.add(platformRefundDetails);
                        }

                        // An empty server list still reaches updateView with isNoRecord true,
                        // which closes the dialog.
                        view.updateView(filteredResultList, isNoRecord);
                        oldUiRefundList = filteredResultList;
                        originRefundList = originResultList;
                        view.refreshRefundDelay();
                    }
                });
        addToSubscription(subscription);
    }

    /**
     * After this the list is empty and the timer is unsubscribed, so startUpdateRepayListTimer
     * will create a new timer.
     */
    private void cancelPreTask() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    /**
     * Called by the view on destroy and after a no-record update.
     */
    public void destroy() {
        cancelPreTask();
    }

    private void addToSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * The contract the dialog fulfils; fetch and poll results are delivered on the main thread.
     */
    public interface RepayProductListView {
        void updateView(List<RefundDetails> repayList, boolean isNoRecord);

        void showLoading(boolean visible);

        void repaySuccess(RefundDetails refundDetail);

        void showErrorView(Throwable e, int code);

        void refreshRefundDelay();

        void showRefreshFailView(boolean visible);

        /**
         * Must return an Activity when a payment starts, because repayProduct casts it.
         */
        Context getContext();
    }
}
