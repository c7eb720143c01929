/*
 * Backend stand-in, device and app services: camera activation and serial lookups, compatibility,
 * app and firmware upgrades, the service agreement, splash, web pages, location, statistics and
 * launch records, push tokens, customer service, and the in-app live service.
 *
 * Licence gate: activation (device/v1/.../activate) is the camera's licence check, and the serial
 * lookups and the sign-up serial check rest on the maker's register of sold cameras. This stand-in
 * holds no such register: activate always answers 3003, isActivated answers false, the serial
 * lookups answer 3003 and checkSignupDeviceSerial answers ok=false. The live service is not here
 * either: its token check answers success=false and no stream is handed out.
 *
 * Content the operator publishes (releases, splash, web pages, banners, 3K phone list, service
 * agreement, the panoramas behind Weibo links) is posted as JSON to _stub/publish/{kind}; until
 * then the answers say "nothing new".
 * What the app reported (reports, feedback, launches, ...) is read back at GET _stub/records/{kind}.
 */
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.LinkedHashMap;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Codes;
import stubs.backend.BackendServer.Raw;
import stubs.backend.BackendServer.Req;
import stubs.backend.Store.Account;

class ServiceRoutes {

    private final BackendServer server;
    private final Store store;

    private ServiceRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
        JSONObject agreement = new JSONObject();
        agreement.put("refresh_code", 1);
        agreement.put("text", "Terms of the community and share service of this test server.");
        agreement.put("text_en", "Terms of the community and share service of this test server.");
        store.published.put("serviceAgreement", agreement);
        agreement.put("timestamp", store.now());
    }

    static void register(BackendServer s) {
        ServiceRoutes r = new ServiceRoutes(s);
        s.route("POST", "device/v1/air/activate", r::activate);
        s.route("POST", "device/v1/common/activate", r::activate);
        s.route("POST", "device/v1/air/isActivated", r::isActivated);
        s.route("GET", "device/v1/common/isActivated", r::isActivated);
        s.route("POST", "device/v1/air/findSerialByUUID", r::noRegister);
        s.route("POST", "device/v1/air/findUUIDBySerial", r::noRegister);
        s.route("POST", "device/v1/air/requestBackupSerial", r::noRegister);
        s.route("GET", "user/account/checkSignupDeviceSerial", r::checkSignupSerial);
        s.route("POST", "dev/v1/firmware/air", r::compatibility);
        s.route("POST", "device/v1/air/compatibility_3k", r::compatibility3k);
        s.route("POST", "dev/v1/upgrade/air", req -> r.upgrade(req, "app"));
        s.route("GET", "app/v1/common/upgrade/one_android", req -> r.upgrade(req, "app"));
        s.route("POST", "dev/v1/upgrade/air_firmware", req -> r.upgrade(req, "firmware"));
        s.route("GET", "app/v1/common/upgrade/one_firmware", req -> r.upgrade(req, "firmware"));
        s.route("POST", "dev/v1/webPage/getLatestServiceAgreement", r::serviceAgreement);
        s.route("POST", "dev/v1/webPage/recordServiceAgreement", r::recordServiceAgreement);
        s.route("GET", "pages/service_agreement", r::agreementPage);
        s.route("GET", "util/v1/fetchLocation", req -> r.location());
        s.route("GET", "util/v1/fetchIP", r::ip);
        s.route("GET", "util/v1/weibo/getPanoImage", r::weiboPanorama);
        s.route("POST", "dev/v1/splash/air", req -> r.splash());
        s.route("GET", "app/v1/common/splash/one_android", req -> r.splash());
        s.route("POST", "dev/v1/webPage/air", req -> r.webPages());
        s.route("GET", "app/v1/common/webPage/one_android", req -> r.webPages());
        s.route("POST", "dev/v1/sample/air", r::sample);
        s.route("POST", "statistics/v1/behavior/recordBehavior", r::recordBehavior);
        s.route("POST", "app/v1/common/launch/record", r::launch);
        s.route("POST", "app/v1/common/record/uploadCaptureItems", req -> r.record(req, "captureItems"));
        s.route("POST", "dev/v1/mobilePush/uploadDeviceToken", req -> r.record(req, "pushToken"));
        s.route("POST", "share/v1/platforms/record", req -> r.record(req, "platformShare"));
        s.route("POST", "dev/v1/record/facebookBinding", req -> r.record(req, "facebookBinding"));
        s.route("POST", "customer/v1/feedback/addFeedback", req -> r.record(req, "feedback"));
        s.route("POST", "customer/v1/customerService/getLink", r::customerLink);
        s.route("GET", "customer/v1/customerService/page/{ticket}", r::customerPage);
        s.route("POST", "customer/v1/customerService/applyUploadKey", r::logUploadKey);
        s.route("POST", "customer/v1/customerService/uploadLog", req -> r.record(req, "log"));
        s.route("GET", "nanolive/auth", r::liveAuth);
        s.route("GET", "nanolive/requestLive", req -> Raw.json(new JSONObject()));
        s.route("GET", "nanolive/defaultAvailable", r::liveAvailable);
        s.route("POST", "_stub/publish/{kind}", r::publish);
        s.route("GET", "_stub/records/{kind}", req -> {
            JSONObject records = new JSONObject();
            records.put("records", s.store.records.getOrDefault(req.vars.get("kind"), new JSONArray()));
            return Raw.json(records);
        });
    }

    /** What a call sent, kept under kind with the caller and the time. */
    private Object record(Req req, String kind) {
        JSONObject entry = new JSONObject();
        entry.put("params", new JSONObject(new LinkedHashMap<String, Object>(req.params)));
        entry.put("body", req.json);
        Account user = req.user();
        entry.put("user", user == null ? null : user.id);
        entry.put("time", store.now());
        store.record(kind, entry);
        return null;
    }

    private static String serialOf(Req req) {
        for (String name : new String[]{"serial", "device_serial", "sn"}) {
            if (req.param(name) != null) {
                return req.param(name);
            }
        }
        return null;
    }

    private Object activate(Req req) {
        record(req, "activation");
        throw new ApiError(Codes.DEVICE_REFUSED, "this server does not activate cameras");
    }

    private Object isActivated(Req req) {
        JSONObject data = new JSONObject();
        data.put("activated", false);
        data.put("serial", serialOf(req));
        return data;
    }

    private Object noRegister(Req req) {
        record(req, "serialLookup");
        throw new ApiError(Codes.DEVICE_REFUSED, "this server holds no register of cameras");
    }

    private Object checkSignupSerial(Req req) {
        record(req, "signupSerial");
        JSONObject data = new JSONObject();
        data.put("ok", false);
        return data;
    }

    private JSONArray releases(String kind) {
        JSONObject published = store.published.get(kind);
        JSONArray releases = published == null ? null : published.getJSONArray("releases");
        return releases == null ? new JSONArray() : releases;
    }

    /** Firmware versions this app works with: the published firmware releases. */
    private Object compatibility(Req req) {
        JSONArray versions = new JSONArray();
        for (int i = 0; i < releases("firmware").size(); i++) {
            versions.add(releases("firmware").getJSONObject(i).getString("version"));
        }
        JSONObject compatibility = new JSONObject();
        compatibility.put("firmware", versions);
        JSONObject data = new JSONObject();
        data.put("compatibility", compatibility);
        return data;
    }

    private Object compatibility3k(Req req) {
        JSONObject published = store.published.get("compatibility3k");
        JSONObject data = new JSONObject();
        data.put("devices", published == null || published.getJSONArray("devices") == null ? new JSONArray() : published.getJSONArray("devices"));
        return data;
    }

    /** Compares dotted versions number by number: 2.10.1 is newer than 2.9. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /** The newest published release, or the asked version itself when nothing newer is out. */
    private Object upgrade(Req req, String kind) {
        String asked = null;
        for (String name : new String[]{"version", "version_name", "app_version", "firmware_version"}) {
            asked = asked != null ? asked : req.param(name);
        }
        JSONObject latest = null;
        JSONArray releases = releases(kind);
        for (int i = 0; i < releases.size(); i++) {
            JSONObject release = releases.getJSONObject(i);
            if (latest == null || compareVersions(release.getString("version"), latest.getString("version")) > 0) {
                latest = release;
            }
        }
        JSONObject appVersion;
        if (latest != null && (asked == null || compareVersions(latest.getString("version"), asked) > 0)) {
            appVersion = (JSONObject) latest.clone();
        } else if (asked != null) {
            appVersion = new JSONObject();
            appVersion.put("version", asked);
        } else {
            throw new ApiError(Codes.NOT_FOUND, "no " + kind + " release published");
        }
        appVersion.put("app", kind.equals("app") ? "air" : "air_firmware");
        JSONObject data = new JSONObject();
        data.put("appVersion", appVersion);
        return data;
    }

    private Object serviceAgreement(Req req) {
        JSONObject agreement = store.published.get("serviceAgreement");
        String page = server.baseUrl() + "pages/service_agreement";
        JSONObject url = new JSONObject();
        url.put("service_agreement", page + "?lang=zh");
        url.put("service_agreement_en", page + "?lang=en");
        JSONObject description = new JSONObject();
        description.put("service_agreement", agreement.getString("text"));
        description.put("service_agreement_en", agreement.getString("text_en"));
        JSONObject data = new JSONObject();
        data.put("url", url);
        data.put("description", description);
        data.put("service_agreement", url.getString("service_agreement"));
        data.put("service_agreement_en", url.getString("service_agreement_en"));
        data.put("refresh_code", agreement.getIntValue("refresh_code"));
        data.put("timestamp", agreement.getLongValue("timestamp"));
        return data;
    }

    private Object recordServiceAgreement(Req req) {
        String serial = serialOf(req);
        // the app sends an empty serial when no camera is connected: the acceptance is kept too
        if (serial == null) {
            throw new ApiError(Codes.BAD_PARAM, "missing parameter serial");
        }
        JSONObject accepted = new JSONObject();
        accepted.put("timestamp", req.longParam("timestamp", 0));
        accepted.put("time", store.now());
        store.agreements.put(serial, accepted);
        return null;
    }

    private Object agreementPage(Req req) {
        JSONObject agreement = store.published.get("serviceAgreement");
        String text = "en".equals(req.param("lang")) ? agreement.getString("text_en") : agreement.getString("text");
        return Raw.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Service agreement</title></head><body><p>"
                + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>");
    }

    /** No geolocation database here: the location of the caller's address is unknown. */
    private Object location() {
        return new JSONObject();
    }

    private Object ip(Req req) {
        JSONObject data = new JSONObject();
        data.put("ip", req.remoteIp());
        return data;
    }

    /**
     * The panorama behind a Weibo link: this server cannot reach Weibo, so it knows only the links
     * the operator published, each with its picture, which it serves from its bucket.
     */
    private Object weiboPanorama(Req req) {
        JSONObject published = store.published.get("weiboPanoramas");
        String image = published == null ? null : published.getJSONObject("links").getString(req.need("weibo_url"));
        if (image == null) {
            throw new ApiError(Codes.NOT_FOUND, "no panorama known behind this link");
        }
        JSONObject data = new JSONObject();
        data.put("pano_image", image);
        return data;
    }

    private Object splash() {
        JSONObject splash = store.published.get("splash");
        JSONObject data = new JSONObject();
        if (splash != null) {
            data.put("splash", splash);
        }
        return data;
    }

    private Object webPages() {
        JSONObject pages = store.published.get("webPages");
        JSONObject data = new JSONObject();
        data.put("refresh_code", pages == null ? 0 : pages.getIntValue("refresh_code"));
        data.put("pages", pages == null || pages.getJSONObject("pages") == null ? new JSONObject() : pages.getJSONObject("pages"));
        return data;
    }

    private Object sample(Req req) {
        JSONObject sample = store.published.get("sample");
        if (sample == null) {
            throw new ApiError(Codes.NOT_FOUND, "no sample published");
        }
        JSONObject data = new JSONObject();
        data.put("sample", sample);
        return data;
    }

    private Object recordBehavior(Req req) {
        Object events = req.json instanceof JSONObject ? req.body().get("behaviors") : req.json;
        if (!(events instanceof JSONArray)) {
            throw new ApiError(Codes.BAD_PARAM, "a list of behaviors is expected");
        }
        for (Object event : (JSONArray) events) {
            store.record("behavior", event);
        }
        JSONObject data = new JSONObject();
        data.put("ok", true);
        return data;
    }

    /** One id per phone, kept across launches; the app sends it back as X-App-Local-Id. */
    private Object launch(Req req) {
        record(req, "launch");
        String phone = req.param("phone_uuid");
        String id = phone == null ? store.randomHex(8) : store.appLocalIds.computeIfAbsent(phone, k -> store.randomHex(8));
        JSONObject data = new JSONObject();
        data.put("app_local_id", id);
        return data;
    }

    private Object customerLink(Req req) {
        record(req, "customerService");
        JSONObject data = new JSONObject();
        data.put("url", server.baseUrl() + "customer/v1/customerService/page/" + (store.records.get("customerService").size() - 1));
        return data;
    }

    /** The page of one customer-service contact: what the app sent and the logs uploaded since. */
    private Object customerPage(Req req) {
        JSONArray tickets = store.records.get("customerService");
        int ticket;
        try {
            ticket = Integer.parseInt(req.vars.get("ticket"));
        } catch (NumberFormatException e) {
            ticket = -1;
        }
        if (tickets == null || ticket < 0 || ticket >= tickets.size()) {
            throw new ApiError(Codes.NOT_FOUND, "no such contact");
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Customer service</title></head><body><pre>")
                .append(tickets.getJSONObject(ticket).toJSONString().replace("<", "&lt;")).append("</pre><ul>");
        JSONArray logs = store.records.get("log");
        Object user = tickets.getJSONObject(ticket).get("user");
        for (int i = 0; logs != null && i < logs.size(); i++) {
            if (user != null && user.equals(logs.getJSONObject(i).get("user"))) {
                html.append("<li>").append(String.valueOf(logs.getJSONObject(i).getJSONObject("body")).replace("<", "&lt;")).append("</li>");
            }
        }
        return Raw.html(html.append("</ul></body></html>").toString());
    }

    private Object logUploadKey(Req req) {
        Account user = req.user();
        JSONObject data = server.oss.credentials();
        data.put("key", "logs/" + (user == null ? "anonymous" : String.valueOf(user.id)) + "/" + store.randomHex(8) + ".zip");
        return data;
    }

    /** Live invitation codes are the live service's to give; none are valid here. */
    private Object liveAuth(Req req) {
        record(req, "liveAuth");
        JSONObject answer = new JSONObject();
        answer.put("success", false);
        return Raw.json(answer);
    }

    private Object liveAvailable(Req req) {
        JSONObject answer = new JSONObject();
        answer.put("available", false);
        return Raw.json(answer);
    }

    private Object publish(Req req) {
        String kind = req.vars.get("kind");
        JSONObject content = req.body();
        if (kind.equals("serviceAgreement")) {
            JSONObject old = store.published.get(kind);
            content.put("refresh_code", old.getIntValue("refresh_code") + 1);
            content.put("timestamp", store.now());
            content.putIfAbsent("text", old.getString("text"));
            content.putIfAbsent("text_en", old.getString("text_en"));
        }
        if (kind.equals("weiboPanoramas")) {
            // {"links": {weibo link: picture in base64}}: each picture goes into the bucket, and
            // its link resolves to the picture's address there
            JSONObject links = content.getJSONObject("links");
            for (String link : links.keySet()) {
                byte[] image = Base64.getDecoder().decode(links.getString(link));
                links.put(link, server.oss.put("weibo/" + OssStorage.md5(image) + ".jpg", image, "image/jpeg"));
            }
        }
        store.published.put(kind, content);
        return null;
    }
}
