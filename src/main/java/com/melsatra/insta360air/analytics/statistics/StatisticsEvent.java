/*
 * One usage event: type, camera IP, serial number, creation time in milliseconds and string
 * parameters. toJSONObject and parseJSONObject give the form the cache stores on disk, with the
 * type written as its id string and the parameters nested under params.
 */
package com.melsatra.insta360air.analytics.statistics;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisticsEvent {

    private StatisticsEventType type;
    private String ip;
    private String serialNumber;
    private long timestamp;
    private HashMap<String, String> params = new HashMap<String,String>();

    public StatisticsEvent(StatisticsEventType type, String ip, String sn) {
        this.type = type;
        this.ip = ip;
        this.serialNumber = sn;
        // Creation time; parseJSONObject overwrites it so reloaded events keep the time they were
        // first recorded.
        this.timestamp = System.currentTimeMillis();
    }

    public void addParam(String key,String value) {
        params.put(key,value);
    }

    public void removeParam(String key) {
        params.remove(key);
    }

    public void addAllParams(Map<String,String> params) {
        // Keys already present are overwritten by the new values.
        this.params.putAll(params);
    }

    public StatisticsEventType getType() {
        return type;
    }

    public String getIp() {
        return ip;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public HashMap<String, String> getParams() {
        // Returns the live map, so changes made by the caller alter the event.
        return params;
    }

    public JSONObject toJSONObject() {
        JSONObject res = new JSONObject();
        res.put("ip", ip);
        res.put("type", type.getTypeId());
        res.put("serialNumber", serialNumber);
        res.put("timestamp",timestamp);
        // Copies each parameter into a nested object, e.g. params {mode=auto} becomes
        // "params":{"mode":"auto"}.
        Iterator<String> iter = params.keySet().iterator();
        JSONObject paramObj = new JSONObject();
        while(iter.hasNext()) {
            String key = iter.next();
            paramObj.put(key,params.get(key));
        }
        res.put("params", paramObj);
        return res;
    }

    public static StatisticsEvent parseJSONObject(JSONObject obj) {
        String type = obj.getString("type");
        String ip = obj.getString("ip");
        String sn = obj.getString("serialNumber");
        // An unknown type id becomes the first enum constant rather than failing.
        StatisticsEvent event = new StatisticsEvent(StatisticsEventType.fromTypeId(type),ip,sn);
        event.timestamp = obj.getLong("timestamp");
        JSONObject params = obj.getJSONObject("params");
        Iterator<String> iter = params.keySet().iterator();
        while(iter.hasNext()) {
            String key = iter.next();
            String value = params.getString(key);
            event.addParam(key, value);
        }
        return event;
    }
}
