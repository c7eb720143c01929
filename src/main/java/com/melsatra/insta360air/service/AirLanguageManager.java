/*
 * Tracks the app's chosen language as one of seven display names and maps it to a Locale, which
 * AirApplication.resetLanguage applies. The name is stored under the APP_LANGUAGE key through
 * AppValue. The first getInstance call runs syncLanguage, which reads the stored name and
 * otherwise falls back to one derived from the device locale. Every change goes through
 * setCurrentLanguage, which applies the locale, remembers the name and persists it, in that order.
 */
package com.melsatra.insta360air.service;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AirLanguageManager {
    private static final Logger logger = Logger.getLogger(AirLanguageManager.class);

    private static AirLanguageManager instance;

    /**
     * Holds one of the display-name constants, or whatever unknown name was last passed to
     * setCurrentLanguage. It is null only until syncLanguage has run.
     */
    private String mCurrentLanguage;  //当前语言

    public static final String ENGLISH = "English";
    public static final String SIMPLIFIED_CHINESE = "中文";
    public static final String JAPANESE = "日本語";
    public static final String GERMAN = "Deutsch";
    public static final String FRENCH = "Français";
    public static final String RUSSIAN = "русский";
    public static final String TRADITIONAL_CHINESE = "繁體中文";

    private AirLanguageManager() {
    }

    public static AirLanguageManager getInstance() {
        if (instance == null) {
            instance = new AirLanguageManager();
            instance.syncLanguage();
        }
        return instance;
    }

    public void syncLanguage() {
        mCurrentLanguage = AppValue.get("APP_LANGUAGE");
        String defaultLanguage = getDefaultLanguage();
        // Both branches call setCurrentLanguage, so even an unchanged stored value re-applies the
        // locale and is written back.
        if (mCurrentLanguage == null || mCurrentLanguage.equals(defaultLanguage)) {// 如果配置文件中没有记录，或者配置文件中的语言和默认语言一致
            setCurrentLanguage(defaultLanguage);
        } else {
            setCurrentLanguage(mCurrentLanguage);
        }
    }
    /**
     * 获取默认语言
     *
     * @return 默认语言（APP支持的语言库中的语言）
     */
    public String getDefaultLanguage() {
        AirApplication app = Singleton.get(AirApplication.class);
        Locale local = app.getResources().getConfiguration().locale;
        String language = local.getLanguage();
        String touId = local.getCountry();
        logger.d("default local : " + local);

        // Example: a device locale of zh_HK yields TRADITIONAL_CHINESE, zh_CN yields
        // SIMPLIFIED_CHINESE, and a language outside the six listed, such as es, yields ENGLISH.
        return language.equals("en") ? ENGLISH
                : language.equals("zh") ? ((touId.equals("TW") || touId.equals("HK")) ? TRADITIONAL_CHINESE : SIMPLIFIED_CHINESE)
                : language.equals("ja") ? JAPANESE
                : language.equals("de") ? GERMAN
                : language.equals("fr") ? FRENCH
                : language.equals("ru") ? RUSSIAN
                : ENGLISH;
    }

    /**
     * 获取支持的语言名称List
     *
     * @return 支持的语言名称List
     */
    public List<String> getSupportedLanguages() {
        return Arrays.asList(ENGLISH, GERMAN, FRENCH, JAPANESE, RUSSIAN, SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE);
    }

    /**
     * 获取当前使用的语言
     *
     * @return 当前使用的语言
     */
    public String getCurrentLanguage() {
        return mCurrentLanguage;
    }

    /**
     * 修改APP语言，未知语言时使用英语
     */
    public void setCurrentLanguage(String language) {
        logger.d("set language : " + language);
        Locale locale;
        // A switch on a null String throws NullPointerException, so language must be non-null. An
        // unknown name gets the English locale, but the unknown name itself is what gets stored
        // and returned by getCurrentLanguage.
        switch (language) {
            case ENGLISH:
                locale = Locale.ENGLISH;
                break;
            case JAPANESE:
                locale = Locale.JAPAN;
                break;
            case GERMAN:
                locale = Locale.GERMANY;
                break;
            case FRENCH:
                locale = Locale.FRANCE;
                break;
            case RUSSIAN:
                locale = new Locale("ru", "RU");
                break;
            case TRADITIONAL_CHINESE:
                locale = Locale.TAIWAN;
                break;
            case SIMPLIFIED_CHINESE:
                locale = Locale.CHINA;
                break;
            default:
                locale = Locale.ENGLISH;
                break;
        }
        AirApplication app = Singleton.get(AirApplication.class);
        app.resetLanguage(locale);
        mCurrentLanguage = language;
        AppValue.set("APP_LANGUAGE", mCurrentLanguage);
    }

    /**
     * 判断当前使用的语言
     *
     * @param language 语言名称
     * @return 如果language代表的语言和当前语言相同，返回TRUE
     */
    public boolean isCurrentLanguage(String language) {
        // Needs syncLanguage to have run first, which getInstance guarantees, since a null current
        // language would throw here.
        return mCurrentLanguage.equals(language);
    }

    /**
     * 获取当前APP设置的简写语言
     *
     * @return 当前APP设置的简写语言
     */
    public String getCurrentLanguageAbbreviation() {
        String localAbbr;
        // Returns null for a name outside the seven constants, which happens when
        // setCurrentLanguage was given an unknown name.
        switch (mCurrentLanguage){
            case ENGLISH:
                localAbbr = "en";
                break;
            case TRADITIONAL_CHINESE:
                localAbbr = "zh-HK";
                break;
            case SIMPLIFIED_CHINESE:
                localAbbr = "zh-CN";
                break;
            case JAPANESE:
                localAbbr = "ja";
                break;
            case GERMAN:
                localAbbr = "de";
                break;
            case FRENCH:
                localAbbr = "fr";
                break;
            case RUSSIAN:
                localAbbr = "ru";
                break;
            default:
                localAbbr = null;
                break;
        }
        return localAbbr;
    }
}
