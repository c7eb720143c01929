/*
 * Keeps the watermark logo catalogue in three lists: fixed INSTA and NONE entries built in code,
 * and CUSTOM entries rebuilt from the "LOGOS_JSON2" preference. It also tracks which logo is
 * current. Custom logos are saved as JSON texts, each followed by "-", and add, delete and update
 * edit that one string by exact text match, so a Logo's toString must equal what was stored. On
 * construction the single instance migrates and prunes saved data, loads custom logos, then
 * restores the current logo from "LOGO_ID" or falls back to a default.
 */
package com.melsatra.insta360air.service;

import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.setting.Logo;
import com.melsatra.insta360air.model.setting.Logo.LogoType;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AirLogoManager {

    /**
     * Created eagerly when the class loads, so the constructor's preference reads and file checks
     * run on first use of the class.
     */
    private static AirLogoManager instance = new AirLogoManager();

    private Logger logger = Logger.getLogger(AirLogoManager.class, true);

    private List<Logo> mInstaLogoList;
    private List<Logo> mCustomLogoList;
    private List<Logo> mNoneLogoList;
    /**
     * Set by the constructor and kept non-null by it; setCurrentLogo mirrors its id into the
     * LOGO_ID preference.
     */
    private Logo mCurrentLogo;

    public static final String DEFAULT_LOGO_AIR_LOGO_WHITE = "default_logo_air_logo_white";
    public static final String DEFAULT_LOGO_AIR_LOGO_BLACK = "default_logo_air_logo_black";
    public static final String DEFAULT_LOGO_AIR_LOGO_BABY = "default_logo_air_logo_baby";
    public static final String DEFAULT_LOGO_WHITE = "default_logo_white";
    public static final String DEFAULT_LOGO_BLACK = "default_logo_black";
    public static final String DEFAULT_LOGO_NONE = "default_logo_none";

    private AirLogoManager() {
        mInstaLogoList = Arrays.asList(
                new Logo(LogoType.INSTA, DEFAULT_LOGO_AIR_LOGO_BLACK),
                new Logo(LogoType.INSTA, DEFAULT_LOGO_AIR_LOGO_WHITE),
                new Logo(LogoType.INSTA, DEFAULT_LOGO_AIR_LOGO_BABY)
        );
        mNoneLogoList = Arrays.asList(
                new Logo(LogoType.NONE, DEFAULT_LOGO_BLACK),
                new Logo(LogoType.NONE, DEFAULT_LOGO_WHITE),
                new Logo(LogoType.NONE, DEFAULT_LOGO_NONE)
        );
        // Must run after the two built-in lists exist, because it checks LOGO_ID against them, and
        // before LOGOS_JSON2 is read below, since it may rewrite or clear that value.
        checkOldVersion();
        mCustomLogoList = new ArrayList<Logo>();
        String allLogoJsonStr = AppValue.get("LOGOS_JSON2");
        logger.d("allLogoJsonStr " + allLogoJsonStr);
        if (allLogoJsonStr == null) {
            allLogoJsonStr = "";
        }
        // Custom logos are stored as JSON objects joined by "-"
        String[] allLogoJsonStrs = allLogoJsonStr.split("-");
        JSONObject json;
        Logo logo;
        for (String logoJsonStr : allLogoJsonStrs) {
            if (!logoJsonStr.equals("")) {
                try {
                    json = new JSONObject(logoJsonStr);
                    logo = new Logo(LogoType.CUSTOM, json);
                    // A custom logo's id is its image file path; an entry whose file is gone is
                    // cut from the stored string at once, e.g. "{A}-{B}-" with A's file missing
                    // becomes "{B}-".
                    if (new File(logo.getLogoId()).exists()) {
                        mCustomLogoList.add(logo);
                    } else {
                        allLogoJsonStr = allLogoJsonStr.replace(logoJsonStr + "-", "");
                        AppValue.set("LOGOS_JSON2", allLogoJsonStr);
                    }
                } catch (JSONException e) {
                    // A malformed entry is skipped but left in the stored string.
                    e.printStackTrace();
                }
            }
        }
        String logoId = AppValue.get("LOGO_ID");
        // An empty, missing or unknown id falls back to the default built-in logo, which getLogo
        // always finds.
        if (logoId == null || logoId.equals("") || getLogo(logoId) == null) {
            logoId = getDefaultLogo();
        }
        setCurrentLogo(getLogo(logoId));
    }

    public static AirLogoManager getInstance() {
        return instance;
    }

    // Migrates logos saved in the old format and clears stored logos outside the primary storage path
    private void checkOldVersion() {
        // Old-format data is converted once: the old key is emptied first, and the converted text
        // replaces whatever LOGOS_JSON2 held.
        String oldLogoJsonStr = AppValue.get("LOGO_CUSTOM_JSONARRAY");
        if (oldLogoJsonStr != null && !oldLogoJsonStr.equals("")) {
            AppValue.set("LOGO_CUSTOM_JSONARRAY", "");
            String newLogoJsonStr = "";
            if (oldLogoJsonStr == null) {
                oldLogoJsonStr = "";
            }
            JSONObject json;
            Logo logo;
            String[] strs = oldLogoJsonStr.split("-");
            for (int i = 0; i < strs.length; i++) {
                if (!strs[i].equals("")) {
                    try {
                        json = new JSONObject(strs[i]);
                        logo = new Logo(LogoType.CUSTOM, json);
                        // Old-format entries are stored with rotation 90 more than the new format;
                        // e.g. a stored 180 becomes 90, and a stored 0 wraps to 270.
                        logo.setRotation((logo.getRotation() + 270) % 360);
                        newLogoJsonStr += logo.toString() + "-";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            AppValue.set("LOGOS_JSON2", newLogoJsonStr);
        }
        // From here on, saved data is discarded unless it points inside the primary storage path.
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
        // A custom id outside the primary path is cleared; the constructor then treats the empty
        // id as unknown and picks the default.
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
            // Slashes are written as \/ so the path can be found inside JSON text; one entry
            // without it clears the whole list. split drops trailing empties, so "{A}-{B}-" checks
            // only A and B.
            if (!logos[i].contains(primary.replace("/", "\\/"))) {
                AppValue.set("LOGOS_JSON2", "");
                break;
            }
        }
    }

    /**
     * Returns the live list, not a copy; the INSTA and NONE lists come from Arrays.asList and
     * reject add or remove, while the CUSTOM list is mutable. An unmatched type gives null.
     */
    public List<Logo> getLogoList(LogoType logoType) {
        List<Logo> mInstaLogoList;
        switch (logoType) {
            case INSTA:
                mInstaLogoList = this.mInstaLogoList;
                break;
            case CUSTOM:
                mInstaLogoList = this.mCustomLogoList;
                break;
            case NONE:
                mInstaLogoList = this.mNoneLogoList;
                break;
            default:
                mInstaLogoList = null;
                break;
        }
        return mInstaLogoList;
    }

    /**
     * Order is INSTA, CUSTOM, NONE, which is the search order getLogo uses.
     */
    private List<Logo> getAllLogoList() {
        List<Logo> all = new ArrayList<Logo>();
        all.addAll(mInstaLogoList);
        all.addAll(mCustomLogoList);
        all.addAll(mNoneLogoList);
        return all;
    }

    public Logo getCurrentLogo() {
        return mCurrentLogo;
    }

    /**
     * The logo must be non-null, since its id is read here to save LOGO_ID.
     */
    public void setCurrentLogo(Logo logo) {
        mCurrentLogo = logo;
        AppValue.set("LOGO_ID", logo.getLogoId());
    }

    /**
     * Linear search over a freshly built combined list; the first logo with an equal id wins, and
     * null means no match.
     */
    public Logo getLogo(String logoId) {
        logger.d("getLogo() " + logoId);
        List<Logo> all = getAllLogoList();
        Iterator<Logo> iterator = all.iterator();
        while (iterator.hasNext()) {
            Logo logo = iterator.next();
            if (logo.getLogoId().equals(logoId)) {
                return logo;
            }
        }
        return null;
    }

    /**
     * Prepends both in memory and in the stored string, so list order and stored order stay
     * aligned; duplicates are not checked.
     */
    public void addCustomLogo(Logo logo) {
        mCustomLogoList.add(0, logo);
        String allLogoJsonStr = AppValue.get("LOGOS_JSON2");
        if (allLogoJsonStr == null) {
            allLogoJsonStr = "";
        }
        AppValue.set("LOGOS_JSON2", logo.toString() + "-" + allLogoJsonStr);
    }

    public void deleteCustomLogo(Logo logo) {
        // Identity comparison: only the exact current instance triggers choosing a new current
        // logo.
        if (logo == mCurrentLogo) {
            int index = mCustomLogoList.indexOf(mCurrentLogo);
            mCustomLogoList.remove(logo);
            if (mCustomLogoList.size() > 0) {
                // Picks the entry before the removed position, clamped to the first; e.g. deleting
                // index 2 of [a, b, c, d] selects b, and deleting index 0 selects the new first
                // entry.
                --index;
                if (index < 0) {
                    index = 0;
                }
                setCurrentLogo(mCustomLogoList.get(index));
            } else {
                String defaultLogoId = getDefaultLogo();
                setCurrentLogo(getLogo(defaultLogoId));
            }
        } else {
            mCustomLogoList.remove(logo);
        }

        String allLogoJsonStr = AppValue.get("LOGOS_JSON2");
        if (allLogoJsonStr == null) {
            allLogoJsonStr = "";
        }
        // Removal depends on logo.toString() matching the stored text exactly, including the
        // trailing "-".
        allLogoJsonStr = allLogoJsonStr.replace(logo.toString() + "-", "");
        AppValue.set("LOGOS_JSON2", allLogoJsonStr);
        // The logo id is the image file path, so this removes the image itself.
        new File(logo.getLogoId()).delete();
    }

    public void updateCustomLogo(Logo logo, int angle, int rotation, float alpha) {
        // The old serialized text must be captured before the setters run; afterwards toString
        // reflects the new values and the replace would find nothing.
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

    /**
     * Returns DEFAULT_LOGO_BLACK in every case, as the compared literals are equal.
     */
    private String getDefaultLogo() {
        if ("GooglePlay".equals("GooglePlay")) {
            return DEFAULT_LOGO_BLACK;
        } else {
            boolean isChinese = AirLanguageManager.getInstance().isCurrentLanguage("\u4e2d\u6587");
            if (isChinese) {
                return DEFAULT_LOGO_AIR_LOGO_BLACK;
            } else {
                return DEFAULT_LOGO_BLACK;
            }
        }
    }
}
