/*
 * Drives the settings tab of the main screen under Robolectric and checks that each row's choice
 * reaches the stored app values and the text the row shows. Each test starts from openSettings,
 * which empties the queue of activities started while the main screen came up. After that, every
 * intent read with nextStarted is one the test itself caused. Rows are found by the class of their
 * SettingItem in the tab's ListView and clicked through performItemClick. The selection screens
 * they open are built from the captured intent, and their options are clicked as RecyclerView view
 * holders. The main looper is idled after each click so posted work has run before the assertions.
 */
package com.melsatra.insta360air.ui.setting;

import static com.melsatra.insta360air.ui.account.Screens.click;
import static com.melsatra.insta360air.ui.account.Screens.clickInDialog;
import static com.melsatra.insta360air.ui.account.Screens.nextStarted;
import static com.melsatra.insta360air.ui.account.Screens.nextStartedForResult;
import static com.melsatra.insta360air.ui.account.Screens.type;
import static com.melsatra.insta360air.ui.account.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.melsatra.insta360air.community.ui.user.ProfileActivity;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.service.setting.setting_items.Item_facebook_binding;
import com.melsatra.insta360air.service.setting.setting_items.Item_weibo_binding;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.account.AccountSigninActivity;
import com.melsatra.insta360air.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360air.ui.account.SigninSignupTest;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import org.robolectric.shadows.ShadowActivity;
import java.util.concurrent.Callable;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem_image_share_quality;
import com.melsatra.insta360air.service.setting.setting_items.Item_image_share_quality;
import com.melsatra.insta360air.service.setting.setting_items.Item_language;
import com.melsatra.insta360air.service.setting.setting_items.Item_shutter_voice;
import com.melsatra.insta360air.service.setting.setting_items.Item_storage_location;
import com.melsatra.insta360air.service.setting.setting_items.SettingItem;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Job 32: the settings tab. */
@RunWith(AppProcessTestRunner.class)
public class SettingsTest {

