/*
 * Keeps the watermark logos: three built-in INSTA logos, three NONE entries, and user-added custom
 * logos stored in app settings as JSON objects joined by dashes, plus the id of the current logo.
 * The eager singleton loads everything when the class initializes. The constructor first runs
 * checkOldVersion to migrate and prune stored records, then reads the custom list, dropping
 * entries whose image file is gone, and then restores the current logo. Add, delete and update
 * edit the in-memory list and rewrite the stored string by text replacement, so each relies on a
 * logo's toString matching its stored JSON exactly.
 */
package com.melsatra.insta360air.service.work;

import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.ui.setting.logo.Logo;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoManager {

    public static final String DEFAULT_LOGO_AIR_LOGO_BLACK = "default_logo_air_logo_black";
    public static final String DEFAULT_LOGO_AIR_LOGO_WHITE = "default_logo_air_logo_white";
    public static final String DEFAULT_LOGO_AIR_LOGO_BABY = "default_logo_air_logo_baby";
    public static final String DEFAULT_LOGO_BLACK = "default_logo_black";
    public static final String DEFAULT_LOGO_WHITE = "default_logo_white";
    public static final String DEFAULT_LOGO_NONE = "default_logo_none";

    /**
     * Created when the class loads, so the settings reads and migrations all happen on the first
     * access to the class.
     */
    private static LogoManager instance = new LogoManager();

    private Logger logger = Logger.getLogger(LogoManager.class, true);

    private List<Logo> mInstaLogoList = Arrays.asList(
            new Logo(Logo.LogoType.INSTA, DEFAULT_LOGO_AIR_LOGO_BLACK),
            new Logo(Logo.LogoType.INSTA, DEFAULT_LOGO_AIR_LOGO_WHITE),
            new Logo(Logo.LogoType.INSTA, DEFAULT_LOGO_AIR_LOGO_BABY));
    private List<Logo> mCustomLogoList;
    private List<Logo> mNoneLogoList = Arrays.asList(
            new Logo(Logo.LogoType.NONE, DEFAULT_LOGO_BLACK),
            new Logo(Logo.LogoType.NONE, DEFAULT_LOGO_WHITE),
            new Logo(Logo.LogoType.NONE, DEFAULT_LOGO_NONE));

    private Logo mCurrentLogo;

    public static LogoManager getInstance() {
        return instance;
    }

    private LogoManager() {
        // Runs after the field initializers but before mCustomLogoList is assigned, so the
        // built-in lists it compares against already exist.
        checkOldVersion();

        mCustomLogoList = new ArrayList<>();
        String allLogoJsonStr = AppValue.get("LOGOS_JSON2");
        logger.d("allLogoJsonStr " + allLogoJsonStr);
        if (allLogoJsonStr == null) {
            allLogoJsonStr = "";
        }
        // An empty store splits into one empty piece, which the empty check skips; a trailing dash
        // yields no extra piece.
        String[] allLogoJsonStrs = allLogoJsonStr.split("-");
        for (String logoJsonStr : allLogoJsonStrs) {
            if (!logoJsonStr.equals("")) {
                try {
                    JSONObject json = new JSONObject(logoJsonStr);
                    Logo logo = new Logo(Logo.LogoType.CUSTOM, json);
                    // A custom logo's id is its image file path. When that file is missing, the
                    // record and its trailing dash are removed from the store.
                    if (new File(logo.getLogoId()).exists()) {
                        mCustomLogoList.add(logo);
                    } else {
                        allLogoJsonStr = allLogoJsonStr.replace(logoJsonStr + "-", "");
                        AppValue.set("LOGOS_JSON2", allLogoJsonStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String logoId = AppValue.get("LOGO_ID");
        // Falls back to the default when the saved id is empty or names no known logo, for example
        // a custom logo dropped above.
        if (logoId == null || logoId.equals("") || getLogo(logoId) == null) {
            logoId = getDefaultLogo();
        }
        setCurrentLogo(getLogo(logoId));
    }

    /**
     * 检查旧版本的水印数据并修正：
     * 旧版本的自定义水印迁移到新的存储项，旋转角度减去90度；
     * 当前水印或已存水印不在主存储路径下时，清除对应记录
     */
    private void checkOldVersion() {
        String oldLogoJsonStr = AppValue.get("LOGO_CUSTOM_JSONARRAY");
        if (oldLogoJsonStr != null && !oldLogoJsonStr.equals("")) {
            // 有值，执行迁移操作
            AppValue.set("LOGO_CUSTOM_JSONARRAY", "");
            String allLogoJsonStr = "";
            String[] allLogoJsonStrs = oldLogoJsonStr.split("-");
            for (String logoJsonStr : allLogoJsonStrs) {
                if (!logoJsonStr.equals("")) {
                    try {
                        JSONObject json = new JSONObject(logoJsonStr);
                        Logo logo = new Logo(Logo.LogoType.CUSTOM, json);
                        // Migrated custom logos are rotated by -90 degrees; a stored 90 becomes 0,
                        // and a stored 0 wraps to 270.
                        logo.setRotation((logo.getRotation() + 270) % 360);
                        allLogoJsonStr += logo.toString() + "-";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            AppValue.set("LOGOS_JSON2", allLogoJsonStr);
        }

        // 清除不在主存储路径下的水印记录
        String primary = SystemUtils.getPrimaryStorageAppPath();
        String logo = AppValue.get("LOGO_ID");
        if (logo == null) {
            AppValue.set("LOGO_ID", "");
            logo = "";
        }

        boolean isCustomLogo = true;
        for (Logo l : mInstaLogoList) {
            if (l.getLogoId().equals(logo)) {
                isCustomLogo = false;
                break;
            }
        }

        for (Logo l : mNoneLogoList) {
            if (l.getLogoId().equals(logo)) {
                isCustomLogo = false;
                break;
            }
        }

        // Only ids that match no built-in logo are treated as custom paths, and such an id outside
        // the primary storage path is cleared.
        if (isCustomLogo && !logo.contains(primary)) {
            AppValue.set("LOGO_ID", "");
        }

        String allLogos = AppValue.get("LOGOS_JSON2");
        if (allLogos == null) {
            AppValue.set("LOGOS_JSON2", "");
            allLogos = "";
        }

        String[] logos = allLogos.split("-");
        for (int i = 0; i < logos.length; i++) {
            // The path is compared with each slash written as backslash-slash, JSON's escaped
            // form. If any single record lacks it, the whole custom store is cleared, not just
            // that record.
            if (!logos[i].contains(primary.replace("/", "\\/"))) {
                AppValue.set("LOGOS_JSON2", "");
                break;
            }
        }
    }

    /**
     * Returns the live lists; the INSTA and NONE lists come from Arrays.asList, so they are
     * fixed-size.
     */
    public List<Logo> getLogoList(Logo.LogoType logoType) {
        switch (logoType) {
            case INSTA:
                return mInstaLogoList;
            case CUSTOM:
                return mCustomLogoList;
            case NONE:
                return mNoneLogoList;
            default:
                return null;
        }
    }

    private List<Logo> getAllLogoList() {
        List<Logo> all = new ArrayList<>();
        all.addAll(mInstaLogoList);
        all.addAll(mCustomLogoList);
        all.addAll(mNoneLogoList);
        return all;
    }

    public Logo getCurrentLogo() {
        return mCurrentLogo;
    }

    /**
     * Saving the id here is what the constructor reads back as LOGO_ID on the next start.
     */
    public void setCurrentLogo(Logo logo) {
        this.mCurrentLogo = logo;
        AppValue.set("LOGO_ID", logo.getLogoId());
    }

    /**
     * Searches INSTA, then CUSTOM, then NONE, and returns the first logo whose id matches, or
     * null.
     */
    public Logo getLogo(String logoId) {
        logger.d("getLogo() " + logoId);
        List<Logo> all = getAllLogoList();
        for (Logo logo : all) {
            if (logo.getLogoId().equals(logoId)) {
                return logo;
            }
        }
        return null;
    }

    /**
     * Prepends to both the list and the stored string, so both keep newest-first order.
     */
    public void addCustomLogo(Logo logo) {
        mCustomLogoList.add(0, logo);

        String allLogoJsonStr = AppValue.get("LOGOS_JSON2");
        if (allLogoJsonStr == null) {
            allLogoJsonStr = "";
        }
        allLogoJsonStr = logo.toString() + "-" + allLogoJsonStr;
        AppValue.set("LOGOS_JSON2", allLogoJsonStr);
    }

    public void deleteCustomLogo(Logo logo) {
        if (logo == mCurrentLogo) {
            // 删除当前水印，切换到相邻的水印
            int index = mCustomLogoList.indexOf(mCurrentLogo);
            mCustomLogoList.remove(logo);

            if (mCustomLogoList.size() > 0) {
                index--;
                if (index < 0) {
                    index = 0;
                }
                setCurrentLogo(mCustomLogoList.get(index));
            } else {
                // With no custom logos left, the default logo becomes current.
                setCurrentLogo(getLogo(getDefaultLogo()));
            }
        } else {
            mCustomLogoList.remove(logo);
        }

        // 删除记录及本地文件
        String allLogoJsonStr = AppValue.get("LOGOS_JSON2");
        if (allLogoJsonStr == null) {
            allLogoJsonStr = "";
        }
        allLogoJsonStr = allLogoJsonStr.replace(logo.toString() + "-", "");
        AppValue.set("LOGOS_JSON2", allLogoJsonStr);
        // The logo's image file is removed along with its record.
        new File(logo.getLogoId()).delete();
    }

    public void updateCustomLogo(Logo logo, int angle, int rotation, float alpha) {
        // Captured before the setters change the fields, since the replacement must find the
        // record in its old serialized form.
        String oldLogoJsonStr = logo.toString() + "-";
        logo.setAngle(angle);
        logo.setRotation(rotation);
        logo.setAlpha(alpha);
        String allLogoJsonStr = AppValue.get("LOGOS_JSON2");
        if (allLogoJsonStr == null) {
            allLogoJsonStr = "";
        }
        allLogoJsonStr = allLogoJsonStr.replace(oldLogoJsonStr, logo.toString() + "-");
        AppValue.set("LOGOS_JSON2", allLogoJsonStr);
    }

    private String getDefaultLogo() {
        if ("Official".equals("GooglePlay")) {
            return DEFAULT_LOGO_BLACK;
        }
        // Uses the black Air logo when the language manager reports the language named by this
        // escaped string as current, and the plain black entry otherwise.
        if (AirLanguageManager.getInstance().isCurrentLanguage("\u4e2d\u6587")) {
            return DEFAULT_LOGO_AIR_LOGO_BLACK;
        }
        return DEFAULT_LOGO_BLACK;
    }

}
