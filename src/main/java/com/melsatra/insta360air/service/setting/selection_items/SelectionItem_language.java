/*
 * Exposes the app language as a selection whose options come from AirLanguageManager. Whether an
 * option counts as selected is asked of the manager rather than read from selectedOption. Picking
 * a different language restarts the UI by clearing all activities and relaunching MainActivity.
 */
package com.melsatra.insta360air.service.setting.selection_items;

import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.util.StrKit;

import java.util.List;

public class SelectionItem_language extends SelectionItem {

    public static final Logger logger = Logger.getLogger(SelectionItem_language.class);

    public SelectionItem_language() {
        id = Ids.language;
    }

    @Override
    protected void initOptions(List<Object> options) {
        options.addAll(AirLanguageManager.getInstance().getSupportedLanguages());
    }

    @Override
    public String getTitle() {
        return StrKit.getString(R.string.language);
    }

    @Override
    public String getDisplayValue(Object object) {
        return object.toString();
    }

    @Override
    public boolean isOptionSelected(Object option) {
        // This class never updates selectedOption, so the selection state lives only in
        // AirLanguageManager.
        return AirLanguageManager.getInstance().isCurrentLanguage((String)option);
    }

    @Override
    public void onOptionSelected(Object option) {
        // Choosing the language already in use does nothing.
        if (!option.equals(AirLanguageManager.getInstance().getCurrentLanguage())) {
            AirLanguageManager.getInstance().setCurrentLanguage((String)option);

            //kill all activity
            ActivityStack activityStack = Singleton.get(ActivityStack.class);
            activityStack.killAll();

            //restart
            AirApplication app = Singleton.get(AirApplication.class);
            app.setRestartFlag(true);
            Intent i = new Intent(app, MainActivity.class);
            // NEW_TASK is required because the intent is started from the application context
            // rather than from an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(i);
        }
    }
}
