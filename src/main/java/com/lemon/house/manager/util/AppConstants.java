/*
 * Global strings: the server base URL, read once from the kypt.server system property when the
 * class loads, and every API endpoint derived from it by appending a fixed path. It also holds
 * three preference names and the update APK path. Every field is public static and not final, and
 * each URL is concatenated at class initialisation, so reassigning BASE_URL later leaves every
 * derived URL pointing at the old address.
 */
package com.lemon.house.manager.util;

import android.os.Environment;

/**
 * Static initialisers run top to bottom, so BASE_URL has to stay above every field that uses it.
 */
public class AppConstants {

	// the server's address is a setting (system property kypt.server), this machine by default
	public static String BASE_URL = System.getProperty("kypt.server", "http://127.0.0.1:8080");

	/**
	 * Unlike the API URLs, this one ends in a slash. A field placed above BASE_URL that named it
	 * as AppConstants.BASE_URL would read null and produce "null/oss/".
	 */
	public static String OSS_BASE_URL = BASE_URL + "/oss/";

	/**
	 * These three are plain names with no URL part and do not depend on BASE_URL.
	 */
	public static String LOGIN_ACTION = "hotelPrefs";
	public static String SETTING_ACTION = "supplierPrefs";
	public static String GUIDE_ACTION = "guidePrefs";

	/**
	 * Resolved once, at class load, from Environment.getExternalStorageDirectory(); the file
	 * kypt_update.apk sits at the root of that directory.
	 */
	public static String APK_PATH = Environment.getExternalStorageDirectory() + "/kypt_update.apk";

	/**
	 * Each endpoint is BASE_URL + "/api/" + a fixed name, kept in alphabetical order of field
	 * name; with the default base, ORDER_QUERY_URL ends in /api/order_query. New endpoints need
	 * the same pattern to follow the configured server.
	 */
	public static String ACCOUNT_BY_NAME_URL = BASE_URL + "/api/account_by_name";
	public static String ACCOUNT_LIST_URL = BASE_URL + "/api/account_list";
	public static String BILL_DETAIL_URL = BASE_URL + "/api/bill_detail";
	public static String BILL_QUERY_URL = BASE_URL + "/api/bill_query";
	public static String BILL_STATE_UPDATE_URL = BASE_URL + "/api/bill_state_update";
	public static String CARD_QUERY_URL = BASE_URL + "/api/card_query";
	public static String CARD_UPDATE_URL = BASE_URL + "/api/card_update";
	public static String CLEAR_DATA_URL = BASE_URL + "/api/clear_data";
	public static String CREATE_ACCOUNT_URL = BASE_URL + "/api/create_account";
	public static String CREATE_HANDOVER_URL = BASE_URL + "/api/create_handover";
	public static String CURRENT_HANDOVER_URL = BASE_URL + "/api/current_handover";
	public static String FEEDBACK_CREATE_URL = BASE_URL + "/api/feedback_create";
	public static String FIND_OTHER_ROOM_URL = BASE_URL + "/api/find_other_room";
	public static String HANDOVER_LIST_URL = BASE_URL + "/api/handover_list";
	public static String MANAGER_ACCOUNT_DETAIL_URL = BASE_URL + "/api/manager_account_detail";
	public static String MANAGER_ACCOUNT_URL = BASE_URL + "/api/manager_account";
	public static String MANAGER_LOGIN_URL = BASE_URL + "/api/manager_login";
	public static String MANAGER_WITHDRAW_URL = BASE_URL + "/api/manager_withdraw";
	public static String MERCHANT_CUSTOMER_DETAIL_URL = BASE_URL + "/api/merchant_customer_detail";
	public static String MERCHANT_LOGIN_URL = BASE_URL + "/api/merchant_login";
	public static String MERCHANT_MONTH_PROFIT_URL = BASE_URL + "/api/merchant_month_profit";
	public static String MERCHANT_PROFIT_LIST_URL = BASE_URL + "/api/merchant_profit_list";
	public static String MERCHANT_WITHDRAW_URL = BASE_URL + "/api/merchant_withdraw";
	public static String MESSAGE_PAGE_URL = BASE_URL + "/api/message_page";
	public static String ORDER_BY_ID_QUERY_URL = BASE_URL + "/api/order_by_id_query";
	public static String ORDER_CANCEL_URL = BASE_URL + "/api/order_cancel";
	public static String ORDER_CHECKOUT_URL = BASE_URL + "/api/order_checkout";
	public static String ORDER_CREATE_URL = BASE_URL + "/api/order_create";
	public static String ORDER_DETAIL_URL = BASE_URL + "/api/order_detail";
	public static String ORDER_HANDLE_CREATE_URL = BASE_URL + "/api/order_handle_create";
	public static String ORDER_MANAGER_QUERY_URL = BASE_URL + "/api/order_manager_query";
	public static String ORDER_MODIFY_URL = BASE_URL + "/api/order_modify";
	public static String ORDER_MONEY_TOTAL_URL = BASE_URL + "/api/order_money_total";
	public static String ORDER_QUERY_HANDLE_URL = BASE_URL + "/api/order_query_handle";
	public static String ORDER_QUERY_URL = BASE_URL + "/api/order_query";
	public static String ORDER_REFUND_URL = BASE_URL + "/api/order_refund";
	public static String ORDER_RESERVE_CHECK_URL = BASE_URL + "/api/order_reserve_check";
	public static String ORDER_TIME_ROOM_QUERY_URL = BASE_URL + "/api/order_time_room_query";
	public static String ORDER_TOTAL_URL = BASE_URL + "/api/order_total";
	public static String ORDER_UPDATE_URL = BASE_URL + "/api/order_update";
	public static String PHONE_ROOM_LIST_URL = BASE_URL + "/api/phone_room_list";
	public static String RELOAD_INDEX_URL = BASE_URL + "/api/reload_index";
	public static String REMOVE_ACCOUNT_URL = BASE_URL + "/api/remove_account";
	public static String ROOM_LIST_URL = BASE_URL + "/api/room_list";
	public static String ROOM_UPDATE_LOCK_DES_URL = BASE_URL + "/api/room_update_lock_des";
	public static String ROOM_UPDATE_URL = BASE_URL + "/api/room_update";
	public static String SEND_MSG_URL = BASE_URL + "/api/send_msg";
	public static String SEND_SMS_URL = BASE_URL + "/api/send_sms";
	public static String UNLOOK_LIST_URL = BASE_URL + "/api/unlook_list";
	public static String UPDATE_ACCOUNT_URL = BASE_URL + "/api/update_account";
	public static String UPDATE_ORDER_ROOM_URL = BASE_URL + "/api/update_order_room";
	public static String UPDATE_PASSWORD_URL = BASE_URL + "/api/update_password";
	public static String UPLOAD_FILE_URL = BASE_URL + "/api/upload_file";
	public static String VERIFY_SMS_URL = BASE_URL + "/api/verify_sms";
	public static String VERSION_QUERY_URL = BASE_URL + "/api/version_query";
}
