/*
 * Signs up and signs in through AirApi against the local backend and waits for each answer with
 * toBlocking().single(). One test checks that sign-up and sign-in reach the same account. The
 * other makes the account with a direct form post that carries an MD5 password, then signs in
 * through the app with the plain text.
 */
package com.melsatra.insta360air.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melsatra.insta360air.api.airresult.SigninResultData;
import com.melsatra.insta360air.api.airresult.SignupResultData;
import com.melsatra.insta360air.api.support.LocalBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.melsatra.insta360air.app.AppProcessTestRunner;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(AppProcessTestRunner.class)
public class AirApiTest {

    @BeforeClass
    public static void backend() {
        // Sets air.api.base, starting the backend once per JVM, before any test here starts the
        // app.
        LocalBackend.baseUrl();
    }

    @Test
    public void signupThenSignin() {
        // A new address each time, so the sign-up never meets an existing account.
        String email = LocalBackend.freshEmail();

        SignupResultData signup = AirRxNetworkHelper.pack(AirApi.signup(email, "first secret", "air"), SignupResultData.class)
                .toBlocking().single();
        SigninResultData signin = AirRxNetworkHelper.pack(AirApi.signin(email, "first secret"), SigninResultData.class)
                .toBlocking().single();

        assertNotNull(signup.userToken);
        assertNotNull(signin.userToken);
        assertEquals(email, signin.account.username);
        // Equal ids show that the sign-in found the account the sign-up made.
        assertEquals(signup.account.id, signin.account.id);
    }

    @Test
    public void signinSendsTheMd5OfThePassword() throws Exception {
        String email = LocalBackend.freshEmail();
        // the account is made past the app, with the MD5 the server keeps and compares
        LocalBackend.post("account/v1/signup", "username=" + URLEncoder.encode(email, "UTF-8")
                + "&password=" + md5("second secret") + "&source=air");

        SigninResultData signin = AirRxNetworkHelper.pack(AirApi.signin(email, "second secret"), SigninResultData.class)
                .toBlocking().single();

        assertEquals(email, signin.account.username);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, ...) reads the 16 bytes as a positive number, and %032x pads to 32 hex
        // digits, so a digest that starts with a zero byte keeps its leading zeros.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
