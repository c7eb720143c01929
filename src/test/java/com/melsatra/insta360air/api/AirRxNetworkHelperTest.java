/*
 * Checks how AirRxNetworkHelper.pack turns backend answers into results. A code 0 answer is parsed
 * into the given result class; any other code comes out of the blocking call as an InstaApiError
 * carrying that code. Both tests call AirApi.checkType on a fresh address, and one of them makes
 * an account for it beforehand with a direct post.
 */
package com.melsatra.insta360air.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melsatra.insta360air.api.airresult.CheckTypeResultData;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.LocalBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.melsatra.insta360air.app.AppProcessTestRunner;

import java.net.URLEncoder;

@RunWith(AppProcessTestRunner.class)
public class AirRxNetworkHelperTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void aCodeZeroAnswerBecomesItsResultData() throws Exception {
        String email = LocalBackend.freshEmail();
        // The account is made outside the app, so checkType asks about an address the backend
        // already knows.
        LocalBackend.post("account/v1/signup", "username=" + URLEncoder.encode(email, "UTF-8")
                + "&password=0c9669ec677a29edba9daea8a68227df&source=air"); // the MD5 of "a"

        CheckTypeResultData result = AirRxNetworkHelper.pack(AirApi.checkType(email), CheckTypeResultData.class)
                .toBlocking().single();

        assertEquals("signup", result.type);
    }

    @Test
    public void anotherCodeBecomesAnInstaApiErrorWithThatCode() {
        try {
            AirRxNetworkHelper.pack(AirApi.checkType(LocalBackend.freshEmail()), CheckTypeResultData.class)
                    .toBlocking().single();
            // Reached only if the call returned a value instead of throwing.
            fail("an unknown account must not give a result");
        } catch (InstaApiError error) {
            // 1001: account not found
            assertEquals(1001, error.errorCode);
        }
    }
}
