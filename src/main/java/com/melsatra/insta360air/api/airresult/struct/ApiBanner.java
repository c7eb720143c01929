/*
 * Parses a promotional banner entry in which the "type" string decides what the "detail" object is
 * turned into. Post, account and tag banners unwrap a sub-object nested inside "detail", a webview
 * banner uses "detail" itself, and a signin banner keeps no detail. The id, cover image and the
 * two localized titles are copied whenever their keys are present, whatever the type.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.log.Logger;

public class ApiBanner {
    private static final Logger sLogger = Logger.getLogger(ApiBanner.class);

    /**
     * Holds an ApiPost, ApiAccount, ApiWebview or ApiTag according to type; it stays null for
     * signin, for an unknown type, or when "type" or "detail" is missing.
     */
    public Object detail;
    public String type;  //Banner的类型 type: [webview, share_post, share_tag, account, signin]
    public String cover;
    public int id;
    public String title_cn;
    public String title_en;

    /**
     * Returns null for a null argument; otherwise a new banner even if it has no type.
     */
    public static ApiBanner getApiBanner(JSONObject apiBannerJobj) {
        ApiBanner apiBanner = null;
        if (apiBannerJobj != null) {
            apiBanner = new ApiBanner();
        } else {
            return null;
        }

        if (apiBannerJobj.containsKey("type")) {
            apiBanner.type = apiBannerJobj.getString("type");

            // Detail is only read when a type was found, because the type selects its parser.
            if(apiBannerJobj.containsKey("detail")) {
                JSONObject detailJobj = apiBannerJobj.getJSONObject("detail");
                switch (apiBanner.type) {
                    case "share_post":
                        // For this case and for account and share_tag, the real object sits one
                        // level deeper, e.g. {"detail":{"account":{...}}}.
                        apiBanner.detail = ApiPost.getApiPost(detailJobj.getJSONObject("share_post"));
                        break;
                    case "account":
                        apiBanner.detail = ApiAccount.getApiAccount(detailJobj.getJSONObject("account"));
                        break;
                    case "webview":
                        // Unlike the other cases, the whole detail object is passed on with no
                        // nested key.
                        apiBanner.detail = ApiWebview.getApiWebview(detailJobj);
                        break;
                    case "share_tag":
                        apiBanner.detail = ApiTag.getApiTag(detailJobj.getJSONObject("tag"));
                        break;
                    // A signin banner carries no detail, so the field is left null.
                    case "signin":
                        break;
                }
            }
        }

        if(apiBannerJobj.containsKey("id")) {
            apiBanner.id = apiBannerJobj.getInteger("id");
        }

        if(apiBannerJobj.containsKey("cover")) {
            apiBanner.cover = apiBannerJobj.getString("cover");
        }

        if(apiBannerJobj.containsKey("title_cn")) {
            apiBanner.title_cn = apiBannerJobj.getString("title_cn");
        }

        if(apiBannerJobj.containsKey("title_en")) {
            apiBanner.title_en = apiBannerJobj.getString("title_en");
        }

        return apiBanner;
    }

    @Override
    public String toString() {
        return "ApiBanner{" +
                "detail=" + detail +
                ", type='" + type + '\'' +
                ", cover='" + cover + '\'' +
                ", title_cn='" + title_cn + '\'' +
                ", title_en='" + title_en + '\'' +
                '}';
    }
}
