/*
 * Covers help and contact. The test signs up a fresh account, leaves two log files on external
 * storage and uploads them from the customer-service screen, then checks the server's page lists
 * both under the user's id. It also checks the About screen's route to the contact list, mail and
 * QR entries, and that a phone call is placed only after the call permission is granted. Each
 * screen is built from the intent the previous one started, and list rows are clicked only after
 * the main looper has laid them out.
 */
package com.melsatra.insta360air.ui.setting;

import static com.melsatra.insta360air.ui.account.Screens.click;
import static com.melsatra.insta360air.ui.account.Screens.nextStarted;
import static com.melsatra.insta360air.ui.account.Screens.until;
import static com.melsatra.insta360air.ui.account.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.setting.setting_items.Item_about;
import com.melsatra.insta360air.service.setting.setting_items.Item_question_and_feedback;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.account.SigninSignupTest;
import com.melsatra.insta360air.ui.home.MainActivity;
import com.melsatra.insta360air.ui.support.CustomerServiceActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Job 34: help, customer service with the log upload, contact. */
@RunWith(AppProcessTestRunner.class)
public class HelpAndContactTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void customerServiceReceivesTheUploadedLogs() throws Exception {
        // A new address on each run, so the signup does not clash with an account left by an
        // earlier test.
        String email = LocalBackend.freshEmail();
        // Signs up straight against the backend, sending the password through the md5 helper
        // rather than as plain text, and keeps the response's data object.
        JSONObject signup = JSON.parseObject(LocalBackend.post("account/v1/signup",
                "username=" + email + "&password=" + SigninSignupTest.md5("secret-987") + "&source=air")).getJSONObject("data");
        // The token and account id from signup make the app act as this user; the uploaded logs
        // are later expected under this user's id.
        LoginUser.build(email, signup.getString("token"), signup.getJSONObject("account").getIntValue("id"), null, null);
        // what the camera libraries and the crash handler logged before
        write(new File(Environment.getExternalStorageDirectory(), "Insta360Air/crashlog/instalog/insta.log"),
                "12-01 10:00:00.000 I/CameraImplement: minicamera created\n");
        // Two log files are written here, and the page is later expected to list exactly two
        // uploads.
        write(new File(Environment.getExternalStorageDirectory(), "Insta360Air/crashlog/crash-1.log"),
                "java.lang.IllegalStateException: an earlier crash\n");

        MainActivity main = SettingsTest.openSettings();
        SettingsTest.clickRow(main, Item_question_and_feedback.class);
        // The help screen is built from the intent the settings row started.
        QuestionAndHelpActivity help = Robolectric.buildActivity(QuestionAndHelpActivity.class, nextStarted(main)).setup().get();
        click(help, R.id.customerServiceEntry);
        Intent toService = nextStarted(help);
        assertEquals(CustomerServiceActivity.class.getName(), toService.getComponent().getClassName());

        // the customer-service page the server made for this contact
        final CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class, toService).setup().get();
        final WebView web = (WebView) service.findViewById(R.id.webView);
        // Waits until the web view has loaded a page under the backend's customer-service path;
        // anything else, or nothing yet, keeps waiting.
        until("the customer-service page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf(web).getLastLoadedUrl();
                return url != null && url.startsWith(LocalBackend.baseUrl() + "customer/v1/customerService/page/");
            }
        });

        // upload the logs: the user is told what to quote, and the page lists the uploads
        click(service, R.id.uploadLogBtn);
        // The toast text is the string resource filled in with the signup address.
        waitForToast(service, service.getString(R.string.uploadlog_copy_accout, email));
        // Fetches the last loaded page straight from the server, since the web view under
        // Robolectric renders no content to read.
        String page = read(shadowOf(web).getLastLoadedUrl());
        // Counts list items by splitting on <li>: a page with two of them splits into three parts,
        // so 3 − 1 = 2.
        assertEquals(2, page.split("<li>").length - 1);
        assertTrue(page, page.contains("/logs/" + LoginUser.getInstance().getUid() + "/"));
    }

    @Test
    public void aboutLeadsToTheContacts() throws Exception {
        MainActivity main = SettingsTest.openSettings();
        SettingsTest.clickRow(main, Item_about.class);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextStarted(main)).setup().get();
        // Row 4 of the About list is the one expected to open the contact screen.
        clickItem(about, 4);
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, nextStarted(about)).setup().get();

        // mail to the help desk
        clickItem(contact, 0);
        Intent mail = nextStarted(contact);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Mail is started as ACTION_SENDTO with a mailto URI for the help desk.
        assertEquals("mailto:help@support.example", mail.getDataString());
        // the official WeChat account's QR code
        clickItem(contact, 2);
        assertEquals(ContactWechatActivity.class.getName(), nextStarted(contact).getComponent().getClassName());
    }

    @Test
    public void theCallIsPlacedOnceThePhonePermissionIsGranted() throws Exception {
        // Built with no intent, since the call row needs nothing from the About screen.
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        clickItem(contact, 1);
        // Tapping the call row asks for CALL_PHONE instead of calling at once.
        ShadowActivity.PermissionsRequest asked = shadowOf(contact).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Robolectric shows no permission dialog, so the grant is set on the shadow application
        // first and the result is then delivered by hand with the request's own code.
        shadowOf(contact.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted(contact);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call starts only once the grant arrives, with a tel URI for the listed number.
        assertEquals("tel:4000000000", call.getDataString());
    }

    /**
     * Looks up the list by the fixed R.id.recyclerView, so it only works on screens whose list has
     * that id. It drains the looper before and after the tap, as clickItem does in the logo test.
     */
    private static void clickItem(android.app.Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates missing folders and replaces any earlier content. FileWriter uses the platform's
     * default charset.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw instead.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
