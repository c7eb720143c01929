/*
 * Holds the app-wide choice of watermark logo and keeps it in step with the stored setting
 * "SETTING_LOGO_CHOICE" through AppValue. The constructor loads the saved id, or a locale-based
 * default when none is stored. Callers turn an id into resources by two lookups: a preview icon
 * for the picker, and the drawable that is actually applied, which for two ids depends on the app
 * language. setSelectedLogo writes the in-memory value and the stored value together, so both
 * agree after each change.
 */
package com.melsatra.insta360air.service.work;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.service.AirLanguageManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WorkLogoManager {
    /**
     * Created eagerly when the class loads, so the constructor reads AppValue at that moment;
     * AppValue must be readable before the first getInstance call.
     */
    private static WorkLogoManager instance = new WorkLogoManager();
    /**
     * Fixed order of the choices shown in the picker; Arrays.asList gives a fixed-size list, so
     * add or remove on the returned list throws.
     */
    private List<String> allLogo = Arrays.asList(
            LogoID.black,
            LogoID.airlogo_black,
            LogoID.airlogo_white,
            LogoID.airlogo_baby,
            LogoID.none
    );
    private String selectedLogo;

    public static WorkLogoManager getInstance() {
        return instance;
    }

    private WorkLogoManager() {
        String logoId = AppValue.get("SETTING_LOGO_CHOICE");
        // Null means nothing has been saved yet; the default is not written back until
        // setSelectedLogo is called.
        if (logoId == null) {
            logoId = getDefaultLogo();
        }
        selectedLogo = logoId;
    }

    private String getDefaultLogo() {
        // Uses the system locale, not AirLanguageManager: a language code containing "zh" gives
        // airlogo_white, and any other, for example "en", gives black.
        return Locale.getDefault().getLanguage().contains("zh") ? LogoID.airlogo_white : LogoID.black;
    }

    public List<String> getAll() {
        return allLogo;
    }

    public Integer getLogoPreviewRes(String logoId) {
        Integer res = null;
        // A switch on a String throws NullPointerException for a null id; an id outside LogoID
        // matches no case and returns null.
        switch (logoId) {
            case LogoID.black: {
                res = R.mipmap.setting_ic_black;
                break;
            }
            case LogoID.airlogo_black: {
                res = R.mipmap.setting_ic_logoblack_en;
                break;
            }
            case LogoID.airlogo_baby: {
                res = R.mipmap.setting_ic_logobaby;
                break;
            }
            case LogoID.airlogo_white: {
                res = R.mipmap.setting_ic_logowhite_en;
                break;
            }
            case LogoID.none: {
                res = R.mipmap.setting_ic_logonone_en;
                break;
            }
        }
        return res;
    }

    public Integer getLogoRes(String logoId) {
        Integer res = null;
        // The app's own language setting picks the _zh or _en drawable for the black and white Air
        // logos; the other ids ignore it.
        boolean isZh = AirLanguageManager.getInstance().getCurrentLanguage().equals("中文");
        switch (logoId) {
            case LogoID.black: {
                res = R.drawable.__logo_black;
                break;
            }
            case LogoID.airlogo_black: {
                res = isZh ? R.drawable.airlogo_black_zh : R.drawable.airlogo_black_en;
                break;
            }
            case LogoID.airlogo_baby: {
                res = R.drawable.airlogo_baby;
                break;
            }
            case LogoID.airlogo_white: {
                res = isZh ? R.drawable.airlogo_white_zh : R.drawable.airlogo_white_en;
                break;
            }
            case LogoID.none: {
                // None maps to null, so callers of getLogoRes and getSelectedLogoRes must treat
                // null as "draw no logo".
                res = null;
                break;
            }
        }
        return res;
    }

    public Integer getSelectedLogoRes() {
        return getLogoRes(selectedLogo);
    }

    public String getSelectedLogo() {
        return selectedLogo;
    }

    /**
     * The id is not checked against allLogo, and any string given here is persisted as is.
     */
    public void setSelectedLogo(String logoId) {
        this.selectedLogo = logoId;
        AppValue.set("SETTING_LOGO_CHOICE", logoId);
    }

    public interface LogoID {
        String black = "black";
        String airlogo_black = "airlogo_black";
        String airlogo_baby = "airlogo_baby";
        String airlogo_white = "airlogo_white";
        String none = "none";
    }
}
