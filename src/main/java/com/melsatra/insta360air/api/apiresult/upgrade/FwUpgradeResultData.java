/*
 * Parses an upgrade-check response by reading the nested "appVersion" object into public fields,
 * setting each one only when its key is present so absent keys keep Java defaults (0, false,
 * null). The release note is picked by the language of the application's current resource
 * configuration, so the same response can yield different notes on different devices. When
 * "appVersion" itself is missing, no field is touched.
 */
package com.melsatra.insta360air.api.apiresult.upgrade;

import android.content.res.Configuration;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;
import com.melsatra.insta360air.app.AirApplication;

import java.util.Locale;

public class FwUpgradeResultData extends BaseApiResultData {

    public int id;
    public int temp;
    public int version_code;
    public String versionName;
    public String create_time;
    public String downloadUrl;
    public boolean forced;
    // Release note in the device language (Chinese or English)
    public String cNNote;
    public float fileSize;
    public String fileMd5;
    public String app;
    public boolean important_tag;
    public String version;

    public FwUpgradeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        JSONObject appVersion = data.getJSONObject("appVersion");
        if (appVersion != null) {
            if (appVersion.containsKey("app")) {
                this.app = appVersion.getString("app");
            }
            if (appVersion.containsKey("id")) {
                this.id = appVersion.getIntValue("id");
            }
            if (appVersion.containsKey("temp")) {
                this.temp = appVersion.getIntValue("temp");
            }
            if (appVersion.containsKey("version_code")) {
                this.version_code = appVersion.getIntValue("version_code");
            }
            if (appVersion.containsKey("version")) {
                // The same "version" key feeds both versionName and version below, so the two are
                // either both null or both hold the same text.
                this.versionName = appVersion.getString("version");
            }
            if (appVersion.containsKey("create_time")) {
                this.create_time = appVersion.getString("create_time");
            }
            if (appVersion.containsKey("download_url")) {
                this.downloadUrl = appVersion.getString("download_url");
            }
            if (appVersion.containsKey("forced")) {
                // The guard matters because getBoolean returns a Boolean, and unboxing it for an
                // absent key would throw.
                this.forced = appVersion.getBoolean("forced");
            }
            if (appVersion.containsKey("file_size")) {
                // Read as a double and narrowed to float, so a size of 12.5 is stored as 12.5f.
                this.fileSize = (float) appVersion.getDoubleValue("file_size");
            }
            if (appVersion.containsKey("file_md5")) {
                this.fileMd5 = appVersion.getString("file_md5");
            }
            // Assigned only when the value reads true, so a false or absent tag leaves the field
            // at its default of false.
            if (appVersion.getBooleanValue("important_tag")) {
                this.important_tag = appVersion.getBoolean("important_tag");
            }
            if (appVersion.containsKey("version")) {
                this.version = appVersion.getString("version");
            }


            // descriptions holds one object per language tag, each with an optional "note" string.
            if (appVersion.containsKey("descriptions")) {
                JSONObject descriptions = appVersion.getJSONObject("descriptions");
                AirApplication application = AirApplication.getInstance();
                Configuration config = application.getResources().getConfiguration();
                Locale locale = config.locale;
                // Any language code containing "zh" selects the "zh_cn" note, and every other
                // language, such as "fr", reads "en_us". If the chosen entry or its "note" is
                // absent, cNNote stays null with no fallback to the other language.
                if (locale.getLanguage().contains("zh")) {
                    if (descriptions.containsKey("zh_cn")) {

                        JSONObject zhJson = descriptions.getJSONObject("zh_cn");
                        if (zhJson.containsKey("note")) {
                            cNNote = zhJson.getString("note");
                        }
                    }
                } else {
                    if (descriptions.containsKey("en_us")) {

                        JSONObject enJson = descriptions.getJSONObject("en_us");
                        if (enJson.containsKey("note")) {
                            cNNote = enJson.getString("note");
                        }
                    }

                }
            }
        }
    }

    @Override
    public String toString() {
        // Renders each field, with string values in single quotes and null strings printed as
        // null.
        return "UpgradeResultData{" +
                "id=" + id +
                ", temp=" + temp +
                ", version_code=" + version_code +
                ", versionName='" + versionName + '\'' +
                ", create_time='" + create_time + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", forced=" + forced +
                ", cNNote='" + cNNote + '\'' +
                ", fileSize=" + fileSize +
                ", fileMd5='" + fileMd5 + '\'' +
                ", app='" + app + '\'' +
                ", important_tag=" + important_tag +
                ", version='" + version + '\'' +
                '}';
    }
}
