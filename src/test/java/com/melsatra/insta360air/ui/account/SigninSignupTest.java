/*
 * Checks email sign-up and sign-in through the account screens against the local backend. The
 * first test shows that the newer sign-up index stops when the server refuses the camera serial.
 * In the same test, the older chain of sign-in, sign-up entry and sign-up creates the account, and
 * the newer sign-in then finds it. Another test signs in an account made directly on the server,
 * and a short one checks that the email field stays usable while the serial field is empty. Result
 * codes 1007 close the sign-in chain. md5 gives the password form both the tests and the backend
 * posts use.
 */
package com.melsatra.insta360air.ui.account;

import static com.melsatra.insta360air.ui.account.Screens.click;
import static com.melsatra.insta360air.ui.account.Screens.nextStarted;
import static com.melsatra.insta360air.ui.account.Screens.type;
import static com.melsatra.insta360air.ui.account.Screens.until;
import static com.melsatra.insta360air.ui.account.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.user.LoginUser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Job 28: sign up and sign in with an email. */
@RunWith(AppProcessTestRunner.class)
public class SigninSignupTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void theNewSignupStopsAtTheSerialCheckAndTheOlderSignupMakesTheAccount() throws Exception {
        // One fresh address serves both flows: the refused newer sign-up and the older sign-up
        // that creates the account.
        final String email = LocalBackend.freshEmail();

        // newer flow: sign-in index -> sign-up index, which asks the server to check the camera serial
        AccountSigninIndexActivity index = Robolectric.buildActivity(AccountSigninIndexActivity.class).setup().get();
        // The sign-up link on the newer sign-in index starts the sign-up index screen.
        click(index, R.id.signInIndex_tv_signup);
        Intent toSignupIndex = nextStarted(index);
        assertEquals(AccountSignupIndexActivity.class.getName(), toSignupIndex.getComponent().getClassName());
        AccountSignupIndexActivity signupIndex = Robolectric.buildActivity(AccountSignupIndexActivity.class, toSignupIndex).setup().get();
        type(signupIndex, R.id.account_signup_index_et_account, email);
        type(signupIndex, R.id.account_signup_index_et_serial, "AIR0123456");
        // Submitting email and serial sends the serial to the server for checking.
        click(signupIndex, R.id.account_signup_index_btn_next_step);
        // the server refuses the proof of purchase: the flow stops there with the check's failure
        waitForToast(signupIndex, RuntimeEnvironment.getApplication().getString(R.string.account_check_serial_fail) + "(-20000)");
        // After the refusal, no further screen is started.
        assertNull(shadowOf(signupIndex).getNextStartedActivity());

        // older flow: sign-in -> sign-up entry -> sign-up with email and password
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // Each step of the older flow is built from the intent the previous screen started, so the
        // chain is the one the app itself follows.
        click(signin, R.id.signupEntry);
        SignupEntryActivity entry = Robolectric.buildActivity(SignupEntryActivity.class, nextStarted(signin)).setup().get();
        click(entry, R.id.signupButton);
        final SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, nextStarted(entry)).setup().get();
        type(signup, R.id.accountEditText, email);
        type(signup, R.id.passwordEditText, "secret-123");
        // Signs up with email and plain password; the screen closes on success.
        click(signup, R.id.okButton);

        // The sign-up runs off the main thread, so its close is waited for rather than asserted at
        // once.
        until("the sign-up to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signup.isFinishing();
            }
        });
        // The new account is the signed-in user.
        assertEquals(email, LoginUser.getInstance().getAccount());
        // the sign-in and sign-up screens close with it
        assertTrue(entry.isFinishing());
        assertTrue(signin.isFinishing());
        // the account is on the server now: the newer sign-in finds it and leads on to its password
        index.finish();
        // A new index screen, since the first one was finished.
        AccountSigninIndexActivity again = Robolectric.buildActivity(AccountSigninIndexActivity.class).setup().get();
        type(again, R.id.account_signin_index_et_account, email);
        click(again, R.id.account_signin_index_btn_next_step);
        // An address the server now knows leads on to the password screen.
        assertEquals(AccountSigninActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void theEmailStaysOpenWhileTheSerialIsEmpty() throws Exception {
        // Opened without an intent, straight onto the sign-up index.
        AccountSignupIndexActivity signupIndex = Robolectric.buildActivity(AccountSignupIndexActivity.class).setup().get();
        // The serial is cleared first, so the email field's state is checked with an empty serial.
        type(signupIndex, R.id.account_signup_index_et_serial, "");
        type(signupIndex, R.id.account_signup_index_et_account, "a");
        // Typing into the email field must not disable it.
        assertTrue(signupIndex.findViewById(R.id.account_signup_index_et_account).isEnabled());
    }

    @Test
    public void signInWithEmailThenPassword() throws Exception {
        String email = LocalBackend.freshEmail();
        // The account is made directly on the server, so only the sign-in screens are exercised.
        LocalBackend.post("account/v1/signup", "username=" + email + "&password=" + md5("secret-456") + "&source=air");

        AccountSigninIndexActivity index = Robolectric.buildActivity(AccountSigninIndexActivity.class).setup().get();
        type(index, R.id.account_signin_index_et_account, email);
        click(index, R.id.account_signin_index_btn_next_step);
        Intent toSignin = nextStarted(index);
        assertEquals(AccountSigninActivity.class.getName(), toSignin.getComponent().getClassName());
        // The index hands the typed address to the password screen in the "account" extra.
        assertEquals(email, toSignin.getStringExtra("account"));

        final AccountSigninActivity signin = Robolectric.buildActivity(AccountSigninActivity.class, toSignin).setup().get();
        type(signin, R.id.account_signin_et_pwd, "secret-456");
        click(signin, R.id.account_signin_btn_signin);
        // Sign-in finishes off the main thread, so its close is polled.
        until("the sign-in to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signin.isFinishing();
            }
        });
        // A successful sign-in finishes with result code 1007.
        assertEquals(1007, shadowOf(signin).getResultCode());
        assertEquals(email, LoginUser.getInstance().getAccount());
        // The server assigned a user id, so the id is not left at 0.
        assertTrue(LoginUser.getInstance().getUid() != 0);

        // the index screen closes on the sign-in's result
        shadowOf(index).receiveResult(toSignin, 1007, null);
        // Receiving 1007 closes the index screen too.
        assertTrue(index.isFinishing());
    }

    /**
     * Hashes the UTF-8 bytes with MD5 and prints them as lowercase hex.
     */
    public static String md5(String text) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Reading the digest as a positive BigInteger and padding with %032x keeps leading zeros:
        // a digest starting with byte 0x0a yields "0a…" with all 32 digits rather than 31.
        return String.format("%032x", new java.math.BigInteger(1, digest));
    }
}
