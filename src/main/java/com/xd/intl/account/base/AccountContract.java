package com.xd.intl.account.base;

import com.xd.intl.account.bean.AccountBindBean;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;

import java.util.List;

/**
 * Groups the view and presenter interfaces for two screens, sign-in and account safety, as
 * model-view-presenter pairs. Each presenter gets its view through attachView and drops it through
 * unAttachView. Between those calls it drives the view to show entry lists, bind states, dialogs,
 * toasts and errors. A presenter should call its view only while it is attached.
 */
public interface AccountContract {

  interface AccountSignInView {
    void showSignIn(List<LoginEntryType> loginEntryTypes);

    void showDistributionLogo();

    void showToast(String msg);

    void dismissSignIn();
  }

  interface AccountSignInPresenter {
    void attachView(AccountSignInView signInView);

    void unAttachView();

    void filterLoginEntries(LoginEntriesConfig config);

    void login(LoginEntryType loginEntryType);

    void resetLoginStatus();
  }

  /**
   * Receives the current account identity, the list of bound accounts and each step of the unbind
   * and delete-account dialogs.
   */
  interface AccountSafeView {
    void showCurrentAccountInfo(String uid, String gameAccountID, boolean isGuest);

    void showBindAccount(List<AccountBindBean> bindAccounts);

    void showConfirmUnBindAccountDialog(
        AccountBindBean bindAccountListBean,
        boolean showConfirmPopup);

    void showUnBindAccountDialog(AccountBindBean bindAccountListBean, boolean canUnBind);

    void showDeleteAccountDialog();

    void showConfirmDeleteDialog();

    void showToast(String msg);

    void updateBindAccountStatus(AccountBindBean bindAccountListBean);

    void returnSignIn();

    void showError(String msg);
  }

  interface AccountSafePresenter {
    void load();

    void attachView(AccountSafeView safeView);

    void unAttachView();

    void handlerBindAccount(AccountBindBean bindAccountListBean);

    void deleteAccount();
  }
}
