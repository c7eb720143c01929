/*
 * Maps API error codes to account-related messages. get returns the resolved text through StrKit
 * and getMsgId returns the string resource id, and both use the same code groups, so a new code
 * must be added to both. getCommunityMsgId recognises only 1001.
 */
package com.melsatra.insta360air.api.error;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.util.StrKit;

public class ErrorMsg {

    public static String get(int errorCode) {

        String errorMsg;
        switch (errorCode) {
            // Codes share messages in pairs, so 1000 and 1005 both map to account_exist, and 2000
            // resolves like 1001.
            case 1000:
            case 1005:
                errorMsg = StrKit.getString(R.string.account_exist);
                break;
            case 1001:
            case 2000:
                errorMsg = StrKit.getString(R.string.account_not_exist);
                break;
            case 1002:
                errorMsg = StrKit.getString(R.string.account_pwd_error);
                break;
            case 1004:
            case 2001:
                errorMsg = StrKit.getString(R.string.verify_code_invalid);
                break;
            default:
                // Unlike getMsgId, the fallback here is a fixed English literal rather than
                // R.string.api_error, so unknown codes are not localised.
                errorMsg = "Api Error";
                break;

        }

        return errorMsg;
    }

    public static int getMsgId(int errorCode) {

        int errorMsgId;
        switch (errorCode) {
            case 1000:
            case 1005:
                errorMsgId = R.string.account_exist;
                break;
            case 1001:
            case 2000:
                errorMsgId = R.string.account_not_exist;
                break;
            case 1002:
                errorMsgId = R.string.account_pwd_error;
                break;
            case 1004:
            case 2001:
                errorMsgId = R.string.verify_code_invalid;
                break;
            default:
                errorMsgId = R.string.api_error;
                break;
        }

        return errorMsgId;
    }

    public static int getCommunityMsgId(int errorCode) {

        int errorMsgId;
        switch (errorCode) {
            case 1001:
                errorMsgId = R.string.account_not_exist;
                break;
            // Any other code, including 1002 or 2000, falls back to the generic api_error message.
            default:
                errorMsgId = R.string.api_error;
                break;
        }

        return errorMsgId;
    }
}
