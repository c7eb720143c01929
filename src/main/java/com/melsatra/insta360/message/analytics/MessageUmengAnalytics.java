/*
 * Reports page visits and messaging events to the analytics implementation held in the static
 * analytics field. The page methods pass the fragment's class name as the page name, so a start
 * and its matching end carry the same key. Each event method builds a fresh string map of
 * parameters from its arguments and, for most events, from the country returned by
 * MessageManager's dependency. It then hands that map, MessageManager's context and an event
 * constant to count. Numbers and booleans are turned into strings first, so an unread count of 3
 * travels as "3".
 */
package com.melsatra.insta360.message.analytics;

import android.support.v4.app.Fragment;

import com.melsatra.insta360.message.MessageManager;

import java.util.HashMap;
import java.util.Map;

public class MessageUmengAnalytics {

	/**
	 * Created once when the class loads and shared by every reporting method; nothing in this
	 * class replaces it.
	 */
	private static IAnalytics analytics = new UmengAnalytics();

	/**
	 * Parameter names sent with events; every value in the maps is a String, converted with
	 * String.valueOf where the argument is not one.
	 */
	private static final String KEY_ENTRY = "entry";
	private static final String KEY_TYPE = "type";
	private static final String KEY_UNREAD_COUNT = "unReadCount";
	private static final String KEY_IS_FOLLOWED = "isFollowed";
	private static final String KEY_STAY_TIME = "stayTime";
	private static final String KEY_IS_SEND_SUCCESS = "isSendSuccess";
	private static final String KEY_LOCAL = "local";

	/**
	 * Uses the fully qualified class name, so all instances of one fragment class report under a
	 * single page name; onFragmentPause must be called with the same fragment class for the page
	 * to be closed.
	 */
	public static void onFragmentResume(Fragment fragment) {
		analytics.onPageStart(fragment.getClass().getName());
	}

	public static void onFragmentPause(Fragment fragment) {
		analytics.onPageEnd(fragment.getClass().getName());
	}

	// 删除私信会话列表  KEY_LOCAL
	public static void Message_PrivateMessageListDelete() {
		// A new map per call keeps parameters from leaking between events. getDependency() is
		// dereferenced here, so it must return non-null before any event carrying KEY_LOCAL fires.
		Map<String, String> map = new HashMap<>();
		map.put(KEY_LOCAL, MessageManager.getInstance().getDependency().getCountry());
		analytics.count(
				MessageManager.getInstance().getContext(),
				MessageAnalyticsEvent.Message_PrivateMessageListDelete,
				map);
	}

	// 点击推送  KEY_LOCAL
	public static void Click_Notification() {
		Map<String, String> map = new HashMap<>();
		map.put(KEY_LOCAL, MessageManager.getInstance().getDependency().getCountry());
		analytics.count(
				MessageManager.getInstance().getContext(),
				MessageAnalyticsEvent.Click_Notification,
				map);
	}

	// 进入私信列表页面  KEY_ENTRY、KEY_UNREAD_COUNT、KEY_LOCAL
	public static void Message_EnterPrivateMessageListTab(String entry, int unReadCount) {
		Map<String, String> map = new HashMap<>();
		map.put(KEY_ENTRY, entry);
		// The count is sent as its decimal text, e.g. 0 becomes "0"; there is no range check, so a
		// negative count is passed through unchanged.
		map.put(KEY_UNREAD_COUNT, String.valueOf(unReadCount));
        map.put(KEY_LOCAL, MessageManager.getInstance().getDependency().getCountry());
		analytics.count(
				MessageManager.getInstance().getContext(),
				MessageAnalyticsEvent.Message_EnterPrivateMessageListTab,
				map);
	}

	// 进入私信   KEY_LOCAL、KEY_ENTRY、KEY_TYPE、KEY_UNREAD_COUNT、KEY_IS_FOLLOWED、KEY_STAY_TIME
	public static void Message_EnterPrivateMessage(String entry,
												   String type,
												   int unReadCount,
												   boolean isFollowed,
												   long stayTime) {
		Map<String, String> map = new HashMap<>();
        map.put(KEY_LOCAL, MessageManager.getInstance().getDependency().getCountry());
		map.put(KEY_ENTRY, entry);
		map.put(KEY_TYPE, type);
		map.put(KEY_UNREAD_COUNT, String.valueOf(unReadCount));
		// Booleans become "true" or "false" and stayTime becomes its decimal text; stayTime is not
		// converted here, so its unit is whatever the caller measured.
		map.put(KEY_IS_FOLLOWED, String.valueOf(isFollowed));
		map.put(KEY_STAY_TIME, String.valueOf(stayTime));
		analytics.count(
				MessageManager.getInstance().getContext(),
				MessageAnalyticsEvent.Message_EnterPrivateMessage,
				map);
	}

