/*
 * Renders the user centre and forwards every tap to its own AccountSafePresenterImpl, which is
 * created, attached and loaded in onCreateView. Unbinding can take three dialogs:
 * showUnBindAccountDialog refuses or asks, the presenter's first unBind pass calls
 * showConfirmUnBindAccountDialog, and that asks again only for the signed-in provider. Deleting
 * the account takes two steps: a plain dialog, then an AccountConfirmDialog that expects
 * DELETE_CONFIRM typed. Each bind button carries its AccountBindBean as its tag so
 * updateBindAccountStatus can find and relabel it.
 */
package com.xd.intl.account.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.bean.AccountBindBean;
import com.xd.intl.account.impl.AccountSafePresenterImpl;
import com.xd.intl.common.widget.AbstractAlertDialog;
import com.xd.intl.common.widget.TDSToastManager;

import java.util.List;

/**
 * The user centre, built in code: the account line, one bind / unbind button per provider and a
 * delete-account button.
 */
public class UserCenterDialogFragment extends DialogFragment implements AccountContract.AccountSafeView {
    public static final String TAG = UserCenterDialogFragment.class.getSimpleName();
    /**
     * What the user types to confirm the deletion.
     */
    static final String DELETE_CONFIRM = "DELETE";

    /**
     * A new presenter is made on each onCreateView and detached in onDestroyView.
     */
    private AccountSafePresenterImpl mPresenter;
    private TextView mAccountView;
    private LinearLayout mBindList;

    public static UserCenterDialogFragment newInstance() {
        return new UserCenterDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mAccountView = new TextView(getActivity());
        mBindList = new LinearLayout(getActivity());
        mBindList.setOrientation(LinearLayout.VERTICAL);
        Button delete = new Button(getActivity());
        delete.setText("Delete account");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAccountDialog();
            }
        });
        root.addView(mAccountView);
        root.addView(mBindList);
        root.addView(delete);

        mPresenter = new AccountSafePresenterImpl(getActivity());
        mPresenter.attachView(this);
        // load answers through showCurrentAccountInfo and showBindAccount, or through returnSignIn
        // when no user is signed in.
        mPresenter.load();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Detaching makes later presenter callbacks see a null view instead of this closed dialog.
        mPresenter.unAttachView();
        super.onDestroyView();
    }

    @Override
    public void showCurrentAccountInfo(String uid, String gameAccountID, boolean isGuest) {
        mAccountView.setText("UID: " + uid + (isGuest ? " (guest)" : ""));
    }

    @Override
    public void showBindAccount(List<AccountBindBean> bindAccounts) {
        // Earlier buttons are removed so that loading again does not add duplicates.
        mBindList.removeAllViews();
        for (final AccountBindBean bean : bindAccounts) {
            Button button = new Button(getActivity());
            // The tag is the bean itself. AccountBindBean does not override equals, so
            // findViewWithTag matches by identity, which works because the presenter passes back
            // the same objects.
            button.setTag(bean);
            button.setText(bindText(bean));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.handlerBindAccount(bean);
                }
            });
            mBindList.addView(button);
        }
    }

    private String bindText(AccountBindBean bean) {
        // The label names what a tap does: a bound provider offers unbind, an unbound one offers
        // bind.
        return bean.entryType.getName() + (bean.bound ? ": unbind" : ": bind");
    }

    @Override
    public void showConfirmUnBindAccountDialog(final AccountBindBean bean, boolean showConfirmPopup) {
        // This is not the provider the user signed in with, so no second dialog is shown and the
        // unbind goes straight to the server.
        if (!showConfirmPopup) {
            mPresenter.unBind(bean, true);
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage("Unbinding " + bean.entryType.getName() + " signs you out. Continue?")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user accepted being signed out, so the presenter's second pass makes
                        // the server call.
                        mPresenter.unBind(bean, true);
                    }
                }).show();
    }

    @Override
    public void showUnBindAccountDialog(final AccountBindBean bean, boolean canUnBind) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // This is the account's only way in, so the dialog offers just OK and nothing is unbound.
        if (!canUnBind) {
            builder.setMessage(bean.entryType.getName() + " is the only sign-in of this account and cannot be unbound.")
                    .setPositiveButton(android.R.string.ok, null).show();
            return;
        }
        builder.setMessage("Unbind " + bean.entryType.getName() + "?")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // confirmed false runs the presenter's first pass, which comes back
                        // through showConfirmUnBindAccountDialog.
                        mPresenter.unBind(bean, false);
                    }
                }).show();
    }

    @Override
    public void showDeleteAccountDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage("Deleting the account removes it and all its game data. Continue?")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showConfirmDeleteDialog();
                    }
                }).show();
    }

    @Override
    public void showConfirmDeleteDialog() {
        // The fifth argument is the text the user must type, DELETE_CONFIRM, before Delete is
        // accepted.
        AccountConfirmDialog.newInstance("Delete account",
                "Type " + DELETE_CONFIRM + " to confirm.",
                "Cancel", "Delete", DELETE_CONFIRM,
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        // The presenter opens the deletion page and closes this dialog through
                        // returnSignIn.
                        mPresenter.deleteAccount();
                    }
                }).show(getFragmentManager(), AccountConfirmDialog.TAG);
    }

    @Override
    public void showToast(String msg) {
        TDSToastManager.instance().showShortMessage(getActivity(), msg);
    }

    @Override
    public void updateBindAccountStatus(AccountBindBean bean) {
        // Matched by identity, so the bean must be one of the objects given to showBindAccount;
        // any other bean finds no button and is ignored.
        Button button = mBindList.findViewWithTag(bean);
        if (button != null) {
            button.setText(bindText(bean));
        }
    }

    @Override
    public void returnSignIn() {
        // This can be called from an asynchronous callback after state is saved, which the
        // allowing-state-loss form tolerates.
        dismissAllowingStateLoss();
    }

    @Override
    public void showError(String msg) {
        // Errors are shown the same way as other messages, as a short toast.
        showToast(msg);
    }
}
