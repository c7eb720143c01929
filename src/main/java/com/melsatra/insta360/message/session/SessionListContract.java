package com.melsatra.insta360.message.session;

import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * The session list screen and the presenter that feeds it.
 */
public interface SessionListContract {

    interface View {
        /**
         * index is a position in the list last passed to refreshMessage.
         */
        void refreshViewHolderByIndex(int index);

        /**
         * The whole list, newest conversation first.
         */
        void refreshMessage(List<RecentContact> items);

        void showStatusView(String status);

        void hideStatusView();

        /**
         * The account was signed in elsewhere.
         */
        void kickOut(StatusCode code);
    }

    interface Presenter {
        /**
         * The view only changes once IM reports the deletion, not during this call.
         */
        void deleteSession(String contactId);

        /**
         * Stops following IM; call when the view goes.
         */
        void release();
    }
}
