/*
 * Shows the sign-in dialog for one AccountSignInPresenter. onCreateView attaches the dialog as the
 * presenter's view, adds the app label, and asks the presenter to filter the configured entries.
 * The presenter answers through showSignIn, which adds one button per entry; each button calls
 * presenter.login, and dismissSignIn closes the dialog. onDestroyView detaches the view so late
 * results do not reach a gone dialog.
 */
package com.xd.intl.account.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.common.widget.TDSToastManager;

import java.util.List;

/**
 * The sign-in screen, built in code: the game's name over one button per configured entry. It
 * stays until a sign-in succeeds.
 */
public class SignInDialogFragment extends DialogFragment implements AccountContract.AccountSignInView {
    public static final String TAG = SignInDialogFragment.class.getSimpleName();

    private AccountContract.AccountSignInPresenter mPresenter;
    private LoginEntriesConfig mConfig;
    private LinearLayout mContainer;

    public static SignInDialogFragment newInstance(AccountContract.AccountSignInPresenter presenter, LoginEntriesConfig config) {
        SignInDialogFragment fragment = new SignInDialogFragment();
        fragment.mPresenter = presenter;
        fragment.mConfig = config;
        // Back presses and outside taps do not close it, leaving dismissSignIn and the
        // rebuilt-copy case below as the ways out.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = new LinearLayout(getActivity());
        mContainer.setOrientation(LinearLayout.VERTICAL);
        // Presenter and config live only in this instance; a copy rebuilt by the system closes.
        if (mPresenter == null) {
            dismissAllowingStateLoss();
            return mContainer;
        }
        mPresenter.attachView(this);
        // Added before the entries, so the label sits above the buttons.
        showDistributionLogo();
        // The presenter replies through showSignIn with the entries to display.
        mPresenter.filterLoginEntries(mConfig);
        return mContainer;
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.unAttachView();
        }
        super.onDestroyView();
    }

    @Override
    public void showSignIn(List<LoginEntryType> loginEntryTypes) {
        // Buttons follow the order of the list, so the config's order is the on-screen order.
        for (final LoginEntryType type : loginEntryTypes) {
            Button button = new Button(getActivity());
            button.setText(type.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button captures its own type, so a tap signs in with that provider.
                    mPresenter.login(type);
                }
            });
            mContainer.addView(button);
        }
    }

    @Override
    public void showDistributionLogo() {
        TextView logo = new TextView(getActivity());
        logo.setText(getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()));
        mContainer.addView(logo);
    }

    @Override
    public void showToast(String msg) {
        TDSToastManager.instance().showShortMessage(getActivity(), msg);
    }

    @Override
    public void dismissSignIn() {
        // The allowing-state-loss form still closes the dialog when the result arrives after the
        // activity has saved its state.
        dismissAllowingStateLoss();
    }
}
