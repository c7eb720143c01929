/*
 * Base class for media sources: it holds the source's payload, a cached offset string and the
 * FishEyeMode parsed from it, plus a string map used for flags such as quick response.
 * updateOffset stores and parses an offset and marks it ready, while applyOffset only stores and
 * parses, so subclasses can decide readiness themselves. Static helpers check whether a string
 * looks like offset data or round-trips through Base64.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Source<T> implements ISource<T>, Serializable {

    /**
     * Parsed anew on each getDefaultTextureVO call, so every caller gets its own FishEyeMode.
     */
    public static final String DEFAULT_OFFSET = "2_676.50_717.25_714.00_0.00_0.00_0.36_674.55_2160.15_724.35_0.00_0.00_0.00_2880_1440";

    /**
     * Backs getString and putString; the quick-response flags live here as "true"/"false" strings,
     * and an unset key reads as null.
     */
    protected HashMap<String, String> stringValues = new HashMap<>();
    /**
     * Set by updateOffset, or by subclasses once textureVO is built from a real offset;
     * applyOffset leaves it unchanged.
     */
    protected boolean offsetReady = false;
    protected T data = null;

    /**
     * OffsetData+TextureVO缓存数据
     */
    protected String offset;
    protected FishEyeMode textureVO = null;

    @Override
    public SOURCE_TYPE getType() {
        return null;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public FishEyeMode getTextureVO() {
        return textureVO;
    }

    @Override
    public String getOffset() {
        return offset;
    }

    @Override
    public void updateOffset(String offset) {
        // A null or empty offset is ignored, keeping the previous offset, textureVO and readiness.
        if (!TextUtils.isEmpty(offset)) {
            this.offset = offset;
            this.textureVO = FishEyeMode.parseOffset(offset);
            offsetReady = true;
        }
    }

    protected void applyOffset(String offset) {
        if (!TextUtils.isEmpty(offset)) {
            this.offset = offset;
            this.textureVO = FishEyeMode.parseOffset(offset);
        }
    }

    public FishEyeMode getDefaultTextureVO() {
        return FishEyeMode.parseOffset(DEFAULT_OFFSET);
    }

    public static boolean isOffsetData(String str) {
        return isOffsetFormat(str);
    }

    private static boolean isOffsetFormat(String str) {
        if (str == null || str.length() < 80) {
            return false;
        }
        // 正则匹配
        Pattern pattern = Pattern.compile("[\\d_\\.\\-\\+\\s\\n\\t]+");
        Matcher matcher = pattern.matcher(str);
        // Requiring the first match to span from index 0 to the end makes the whole string consist
        // only of digits, '_', '.', '-', '+' and whitespace; one letter anywhere makes it fail.
        if (!matcher.find() || matcher.start() != 0 || matcher.end() != str.length()) {
            return false;
        }
        return true;
    }

    public static boolean isBase64Data(String str) {
        try {
            // A string that is not valid Base64 throws here and falls through to false.
            String decodeStr = new String(Base64.decode(str, Base64.DEFAULT));
            Log.i("base64", "decodeStr:" + decodeStr);
            // Base64.DEFAULT wraps lines and ends with a newline, so the input matches only if it
            // carries the same line breaks.
            String encodeStr = new String(Base64.encode(decodeStr.getBytes(), Base64.DEFAULT));
            Log.i("base64", "encodeStr:" + encodeStr);
            if (encodeStr.equals(str)) {
                return true;
            }
        } catch (Throwable e) {
            Log.e("base64", "e:" + e.getMessage());
        }
        return false;
    }

    @Override
    public MODEL_TYPE getModelType() {
        return MODEL_TYPE.NORMAL;
    }

    /**
     * 设置是否快速响应中
     */
    public void setNeedQuickResponse(boolean needQuickResponse) {
        putString("need_quick_response", needQuickResponse ? "true" : "false");
    }

    /**
     * 外部处理，true表示需要快速响应
     */
    public boolean needQuickResponse() {
        String needResponse = getString("need_quick_response");
        // An unset key counts as false.
        return needResponse != null && needResponse.equals("true");
    }

    /**
     * 标识是否快速响应中
     */
    public boolean isQuickResponse() {
        String isQuickResponse = getString("quick_response");
        return isQuickResponse != null && isQuickResponse.equals("true");
    }

    /**
     * 设置外部处理，true当前是处于快速响应状态
     */
    public void setQuickResponse(boolean isQuickResponse) {
        putString("quick_response", isQuickResponse ? "true" : "false");
    }

    @Override
    public String getString(String key) {
        return stringValues.get(key);
    }

    @Override
    public void putString(String key, String value) {
        stringValues.put(key, value);
    }

    @Override
    public String toString() {
        // Calls the overridable getters, so in subclasses that build textureVO lazily this can
        // trigger offset parsing.
        return getClass().getSimpleName() + " type:" + getType() + " data:" + getData() + " texture:" + getTextureVO();
    }

}
