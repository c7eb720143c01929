/*
 * Walks the full password reset through the screens against the local backend. It registers an
 * account with an old password, opens the reset screen the way the sign-in screen starts it, and
 * types the address. It then reads the mailed captcha from the backend's outbox and submits it
 * with a new password. It checks three results: the new password works on the server, the user is
 * signed in, and the success screen's result code 1009 closes the reset screen.
 */
package com.melsatra.insta360air.ui.account;

import static com.melsatra.insta360air.ui.account.Screens.click;
import static com.melsatra.insta360air.ui.account.Screens.mailedCaptcha;
import static com.melsatra.insta360air.ui.account.Screens.nextStarted;
import static com.melsatra.insta360air.ui.account.Screens.nextStartedForResult;
import static com.melsatra.insta360air.ui.account.Screens.type;
import static com.melsatra.insta360air.ui.account.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.user.LoginUser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** Job 29: reset a forgotten password with the captcha mailed to the account. */
@RunWith(AppProcessTestRunner.class)
public class ResetPasswordTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void resetThePasswordWithTheMailedCaptcha() throws Exception {
        final String email = LocalBackend.freshEmail();
        // Registered with the old password's MD5 hex so that the reset has an account to change.
        LocalBackend.post("account/v1/signup", "username=" + email + "&password=" + SigninSignupTest.md5("old-secret") + "&source=air");

        Intent toSignin = new Intent().putExtra("account", email);
        AccountSigninActivity signin = Robolectric.buildActivity(AccountSigninActivity.class, toSignin).setup().get();
        // The reset link on the sign-in screen starts the reset screen; its intent is taken from
        // what sign-in started.
        click(signin, R.id.signIn_tv_reset_pwd);
        ActivityController<AccountResetPasswordActivity> controller =
                Robolectric.buildActivity(AccountResetPasswordActivity.class, nextStarted(signin)).setup();
        // The controller is kept so the screen's lifecycle can be wound down at the end.
        final AccountResetPasswordActivity reset = controller.get();

        type(reset, R.id.reset_password_index_et_account, email);
        click(reset, R.id.reset_password_btn_send);
        // the captcha is mailed, and the validation step shows where it went
        until("the validation step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView tip = (TextView) reset.findViewById(R.id.reset_password_validation_tv_tip);
                // Passes once the validation tip is shown and ends with the address the captcha
                // went to.
                return tip != null && tip.isShown() && tip.getText().toString().endsWith(email);
            }
        });
        // The captcha comes from the backend's outbox for this address, as the user would read it
        // from the mail.
        type(reset, R.id.reset_password_validation_et_captcha, mailedCaptcha(email));
        type(reset, R.id.reset_password_validation_et_password, "new-secret");
        click(reset, R.id.reset_password_validation_btn_confirm);

        // Taken as a start-for-result so its intent can later be fed back through receiveResult.
        ShadowActivity.IntentForResult toSuccess = nextStartedForResult(reset);
        assertEquals(AccountSuccessActivity.class.getName(), toSuccess.intent.getComponent().getClassName());
        // signed in with the new password's token
        assertEquals(email, LoginUser.getInstance().getAccount());
        // A direct sign-in with the new password's MD5 hex answers "code":0, so the server now
        // holds the new password.
        assertTrue(LocalBackend.post("account/v1/signin", "username=" + email + "&password="
                + SigninSignupTest.md5("new-secret")).contains("\"code\":0"));

        AccountSuccessActivity success = Robolectric.buildActivity(AccountSuccessActivity.class, toSuccess.intent).setup().get();
        assertEquals(success.getString(R.string.reset_pwd_success),
                ((TextView) success.findViewById(R.id.account_signup_success_tv_result)).getText().toString());
        click(success, R.id.success_btn_ok);
        // The OK button finishes the success screen with result code 1009.
        assertEquals(1009, shadowOf(success).getResultCode());

        // the result closes the reset screen, and with its result the sign-in screen under it
        shadowOf(reset).receiveResult(toSuccess.intent, 1009, null);
        // Feeding 1009 back finishes the reset screen and passes the same code on to whatever
        // started it.
        assertTrue(reset.isFinishing());
        assertEquals(1009, shadowOf(reset).getResultCode());
        // Pause, stop and destroy run in lifecycle order so the screen is torn down after the
        // test.
        controller.pause().stop().destroy();
    }
}
