/*
 * Flattens the nested "follow" object into three fields: follow_uid and uid as ints, and
 * create_time as a long.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class DoFollowResultData extends BaseApiResultData {
    public int follow_uid;
    public int uid;
    public long create_time;
    public DoFollowResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Each inner key is optional and leaves its field at 0 when absent. If "follow" itself is
        // missing, all three fields stay 0, so a zero id cannot be told apart from no answer.
        if (data.containsKey("follow")) {
            JSONObject followJobj = data.getJSONObject("follow");
            // getInteger and getLong return boxed values, so a key present with a JSON null value
            // throws NullPointerException on unboxing.
            if(followJobj.containsKey("follow_uid")){
                follow_uid = followJobj.getInteger("follow_uid");
            }
            if(followJobj.containsKey("uid")){
                uid = followJobj.getInteger("uid");
            }
            if(followJobj.containsKey("create_time")){
                create_time = followJobj.getLong("create_time");
            }
        }
    }

    @Override
    public String toString() {
        return "DoFollowResultData{" +
                "follow_uid='" + follow_uid + '\'' +
                ", uid='" + uid + '\'' +
                ", create_time=" + create_time +
                '}';
    }
}