    /**
     * Runs once, before any test of the class builds an activity.
     */
    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void chooseShareQualityShutterSoundStorageAndLanguage() throws Exception {
        MainActivity main = openSettings();

        // photo share quality: low data
        clickRow(main, Item_image_share_quality.class);
        // The selection screen is built from the intent the row just started, so it gets whatever
        // extras the row put there.
        SettingSelectionActivity quality = Robolectric.buildActivity(SettingSelectionActivity.class, nextStarted(main)).setup().get();
        // Option 0 is the low-data choice: the selection item with id 18 then reports a quality of
        // 80, and the app value is stored as the string "0".
        clickOption(quality, 0);
        assertEquals(80, ((SelectionItem_image_share_quality) SelectionItem.getInstanceForId(18)).getSelectedQuality());
        assertEquals("0", AppValue.get("SETTING_PHOTO_SHARE_QUALITY"));
        // Finishing the selection screen leaves main in front; rowValue rebuilds the row through
        // the adapter, so it shows the stored choice.
        quality.finish();
        assertEquals(main.getString(R.string.low_flow), rowValue(main, Item_image_share_quality.class));

        // shutter sound, on since the install: off
        CompoundButton shutter = (CompoundButton) rowView(main, Item_shutter_voice.class).findViewById(R.id.switcher);
        // The switch starts checked, so the click below turns it off.
        assertTrue(shutter.isChecked());
        shutter.performClick();
        // Once the switch is off, the key reads null.
        assertNull(AppValue.get("SETTING_SHUTTER_VOICE"));
        // The row is fetched again instead of reusing the shutter view, so the check sees a
        // freshly bound row.
        assertFalse(((CompoundButton) rowView(main, Item_shutter_voice.class).findViewById(R.id.switcher)).isChecked());

        // storage location: this phone has no SD card, so only the internal storage can be chosen
        clickRow(main, Item_storage_location.class);
        SettingSelectionActivity storage = Robolectric.buildActivity(SettingSelectionActivity.class, nextStarted(main)).setup().get();
        // Option 1 carries the missing-external-storage title, yet clicking it stores
        // INTERNAL_STORAGE, as the next assertion shows.
        assertEquals(main.getString(R.string.external_storage_missing_item_title), optionText(storage, 1));
        clickOption(storage, 1);
        assertEquals("INTERNAL_STORAGE", AppValue.get("SETTING_STORAGE_LOCATION"));
        storage.finish();
        assertEquals(main.getString(R.string.internal_storage), rowValue(main, Item_storage_location.class));

        // language: German; the app starts its main screen again in it
        clickRow(main, Item_language.class);
        SettingSelectionActivity language = Robolectric.buildActivity(SettingSelectionActivity.class, nextStarted(main)).setup().get();
        // Option 1 is German; choosing it changes the application's configuration locale and
        // finishes both screens.
        clickOption(language, 1);
        assertEquals("Deutsch", AppValue.get("APP_LANGUAGE"));
        assertEquals(Locale.GERMANY, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        assertTrue(main.isFinishing());
        assertTrue(language.isFinishing());
        // The restart intent is read from the application's shadow, not from main's.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restarted main screen opens on another tab, so the settings tab is clicked again
        // before its rows are read.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        again.findViewById(R.id.setting_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Deutsch", rowValue(again, Item_language.class));
        assertEquals("Sprache", rowTitle(again, Item_language.class));
        // and the gallery's categories: the other works are "Sonstiges"
        again.findViewById(R.id.gallery_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        again.findViewById(R.id.gallery_category).performClick();
        RecyclerView categories = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_gallery_category_recyclerview);
        // The popup's RecyclerView creates view holders only once it is measured and laid out;
        // without this, findViewHolderForAdapterPosition would return null.
        categories.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 400, 400);
        // Position 1 of the category list is the entry checked as "Sonstiges".
        View other = categories.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Sonstiges", ((TextView) other.findViewById(R.id.recyclerview_gallery_category_item_text)).getText().toString());
        other.performClick();
        // Picking the category also sets the gallery's header text.
        assertEquals("Sonstiges", ((TextView) again.findViewById(R.id.gallery_category_text)).getText().toString());
        // The test goes back to the settings tab so the language row can be clicked on the
        // restarted screen.
        again.findViewById(R.id.setting_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // back to English: the texts are English again
        clickRow(again, Item_language.class);
        // Option 0 turns the language back to English, which again starts a new MainActivity; that
        // screen is built below.
        clickOption(Robolectric.buildActivity(SettingSelectionActivity.class, nextStarted(again)).setup().get(), 0);
        MainActivity english = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        english.findViewById(R.id.setting_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Language", rowTitle(english, Item_language.class));
    }

    @Test
    public void facebookAndWeiboBinding() throws Exception {
        MainActivity main = openSettings();
        // The same fb_unbind text is the unbound value for both the Facebook row and the Weibo
        // row.
        String unbound = main.getString(R.string.fb_unbind);

        // Facebook: its login screen opens; nothing answers it here and the user backs out
        clickRow(main, Item_facebook_binding.class);
        // The Facebook row starts its login for a result, so the intent is taken from the queue of
        // activities started for a result.
        ShadowActivity.IntentForResult login = nextStartedForResult(main);
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        // A cancel with no data stands for the user backing out, and the row stays unbound.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(unbound, rowValue(main, Item_facebook_binding.class));

        // Weibo: no Weibo client, the authorisation ends as cancelled
        clickRow(main, Item_weibo_binding.class);
        // The click itself ends in a cancelled authorisation, so the row text is unchanged.
        assertEquals(unbound, rowValue(main, Item_weibo_binding.class));

        // a Weibo account bound before on this phone shows, and can be unbound
        Bundle answer = new Bundle();
        answer.putString("uid", "5012345678");
        answer.putString("access_token", "weibo-token");
        answer.putString("expires_in", "86400");
        // A token parsed from the uid, access_token and expires_in keys is written where the Weibo
        // SDK keeps it, as an earlier binding would have left it.
        AccessTokenKeeper.writeAccessToken(main, Oauth2AccessToken.parseAccessToken(answer));
        // The name the Weibo row shows is the userName app value.
        AppValue.set("userName", "Pat on Weibo");
        assertEquals("Pat on Weibo", rowValue(main, Item_weibo_binding.class));
        clickRow(main, Item_weibo_binding.class);
        // Confirming the dialog unbinds: the row goes back to the unbound text and the kept token
        // reads as an empty string.
        clickInDialog(main, R.id.okBtn);
        assertEquals(unbound, rowValue(main, Item_weibo_binding.class));
        assertEquals("", AccessTokenKeeper.readAccessToken(main).getToken());
    }

    @Test
    public void signInAndOutFromTheSettings() throws Exception {
        // A fresh email keeps this sign-up from meeting an account that already exists on the
        // local backend.
        String email = LocalBackend.freshEmail();
        // The password is sent as its md5 hash, which the sign-in screen is expected to produce
        // from the plain text typed below.
        LocalBackend.post("account/v1/signup", "username=" + email + "&password=" + SigninSignupTest.md5("secret-654") + "&source=air");
        MainActivity main = openSettings();
        TextView name = (TextView) main.findViewById(R.id.tv_user_name);
        // Signed out, the user row shows the login string.
        assertEquals(main.getString(R.string.login), name.getText().toString());

        // signed out, the user row leads to the sign-in
        click(main, R.id.ll_user);
        Intent toSignin = nextStarted(main);
        assertEquals(AccountSigninIndexActivity.class.getName(), toSignin.getComponent().getClassName());
        AccountSigninIndexActivity index = Robolectric.buildActivity(AccountSigninIndexActivity.class, toSignin).setup().get();
        type(index, R.id.account_signin_index_et_account, email);
        click(index, R.id.account_signin_index_btn_next_step);
        AccountSigninActivity signin = Robolectric.buildActivity(AccountSigninActivity.class, nextStarted(index)).setup().get();
        type(signin, R.id.account_signin_et_pwd, "secret-654");
        click(signin, R.id.account_signin_btn_signin);

        // signed in, the row shows the account's name from the server, and leads to its home page
        final String nickname = JSON.parseObject(LocalBackend.post("account/v1/signin", "username=" + email + "&password="
                + SigninSignupTest.md5("secret-654"))).getJSONObject("data").getJSONObject("account").getString("nickname");
        // Sign-in finishes asynchronously, so this polls until the name view shows the nickname
        // that the backend returns for a direct sign-in with the same credentials.
        until("the signed-in user on the settings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nickname.equals(name.getText().toString());
            }
        });
        click(main, R.id.ll_user);
        Intent toHome = nextStarted(main);
        assertEquals(UserHomeActivity.class.getName(), toHome.getComponent().getClassName());
        // The home page gets the signed-in uid in the user_id extra; 0 is only the default if the
        // extra is missing.
        assertEquals(LoginUser.getInstance().getUid(), toHome.getIntExtra("user_id", 0));

        // signing out on the profile (the home page's settings button) ends the session
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        click(profile, R.id.user_profile_signout);
        // Sign-out takes effect only after the confirm dialog's button is clicked.
        clickInDialog(profile, R.id.dialog_air_confirm_confirm);
        assertTrue(profile.isFinishing());
        assertNull(LoginUser.getInstance());
        assertNull(AppValue.get("LOGIN_USER_TOKEN"));
        // The same name view on main falls back to the login text, with no rebuild of main.
        assertEquals(main.getString(R.string.login), name.getText().toString());
        click(main, R.id.ll_user);
        assertEquals(AccountSigninIndexActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * Grants the storage and phone-state permissions and builds MainActivity, then switches to the
     * settings tab and idles so the tab's list is filled. It then empties main's queue of started
     * activities, so later nextStarted calls see only the intents the test causes. Every test in
     * the class and the row helpers rely on this state.
     */
    static MainActivity openSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // what the start showed and started so far is not this job's
        while (shadowOf(main).getNextStartedActivity() != null) {
            shadowOf(main).getNextStartedActivityForResult();
        }
        return main;
    }

    /**
     * Returns the first adapter index whose item is an instance of the given class, and fails the
     * test with an AssertionError if no row matches.
     */
    private static int position(MainActivity main, Class<? extends SettingItem> item) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.isInstance(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no " + item.getSimpleName() + " row");
    }

    /** The row as the list draws it now. */
    static View rowView(MainActivity main, Class<? extends SettingItem> item) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        // With a null convertView, getView binds a new view on each call, so it reflects the
        // item's current state and not a stale drawn row.
        return list.getAdapter().getView(position(main, item), null, list);
    }