	// 从私信页进入个人主页  KEY_LOCAL、KEY_ENTRY
	public static void Message_EnterProfilepage(String entry) {
		Map<String, String> map = new HashMap<>();
        map.put(KEY_LOCAL, MessageManager.getInstance().getDependency().getCountry());
		map.put(KEY_ENTRY, entry);
		analytics.count(
				MessageManager.getInstance().getContext(),
				MessageAnalyticsEvent.Message_EnterProfilepage,
				map);
	}

	// 私信页面点击详细  KEY_LOCAL
	public static void Message_EnterPrivateMessageMore() {
		Map<String, String> map = new HashMap<>();
        map.put(KEY_LOCAL, MessageManager.getInstance().getDependency().getCountry());
		analytics.count(
				MessageManager.getInstance().getContext(),
				MessageAnalyticsEvent.Message_EnterPrivateMessageMore,
				map);
	}

	// 点击block按钮  KEY_LOCAL
	public static void Message_PrivateMessageBlock() {
		Map<String, String> map = new HashMap<>();
		map.put(KEY_LOCAL, MessageManager.getInstance().getDependency().getCountry());
		analytics.count(
				MessageManager.getInstance().getContext(),
				MessageAnalyticsEvent.Message_PrivateMessageBlock,
				map);
	}

	// 点击unblock按钮  KEY_LOCAL
	public static void Message_PrivateMessageUnblock() {
		Map<String, String> map = new HashMap<>();
		map.put(KEY_LOCAL, MessageManager.getInstance().getDependency().getCountry());
		analytics.count(
				MessageManager.getInstance().getContext(),
				MessageAnalyticsEvent.Message_PrivateMessageUnblock,
				map);
	}

	// 点击删除聊天按钮  KEY_LOCAL
	public static void Message_PrivateMessageDeleteChat() {
		Map<String, String> map = new HashMap<>();
		map.put(KEY_LOCAL, MessageManager.getInstance().getDependency().getCountry());
		analytics.count(
				MessageManager.getInstance().getContext(),
				MessageAnalyticsEvent.Message_PrivateMessageDeleteChat,
				map);
	}

	// 发送私信   KEY_IS_SEND_SUCCESS
	public static void Message_PrivateMessageSend(boolean isSendSuccess) {
		// Unlike most events here, this one carries no KEY_LOCAL and does not touch the
		// dependency; MessageFragment fires it from its asynchronous send callbacks, with true on
		// success and false on failure or exception.
		Map<String, String> map = new HashMap<>();
		map.put(KEY_IS_SEND_SUCCESS, String.valueOf(isSendSuccess));
		analytics.count(
				MessageManager.getInstance().getContext(),
				MessageAnalyticsEvent.Message_PrivateMessageSend,
				map);
	}

	// 进入官方私信会话列表 KEY_ENTRY、KEY_UNREAD_COUNT
	public static void Message_EnterOfficalPrivateMessage(String entry, int unReadCount) {
		// Also sent without KEY_LOCAL; only the entry and the unread count are reported.
		Map<String, String> map = new HashMap<>();
		map.put(KEY_ENTRY, entry);
		map.put(KEY_UNREAD_COUNT, String.valueOf(unReadCount));
		analytics.count(
				MessageManager.getInstance().getContext(),
				MessageAnalyticsEvent.Message_EnterOfficalPrivateMessage,
				map);
	}

	// 点击官方消息 KEY_TYPE、KEY_LOCAL
	public static void Message_ClickOfficalMessage(String type) {
		Map<String, String> map = new HashMap<>();
		// type is stored as given; a null type puts a null value in the map, which HashMap allows.
		map.put(KEY_TYPE, type);
		map.put(KEY_LOCAL, MessageManager.getInstance().getDependency().getCountry());
		analytics.count(
				MessageManager.getInstance().getContext(),
				MessageAnalyticsEvent.Message_ClickOfficalMessage,
				map);
	}

}
