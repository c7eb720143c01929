/*
 * Parses the app upgrade-check response from its nested "appVersion" object into public fields,
 * each assigned only when its key exists so missing entries keep Java defaults. The release note
 * is chosen by the language of the application's current resource configuration, with the
 * application fetched through Singleton. Compared with FwUpgradeResultData, the file size is kept
 * as a whole long, and the MD5 goes to file_md5.
 */
package com.melsatra.insta360air.api.apiresult.upgrade;

import android.content.res.Configuration;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;

import java.util.Locale;

/**
 * This works like FwUpgradeResultData; a response without "appVersion" leaves the fields at their
 * defaults.
 */
public class UpgradeResultData extends BaseApiResultData {

    public int id;
    public int temp;
    public int version_code;
    public String versionName;
    public String create_time;
    public String downloadUrl;
    public boolean forced;
    public String cNNote;
    public String app;
    public boolean important_tag;
    public String version;
    public String file_md5;
    public long file_size;

    public UpgradeResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        JSONObject appVersion = data.getJSONObject("appVersion");
        if (appVersion == null) {
            return;
        }

        if(appVersion.containsKey("app")){
            this.app = appVersion.getString("app");
        }
        if(appVersion.containsKey("id")){
            this.id = appVersion.getIntValue("id");
        }
        if(appVersion.containsKey("temp")){
            this.temp = appVersion.getIntValue("temp");
        }
        if(appVersion.containsKey("version_code")){
            this.version_code = appVersion.getIntValue("version_code");
        }
        // Both versionName and version come from "version", so they always hold the same text.
        if (appVersion.containsKey("version")) {
            this.versionName = appVersion.getString("version");
        }
        if(appVersion.containsKey("create_time")){
            this.create_time = appVersion.getString("create_time");
        }
        if(appVersion.containsKey("download_url")){
            this.downloadUrl = appVersion.getString("download_url");
        }
        if(appVersion.containsKey("forced")){
            // getBoolean returns a Boolean, and the containsKey guard keeps an absent key from
            // being unboxed.
            this.forced = appVersion.getBoolean("forced");
        }
        // Only a true value is copied in, so a false or absent tag leaves important_tag false,
        // which is also its default.
        if(appVersion.getBooleanValue("important_tag")){
            this.important_tag = appVersion.getBoolean("important_tag");
        }
        if (appVersion.containsKey("version")) {
            this.version = appVersion.getString("version");
        }
        if (appVersion.containsKey("file_md5")) {
            this.file_md5 = appVersion.getString("file_md5");
        }
        if (appVersion.containsKey("file_size")) {
            // Unboxed from the Long that getLong returns, and the guard keeps an absent key from
            // throwing.
            this.file_size = appVersion.getLong("file_size");
        }



        // Each entry under descriptions is an object per language tag carrying an optional "note".
        if (appVersion.containsKey("descriptions")) {
            JSONObject descriptions = appVersion.getJSONObject("descriptions");
            AirApplication application = (AirApplication) Singleton.get(AirApplication.class);
            Configuration config = application.getResources().getConfiguration();
            Locale locale = config.locale;
            // Language codes containing "zh" pick the "zh_cn" note, and all others pick "en_us",
            // so "de" reads en_us. A missing entry or "note" leaves cNNote null.
            if (locale.getLanguage().contains("zh")) {
                if(descriptions.containsKey("zh_cn")){

                    JSONObject zhJson = descriptions.getJSONObject("zh_cn");
                    if (zhJson.containsKey("note")){
                        cNNote = zhJson.getString("note");
                    }
                }
            } else {
                if(descriptions.containsKey("en_us")){

                    JSONObject enJson = descriptions.getJSONObject("en_us");
                    if (enJson.containsKey("note")){
                        cNNote = enJson.getString("note");
                    }
                }

            }

        }

    }

    @Override
    public String toString() {
        // Prints all thirteen fields, quoting the string ones.
        return "UpgradeResultData{" +
                "id=" + id +
                ", temp=" + temp +
                ", version_code=" + version_code +
                ", versionName='" + versionName + '\'' +
                ", create_time='" + create_time + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", forced=" + forced +
                ", cNNote='" + cNNote + '\'' +
                ", app='" + app + '\'' +
                ", important_tag=" + important_tag +
                ", version='" + version + '\'' +
                ", file_md5='" + file_md5 + '\'' +
                ", file_size=" + file_size +
                '}';
    }
}
