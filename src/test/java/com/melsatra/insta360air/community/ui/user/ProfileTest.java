/*
 * Edits the signed-in user's profile through ProfileActivity and its editor screens, then checks
 * both the server's getProfile response and the profile list. openProfile creates and signs in a
 * fresh account, keeps it in the field that myProfile reads, and waits until the email shows, so
 * it must run first. edit opens a row's editor by clicking its label and checks which activity was
 * started; save taps the header bar's extra text and waits for the editor to finish. The avatar
 * test also hands a picture back through the chooser's result and fetches the uploaded file over
 * HTTP.
 */
package com.melsatra.insta360air.community.ui.user;

import static com.melsatra.insta360air.community.CommunityTestSupport.call;
import static com.melsatra.insta360air.community.CommunityTestSupport.clickText;
import static com.melsatra.insta360air.community.CommunityTestSupport.nextStarted;
import static com.melsatra.insta360air.community.CommunityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.community.CommunityTestSupport;
import com.melsatra.insta360air.community.CommunityTestSupport.Account;
import com.melsatra.insta360air.service.user.LoginUser;
import com.yalantis.ucrop.view.UCropView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** The profile screen of the signed-in user: each row opens its editor, which saves to the server. */
@RunWith(AppProcessTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * Set by openProfile; null before it runs, and JUnit makes a new instance for each test, so
     * each test has its own account.
     */
    private Account me;

    private ActivityController<ProfileActivity> openProfile() throws IOException {
        me = CommunityTestSupport.newAccount();
        CommunityTestSupport.signIn(me);
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        RecyclerView rows = profile.get().findViewById(R.id.user_profile_list);
        // Waiting for the email ensures the list is bound before any row is clicked.
        waitUntil("my email on the profile", () -> CommunityTestSupport.rowShowing(rows, me.email) != null);
        return profile;
    }

    private JSONObject myProfile() throws IOException {
        // The account is looked up by me.id with me's own token, and the fields sit under the
        // "account" key of the response.
        return call("GET", "account/v1/getProfile?user_id=" + me.id, me.token, null).getJSONObject("account");
    }

    /** Opens the editor of the profile row labelled label; returns it set up. */
    private static <T extends Activity> ActivityController<T> edit(ActivityController<ProfileActivity> profile, int label, Class<T> editor) {
        RecyclerView rows = profile.get().findViewById(R.id.user_profile_list);
        // The row is found by its label's text, and that same text is clicked inside it.
        clickText(CommunityTestSupport.rowShowing(rows, RuntimeEnvironment.getApplication().getString(label)),
                RuntimeEnvironment.getApplication().getString(label));
        Intent intent = nextStarted(profile.get(), "the editor of " + RuntimeEnvironment.getApplication().getString(label));
        // Fails here if the row opened another editor than the one the caller expects.
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, intent).setup();
    }

    private static void save(ActivityController<? extends Activity> editor) {
        // The header bar's extra text acts as the save button of each editor.
        editor.get().findViewById(R.id.header_bar_extra_text).performClick();
        // The caller reads the server right after this, so the test relies on the editor finishing
        // only once its save is done.
        waitUntil("the editor to close after saving", () -> editor.get().isFinishing());
        editor.pause().stop().destroy();
    }

    @Test
    public void theNicknameDescriptionAndGenderEditedFromTheProfileAreSavedAndShown() throws Exception {
        ActivityController<ProfileActivity> profile = openProfile();
        RecyclerView rows = profile.get().findViewById(R.id.user_profile_list);

        // The profile stays alive between editors, so each later edit starts from the same list.
        ActivityController<NickNameActivity> nickname = edit(profile, R.string.nickname, NickNameActivity.class);
        ((EditText) nickname.get().findViewById(R.id.user_nick_name_nick_name)).setText("Sea Breeze");
        save(nickname);
        ActivityController<DescriptionActivity> description = edit(profile, R.string.describe, DescriptionActivity.class);
        ((EditText) description.get().findViewById(R.id.user_description_description)).setText("Shoots the coast at dawn");
        save(description);
        ActivityController<GenderActivity> gender = edit(profile, R.string.gender, GenderActivity.class);
        clickText(gender.get().findViewById(R.id.user_gender_list), RuntimeEnvironment.getApplication().getString(R.string.female));
        save(gender);

        JSONObject account = myProfile();
        assertEquals("Sea Breeze", account.getString("nickname"));
        assertEquals("Shoots the coast at dawn", account.getString("description"));
        // Picking the female entry is expected to store gender as 1 on the server.
        assertEquals(1, account.getIntValue("gender"));
        // The list may refresh after the editors close, so the new values are polled for rather
        // than checked once.
        waitUntil("the new values on the profile", () -> CommunityTestSupport.rowShowing(rows, "Sea Breeze") != null
                && CommunityTestSupport.rowShowing(rows, "Shoots the coast at dawn") != null
                && CommunityTestSupport.rowShowing(rows, RuntimeEnvironment.getApplication().getString(R.string.female)) != null);

        // The email editor is only opened to check it shows the account's email; it is destroyed
        // without saving.
        ActivityController<EmailActivity> email = edit(profile, R.string.email, EmailActivity.class);
        assertEquals(me.email, ((TextView) email.get().findViewById(R.id.user_email_email)).getText().toString());

        email.pause().stop().destroy();
        profile.pause().stop().destroy();
    }

    @Test
    public void aPickedPictureIsCroppedAndUploadedAsTheAvatar() throws Exception {
        ActivityController<ProfileActivity> profile = openProfile();
        RecyclerView rows = profile.get().findViewById(R.id.user_profile_list);
        String avatarLabel = RuntimeEnvironment.getApplication().getString(R.string.community_profile_avatar);
        clickText(CommunityTestSupport.rowShowing(rows, avatarLabel), avatarLabel);
        // The avatar row opens a chooser rather than a gallery directly, so the action is checked
        // instead of a class name.
        Intent chooser = nextStarted(profile.get(), "the picture chooser");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // the gallery hands back a picture of the phone
        File beach = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        // Real JPEG bytes are written so the crop screen can decode the picture.
        Files.write(beach.toPath(), CommunityTestSupport.jpeg());
        // Stands in for the gallery: the chooser's result reaches the profile with a file Uri,
        // which should lead it to the crop screen.
        shadowOf(profile.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(beach)));
        Intent toCrop = nextStarted(profile.get(), "the crop screen");
        assertEquals(CropPortraitActivity.class.getName(), toCrop.getComponent().getClassName());

        ActivityController<CropPortraitActivity> crop = Robolectric.buildActivity(CropPortraitActivity.class, toCrop).setup();
        UCropView picture = crop.get().findViewById(R.id.crop_portrait_ucrop_view);
        // The picture must be loaded into the crop view before saving, or there would be nothing
        // to crop.
        waitUntil("the picture on the crop screen", () -> picture.getCropImageView().getViewBitmap() != null);
        save(crop);

        String avatar = myProfile().getString("avatar");
        assertNotNull(avatar);
        // The stored avatar is fetched to prove the upload happened: an HTTP 200 and at least one
        // byte of content.
        HttpURLConnection stored = (HttpURLConnection) new URL(avatar).openConnection();
        try (InputStream in = stored.getInputStream()) {
            assertEquals(200, stored.getResponseCode());
            assertTrue(in.read() != -1);
        }
        // The signed-in user held by LoginUser must show the same avatar URL as the server.
        assertEquals(avatar, LoginUser.getInstance().getAvatarUrl());
        profile.pause().stop().destroy();
    }
}
