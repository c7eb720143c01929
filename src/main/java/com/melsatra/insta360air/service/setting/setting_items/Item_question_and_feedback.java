/*
 * Settings row for the FAQ and feedback screen, marked with an update indicator when
 * WebPageManager reports the "question_and_help" page as updated. A tap counts an analytics event,
 * opens QuestionAndHelpActivity, deletes the matching stored update key and posts
 * RefreshRedDotEvent.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.event.RefreshRedDotEvent;
import com.melsatra.insta360air.service.meta.WebPageManager;
import com.melsatra.insta360air.ui.setting.QuestionAndHelpActivity;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;

import org.greenrobot.eventbus.EventBus;

public class Item_question_and_feedback extends SettingItem {

    public Item_question_and_feedback() {
        id = Ids.question_and_feedback;
        type = TYPE_DEFAULT;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.feedback);
    }

    @Override
    public void doAction(SettingFragment fragment) {
        // count
        AirApplication application = Singleton.get(AirApplication.class);
        ARVAnalytics.count(application, AnalyticsEvent.SETTING_PAGE_ENTER_F_A_Q_AND_FEED_BACK_PAGE);

        fragment.quickStartActivity(QuestionAndHelpActivity.class);

        // The event is posted only after the key is removed, so any subscriber that re-reads
        // update state sees it already cleared.
        AppValue.remove("WEBPAGE_UPDATE_question_and_help");
        EventBus.getDefault().post(new RefreshRedDotEvent());
    }

    @Override
    public boolean hasUpdate() {
        // Asks WebPageManager on each call rather than caching, so the result follows its current
        // state.
        return WebPageManager.getInstance().isWebPageHasUpdate("question_and_help");
    }
}