    private static String rowTitle(MainActivity main, Class<? extends SettingItem> item) {
        // The title of a row is the text of its primaryTextView.
        return ((TextView) rowView(main, item).findViewById(R.id.primaryTextView)).getText().toString();
    }

    static String rowValue(MainActivity main, Class<? extends SettingItem> item) {
        // The value of a row is the text of its valueTextView.
        return ((TextView) rowView(main, item).findViewById(R.id.valueTextView)).getText().toString();
    }

    static void clickRow(MainActivity main, Class<? extends SettingItem> item) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        int position = position(main, item);
        // The click goes through the list's item-click listener with a newly bound view and an id
        // of 0; idling afterwards runs what it posted, such as starting the next activity.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder option(SettingSelectionActivity selection, int position) {
        RecyclerView options = (RecyclerView) selection.findViewById(R.id.recyclerView);
        // Posted work is drained first so the options are bound; the lookup returns null for a
        // position with no view holder.
        shadowOf(Looper.getMainLooper()).idle();
        return options.findViewHolderForAdapterPosition(position);
    }

    private static String optionText(SettingSelectionActivity selection, int position) {
        return ((TextView) option(selection, position).itemView.findViewById(R.id.primaryTextView)).getText().toString();
    }

    private static void clickOption(SettingSelectionActivity selection, int position) {
        // Clicking an option runs the selection screen's handler, and idling lets the stored value
        // and any finish take effect before the caller asserts.
        option(selection, position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
