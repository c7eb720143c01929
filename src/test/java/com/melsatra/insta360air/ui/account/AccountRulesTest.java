/*
 * Drives the account screens under Robolectric against the local backend and checks what each
 * failed step tells the user. Each test creates a fresh account by posting directly to the
 * backend's sign-up endpoint, then types and clicks through real activities with the Screens
 * helpers. Those helpers idle the main looper until a toast or view state appears. The first test
 * covers address checks and a wrong password on sign-in. The second walks the reset screen
 * forward, back and forward again within the resend countdown, then submits a captcha that cannot
 * match.
 */
package com.melsatra.insta360air.ui.account;

import static com.melsatra.insta360air.ui.account.Screens.click;
import static com.melsatra.insta360air.ui.account.Screens.mailedCaptcha;
import static com.melsatra.insta360air.ui.account.Screens.nextStarted;
import static com.melsatra.insta360air.ui.account.Screens.type;
import static com.melsatra.insta360air.ui.account.Screens.until;
import static com.melsatra.insta360air.ui.account.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.user.LoginUser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The rules the sign-in and the password reset rest on: what the user is told when a step fails. */
@RunWith(AppProcessTestRunner.class)
public class AccountRulesTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test of the class; the returned URL is discarded here.
        LocalBackend.baseUrl();
    }

    @Test
    public void aBadEmailAnUnknownAccountAndAWrongPasswordSignNobodyIn() throws Exception {
        String email = LocalBackend.freshEmail();
        // The password goes over as the 32-digit lowercase MD5 hex from SigninSignupTest.md5, so
        // the stored account can later be signed into from the screens with the plain text.
        LocalBackend.post("account/v1/signup", "username=" + email + "&password=" + SigninSignupTest.md5("right-secret") + "&source=air");
        AccountSigninIndexActivity index = Robolectric.buildActivity(AccountSigninIndexActivity.class).setup().get();

        type(index, R.id.account_signin_index_et_account, "not an address");
        click(index, R.id.account_signin_index_btn_next_step);
        // A malformed address is refused with the message alone and no code suffix.
        waitForToast(index, index.getString(R.string.email_error));
        type(index, R.id.account_signin_index_et_account, LocalBackend.freshEmail());
        click(index, R.id.account_signin_index_btn_next_step);
        // A well-formed but unregistered address gets a fresh email, so it cannot collide with the
        // account made above; the server's code is appended in parentheses.
        waitForToast(index, index.getString(R.string.account_not_exist) + "(1001)");
        // Neither failure may lead on to the password screen.
        assertNull(shadowOf(index).getNextStartedActivity());

        // The password screen is opened directly with the "account" extra, as the index screen
        // would hand it on.
        AccountSigninActivity signin = Robolectric.buildActivity(AccountSigninActivity.class,
                new Intent().putExtra("account", email)).setup().get();
        type(signin, R.id.account_signin_et_pwd, "wrong-secret");
        click(signin, R.id.account_signin_btn_signin);
        // The wrong password is refused with code 1002 appended.
        waitForToast(signin, signin.getString(R.string.account_pwd_error) + "(1002)");
        // the user may try again
        assertTrue(signin.findViewById(R.id.account_signin_btn_signin).isEnabled());
        assertFalse(signin.isFinishing());
        // No user is signed in after any of the failures.
        assertNull(LoginUser.getInstance());
    }

    @Test
    public void comingBackDuringTheCaptchaCountdownKeepsTheMailAndAWrongCaptchaIsRefused() throws Exception {
        final String email = LocalBackend.freshEmail();
        // The account must exist for the reset step to mail a captcha.
        LocalBackend.post("account/v1/signup", "username=" + email + "&password=" + SigninSignupTest.md5("old-secret") + "&source=air");
        final AccountResetPasswordActivity reset = Robolectric.buildActivity(AccountResetPasswordActivity.class).setup().get();
        type(reset, R.id.reset_password_index_et_account, email);
        click(reset, R.id.reset_password_btn_send);
        // Waits until the screen has moved from the address field to the validation step for this
        // address.
        waitForValidation(reset, email);
        final Button resend = (Button) reset.findViewById(R.id.reset_password_validation_btn_send);
        until("the resend countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The countdown is running when the resend button is disabled and its text is
                // digits only: "42" passes, a label with letters does not.
                return !resend.isEnabled() && resend.getText().toString().matches("\\d+");
            }
        });
        // Read once the countdown is seen, so the first mail has been sent.
        String captcha = mailedCaptcha(email);

        // back to the address, and on again while the countdown runs: no second mail
        reset.onBackPressed();
        // Pressing send again while the countdown runs must not mail a new captcha.
        click(reset, R.id.reset_password_btn_send);
        waitForValidation(reset, email);
        // The last mailed captcha is unchanged, so no later mail replaced it.
        assertEquals(captcha, mailedCaptcha(email));

        // Picks a six-digit code that surely differs from the mailed one: a mailed "482913" gives
        // "000000", and a mailed "000000" gives "111111".
        type(reset, R.id.reset_password_validation_et_captcha, captcha.equals("000000") ? "111111" : "000000");
        type(reset, R.id.reset_password_validation_et_password, "new-secret");
        click(reset, R.id.reset_password_validation_btn_confirm);
        // The refusal carries code 1004, and no sign-in or next screen follows.
        waitForToast(reset, reset.getString(R.string.verify_code_invalid) + "(1004)");
        assertNull(LoginUser.getInstance());
        assertNull(shadowOf(reset).getNextStartedActivity());
        reset.finish();
    }

    /**
     * Shared by both visits to the validation step; the tip must end with the address and be
     * shown.
     */
    private static void waitForValidation(final AccountResetPasswordActivity reset, final String email) throws Exception {
        until("the validation step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView tip = (TextView) reset.findViewById(R.id.reset_password_validation_tv_tip);
                // The extra check that the address field is hidden keeps the wait from passing
                // while the address step still shows.
                return tip != null && tip.isShown() && tip.getText().toString().endsWith(email)
                        && !reset.findViewById(R.id.reset_password_index_et_account).isShown();
            }
        });
    }
}
