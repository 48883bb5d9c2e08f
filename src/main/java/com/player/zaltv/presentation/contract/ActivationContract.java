/*
 * Contract for the activation screen's view: the presenter calls these methods to show account
 * content, status and error text, a no-internet state, or to close the screen.
 */
package com.player.zaltv.presentation.contract;

import com.player.zaltv.model.io.models.AccountInfo;

public interface ActivationContract {

    interface View {

        void clearError();

        void showContent(AccountInfo accountInfo, boolean loadLock);

        void showMessage(String message);

        void showStatus(String message);

        void showTitle(String message);

        void showError(String errorMessage);

        void showWarning(String errorMessage);

        void showNoInternet();

        void finish();
    }

}
