package com.melsatra.insta360air.ui.account;

import static com.melsatra.insta360air.ui.account.Screens.click;
import static com.melsatra.insta360air.ui.account.Screens.nextStarted;
import static com.melsatra.insta360air.ui.account.Screens.nextStartedForResult;
import static com.melsatra.insta360air.ui.account.Screens.type;
import static com.melsatra.insta360air.ui.account.Screens.until;
import static com.melsatra.insta360air.ui.account.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.thirdparty.login.AirThirdPartyLoginManager.LoginPlatform;
import com.melsatra.insta360air.service.user.LoginUser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** Job 30: sign in with Facebook or WeChat, and bind an email to the outside login. */
@RunWith(AppProcessTestRunner.class)
public class ThirdPartySigninTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test in this class, ahead of the first screen's request to the
        // backend.
        LocalBackend.baseUrl();
    }

    @Test
    public void facebookAndWechatSigninEndWithoutTheirApps() throws Exception {
        AccountSigninIndexActivity index = Robolectric.buildActivity(AccountSigninIndexActivity.class).setup().get();

        // this phone has neither app: the screen asks for them and starts nothing
        click(index, R.id.account_signin_index_ll_facebook);
        // The expected text is install_apk_tip formatted with the platform's display title.
        waitForToast(index, index.getString(R.string.install_apk_tip, index.getString(R.string.facebook_title)));
        click(index, R.id.account_signin_index_ll_wechat);
        waitForToast(index, index.getString(R.string.install_apk_tip, index.getString(R.string.weixin_title)));
        // Neither click started an activity.
        assertNull(shadowOf(index).getNextStartedActivity());

        // with the Facebook app on the phone, the SDK's login screen opens; nothing answers it here
        // and the user backs out: the sign-in ends as cancelled and nobody is signed in
        PackageInfo facebookApp = new PackageInfo();
        // A package entry under this name is enough for the screen to open the SDK's login, as the
        // next click shows.
        facebookApp.packageName = "com.facebook.katana";
        facebookApp.applicationInfo = new ApplicationInfo();
        facebookApp.applicationInfo.packageName = facebookApp.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebookApp);
        click(index, R.id.account_signin_index_ll_facebook);
        // It is started for a result, so its answer is fed back by hand through receiveResult.
        ShadowActivity.IntentForResult login = nextStartedForResult(index);
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        // A cancelled result with no data is what backing out of the login screen returns.
        shadowOf(index).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // the toast's wording is shared with the unbind dialogs' title, and reads right in both
        waitForToast(index, "Authorization cancellation(-18000)");
        // The button is usable again after the cancel.
        assertTrue(index.findViewById(R.id.account_signin_index_ll_facebook).isEnabled());
        assertNull(LoginUser.getInstance());
    }

    @Test
    public void bindAnEmailThatHasAnAccountToTheOutsideLogin() throws Exception {
        String email = LocalBackend.freshEmail();
        // The account exists before the bind, so the bind screen goes on to ask for its password
        // instead of signing up.
        LocalBackend.post("account/v1/signup", "username=" + email + "&password=" + SigninSignupTest.md5("secret-789") + "&source=air");

        // what the sign-in screens hand on when the server knows no account for a platform's token
        Intent toBind = new Intent().putExtra("token", "fb-business-token-" + email).putExtra("bindName", "Pat Doe")
                .putExtra("platform", LoginPlatform.facebook).putExtra("avatar", "https://example.com/pat.jpg");
        // The token embeds the fresh email so it is unique for each run, and the server check at
        // the end can name it.
        AccountBindEmailActivity bind = Robolectric.buildActivity(AccountBindEmailActivity.class, toBind).setup().get();
        type(bind, R.id.account_bind_email_et_account, email);
        click(bind, R.id.account_bind_email_btn_bind);

        // the email has an account: its password is asked for
        ShadowActivity.IntentForResult toPassword = nextStartedForResult(bind);
        assertEquals(AccountBindEmailWithPwdActivity.class.getName(), toPassword.intent.getComponent().getClassName());
        final AccountBindEmailWithPwdActivity withPassword =
                Robolectric.buildActivity(AccountBindEmailWithPwdActivity.class, toPassword.intent).setup().get();
        type(withPassword, R.id.account_bind_email_with_pwd_et_pwd, "secret-789");
        click(withPassword, R.id.account_bind_email_with_pwd_btn_ok);
        until("the bind to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withPassword.isFinishing();
            }
        });
        // The bind screen below is handed this same code, and that is what closes it.
        assertEquals(1008, shadowOf(withPassword).getResultCode());
        assertEquals(email, LoginUser.getInstance().getAccount());
        shadowOf(bind).receiveResult(toPassword.intent, 1008, null);
        assertTrue(bind.isFinishing());

        // from now on the outside login signs in to that account
        String answer = LocalBackend.post("account/v1/bind/signin", "platform=facebook&token=fb-business-token-" + email);
        // The raw answer is the failure message, so a failed check shows what the server sent.
        assertTrue(answer, answer.contains("\"code\":0") && answer.contains(email));
    }
}
