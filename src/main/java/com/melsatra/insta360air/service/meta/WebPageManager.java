/*
 * Keeps a table of web page URLs keyed by page name, stored as JSON on external storage together
 * with a refresh code. The lazily created singleton loads that file in its constructor.
 * updateWebPages replaces the table only when it is given a higher refresh code. It then writes
 * the table back and raises a per-page update flag in AppValue for six fixed page names.
 * getWebPage picks a language-specific key, and isWebPageHasUpdate reads the flag for a page name.
 */
package com.melsatra.insta360air.service.meta;

import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.util.FileKit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebPageManager {
    public static final Logger logger = Logger.getLogger(WebPageManager.class);
    private static final String STORE_DIR = "/Insta360Air/meta/webPage";
    private static final String CONFIG_FILE_NAME = "webPage.json";
    private static final String JSON_KEY_REFRESH_CODE = "refresh_code";
    private static final String JSON_KEY_WEB_PAGES = "pages";

    private static WebPageManager instance;
    /**
     * Starts at -1 so that the first update with code 0 or above is accepted when no file was
     * loaded.
     */
    private int refreshCode = -1;
    private Map<String, String> pages;

    public static WebPageManager getInstance() {
        if (instance == null) {
            instance = new WebPageManager();
        }
        return instance;
    }

    private WebPageManager() {
        try {
            // Any exception thrown while reading or parsing the stored file is swallowed here, so
            // the manager still comes up, with pages possibly still null.
            loadPages();
        } catch (Exception e) {
        }
    }

    public String getWebPage(String key) {
        // Unless the current language matches the literal checked here, the key gets an _en
        // suffix: for example privacy_policy is looked up as privacy_policy_en.
        if (!AirLanguageManager.getInstance().isCurrentLanguage("中文")) {
            key += "_en";
        }
        return pages == null ? null : pages.get(key);
    }

    public boolean isWebPageHasUpdate(String key) {
        return AppValue.notEmpty("WEBPAGE_UPDATE_" + key);
    }

    public void updateWebPages(int refreshCode, Map<String, String> pages) {
        // Strictly greater only: an equal or lower refresh code leaves the table, the file and the
        // flags untouched.
        if (refreshCode > this.refreshCode) {
            this.refreshCode = refreshCode;
            this.pages = pages;
            savePages();
            setAllHasUpdate();
        }
    }

    public void setAllHasUpdate() {
        AppValue.setNotEmpty("WEBPAGE_UPDATE_service_agreement");
        AppValue.setNotEmpty("WEBPAGE_UPDATE_question_and_help");
        AppValue.setNotEmpty("WEBPAGE_UPDATE_privacy_policy");
        AppValue.setNotEmpty("WEBPAGE_UPDATE_instruction_beginner");
        AppValue.setNotEmpty("WEBPAGE_UPDATE_firmware_upgrade");
        AppValue.setNotEmpty("WEBPAGE_UPDATE_instruction_advanced");
    }

    private void savePages() {
        JSONObject json = new JSONObject();
        json.put(JSON_KEY_REFRESH_CODE, this.refreshCode);
        JSONObject pageJSON = new JSONObject();
        for (String key : this.pages.keySet()) {
            String url = this.pages.get(key);
            pageJSON.put(key, url);
        }
        json.put(JSON_KEY_WEB_PAGES, pageJSON);
        File dir = new File(Environment.getExternalStorageDirectory(), STORE_DIR);
        File configFile = new File(dir, CONFIG_FILE_NAME);
        FileKit.writeFileContent(configFile, json.toJSONString());
    }

    private void loadPages() {
        File dir = new File(Environment.getExternalStorageDirectory(), STORE_DIR);
        File configFile = new File(dir, CONFIG_FILE_NAME);
        if (configFile.exists()) {
            String str = FileKit.readFileContent(configFile);
            JSONObject json = JSONObject.parseObject(str);
            JSONObject pageJSON = json.getJSONObject(JSON_KEY_WEB_PAGES);

            pages = new HashMap<>();
            for (String key : pageJSON.keySet()) {
                String url = pageJSON.getString(key);
                pages.put(key, url);
            }
            // If the file lacks refresh_code, unboxing the missing value throws after pages were
            // already filled; the constructor swallows that and refreshCode stays -1.
            this.refreshCode = json.getInteger(JSON_KEY_REFRESH_CODE);
        }
    }
}
