/*
 * Stand-in for the Kakao SDK (KakaoLink and message templates; not served here), written from
 * the app's calls. It behaves as on a device without KakaoTalk:
 * the answer KakaoTalk gives to a sent link. With no KakaoTalk, none is made.
 */
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
