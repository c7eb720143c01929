/*
 * Groups string constants, each equal to its own field name, that serve as keys for web pages such
 * as help, terms of service and privacy policy.
 */
package com.melsatra.insta360air.service.meta;

public interface WebPageKey {

    // 日常recommend
    String about_daily_recommend = "about_daily_recommend";
    // 上传到服务器信息描述
    String about_upload_to_server = "about_upload_to_server";
    // 相机未连接
    String camera_unconnected = "camera_unconnected";
    // 固件升级步骤
    String firmware_upgrade = "firmware_upgrade";
    // 进阶使用说明
    String instruction_advanced = "instruction_advanced";
    // 初阶使用说明
    String instruction_beginner = "instruction_beginner";
    // 隐私政策
    String privacy_policy = "privacy_policy";
    // 问题与帮助
    String question_and_help = "question_and_help";
    // 服务条款
    String service_agreement = "service_agreement";

}
