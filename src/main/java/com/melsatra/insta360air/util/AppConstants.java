/*
 * Holds the application's shared fixed values, grouped into nested classes: storage paths, media
 * metadata strings, sizes and limits, activity request and result codes, error codes, string keys,
 * event ids, regular expressions, share source names and firmware version strings. There are no
 * methods and no mutable state. Every field is a static final primitive or String set by a
 * constant expression, so the compiler copies each value into the code that uses it. After
 * changing a value, recompile every caller, or it keeps the old number or text.
 */
package com.melsatra.insta360air.util;

/**
 * Constants, RequestCode, ResultCode, ErrorCode, Key, Value, Regex, ShareSource and
 * FirmwareVersion are inner classes, not static ones. Before Java 16, an inner class may declare a
 * static field only if it is a compile-time constant. Adding a static field with a computed,
 * non-constant initializer to one of them will not compile at older language levels. FollowState
 * and TagEntryType are static and have no such limit.
 */
public class AppConstants {

    public class Constants {

        public static final String APP_NAME = "Insta360Air";

        /**
         * Stored name of the shared preference file; the literal is spelled PREFRENCE in the
         * constant name only, and lookups depend on the string value, not on the name.
         */
        public static final String APP_SHARED_PREFRENCE_NAME = "insta360_air";

        public static final String APP_DATABASE_NAME = "air.realm";

        /**
         * A bare segment with no slashes, unlike the DIR_ constants below. Callers must add their
         * own separators when joining it to a path.
         */
        public static final String DIR_APP_CACHE_THUMB = "thumb";

        /**
         * Every DIR_MAIN path starts from this one by concatenation, and each directory constant
         * ends with a slash so the next segment can be appended directly. For example,
         * DIR_MAIN_CACHE_COVER_COVERSOURCE resolves to "/" + APP_NAME +
         * "/cache/sharecover/coverSource.jpg". A root path without a trailing slash can be
         * prefixed without doubling the separator.
         */
        public static final String DIR_MAIN = "/" + APP_NAME + "/";
        public static final String DIR_MAIN_CACHE = DIR_MAIN + "cache/";
        public static final String DIR_MAIN_CACHE_COMMUNITY = DIR_MAIN_CACHE + "community/";
        /**
         * Three levels below DIR_MAIN: the cache directory, then community, then resources.
         */
        public static final String DIR_MAIN_CACHE_COMMUNITY_RESOURCES = DIR_MAIN_CACHE_COMMUNITY + "resources/";
        public static final String DIR_MAIN_CACHE_DOWNLOAD = DIR_MAIN_CACHE + "download/";
        public static final String DIR_MAIN_CACHE_DAILY = DIR_MAIN_CACHE + "daily/";
        public static final String DIR_MAIN_CACHE_CAPTURE = DIR_MAIN_CACHE + "capture/";
        public static final String DIR_MAIN_CACHE_COVER = DIR_MAIN_CACHE + "sharecover/";
        /**
         * Names a file rather than a directory, so it has no trailing slash and must not have
         * further segments appended.
         */
        public static final String DIR_MAIN_CACHE_COVER_COVERSOURCE = DIR_MAIN_CACHE_COVER + "coverSource.jpg";
        public static final String DIR_MAIN_CACHE_CAPTURE_LASTFRAME = DIR_MAIN_CACHE_CAPTURE + "lastFrame.jpg";
        public static final String DIR_MAIN_CACHE_USER = DIR_MAIN_CACHE + "user/";
        /**
         * A JSON file path under the user cache directory, not a folder.
         */
        public static final String DIR_MAIN_CACHE_USER_USERSHARE = DIR_MAIN_CACHE_USER + "userShare.json";
        public static final String DIR_MAIN_CACHE_STITCH = DIR_MAIN_CACHE + "stitch/";
        public static final String DIR_MAIN_CACHE_PHOTO_WALL = DIR_MAIN_CACHE + "photowall/";
        public static final String DIR_MAIN_CRASHLOG = DIR_MAIN + "crashlog/";
        /**
         * Nested inside the crash log directory, so clearing DIR_MAIN_CRASHLOG also covers this
         * path.
         */
        public static final String DIR_MAIN_CRASHLOG_INSTALOG = DIR_MAIN_CRASHLOG + "instalog/";
        public static final String DIR_MAIN_EXPORT = DIR_MAIN + "export/";
        public static final String DIR_MAIN_FREE_CAPTURE_MUSIC = DIR_MAIN + "music/";
        public static final String DIR_MAIN_GALLERY_ORIGINAL = DIR_MAIN + "galleryOriginal/";
        public static final String DIR_MAIN_GALLERY_PROCESSED = DIR_MAIN + "galleryProcessed/";
        public static final String DIR_MAIN_TMP = DIR_MAIN + "tmp/";
        public static final String DIR_MAIN_META = DIR_MAIN + "meta/";
        public static final String DIR_MAIN_META_SAMPLE = DIR_MAIN_META + "sample/";
        /**
         * The sample video, its thumbnail and the sample photo all share the DIR_MAIN_META_SAMPLE
         * directory.
         */
        public static final String DIR_MAIN_META_SAMPLE_VIDEO = DIR_MAIN_META_SAMPLE + "video.mp4";
        public static final String DIR_MAIN_META_SAMPLE_VIDEO_THUMB = DIR_MAIN_META_SAMPLE + "video_thumb.jpg";
        public static final String DIR_MAIN_META_SAMPLE_PHOTO_INSP = DIR_MAIN_META_SAMPLE + "photo.insp";

        /**
         * Matches the OAuth 2.0 grant_type value used when exchanging an authorization code for a
         * token.
         */
        public static final String GRANT_TYPE = "authorization_code";
        /**
         * Sentinel -2. The same number is used by EVENT_ID_INVALID and ACCOUNT_WECHAT_AUTH_CANCEL,
         * so its meaning depends on where it is compared.
         */
        public static final int NOT_RESET_PROFILE_GENDER = -2;
        public static final String INSTA360AIR_AUTH_STATE = "insta360air_auth";
        public static final String ACTIVITY_SIGNUP = "activity_signup";
        public static final String ACTIVITY_RESET_PASSWORD_VALIDATION = "activity_reset_password_validation";
        /**
         * LOGIN_TYPE_SIGNUP and LOGIN_TYPE_BIND are compared as strings, so both literals must
         * stay exactly as written.
         */
        public static final String LOGIN_TYPE_SIGNUP = "signup";
        public static final String LOGIN_TYPE_BIND = "bind";
        public static final String FORGET_ACCOUNT_PASSWORD = "forgetAccountPassword";
        public static final String CAMERA_TYPE = "air";
        /**
         * Banner identifiers; BANNER_WEBVIEW has the same text as TagEntryType.WEBVIEW, so a
         * string compare cannot tell them apart.
         */
        public static final String BANNER_ACCOUNT = "account";
        public static final String BANNER_SIGNIN = "signin";
        public static final String BANNER_SHARE_POST = "share_post";
        public static final String BANNER_SHARE_TAG = "share_tag";
        public static final String BANNER_WEBVIEW = "webview";

        public static final String REPORT_POST = "post";
        public static final String REPORT_POST_COMMENT = "post_comment";

        /**
         * The three mode strings for the community availability check. A received value that
         * matches none of them falls outside these constants.
         */
        public static final String COMMUNITY_CHECK_OPEN_MODE_CLOSE = "close";
        public static final String COMMUNITY_CHECK_OPEN_MODE_OPEN = "open";
        public static final String COMMUNITY_CHECK_OPEN_MODE_BETA = "beta";

        /**
         * Contact details split by channel, with separate CN and EN email entries.
         */
        public static final String CONTACT_WEBSITE = "http://www.camera-vendor.example/";
        public static final String CONTACT_PHONE = "4000000000";
        public static final String CONTACT_EMAIL_CN = "support-cn@camera-vendor.example";
        public static final String CONTACT_EMAIL_EN = "support@camera-vendor.example";
        public static final String CONTACT_WEIBO = "http://weibo.com/cameravendor?refer_flag=1001030101_";
        public static final String CONTACT_WECHAT = "CameraVendor_official";
        public static final String CONTACT_FACEBOOK = "https://www.facebook.com/CameraVendorPage/";

        /**
         * Bare number 10 with no unit attached. The unit comes from the API it is passed to.
         */
        public static final long DEFAULT_NETWORK_TIMEOUT = 10;
        /**
         * Value paired with Key.METADATA_MAKE, while the METADATA_MODEL_ strings below are values
         * for Key.METADATA_MODEL.
         */
        public static final String METADATA_MAKE = "Insta360";
        public static final String MODEL_PREFIX = "Air";
        /**
         * Model strings are MODEL_PREFIX plus dot-separated parts, such as MODEL_PREFIX +
         * ".Panorama.Video". FREE_CAPTURE, COVER, BULLET_TIME and MULTIVIEW have only one part
         * after the prefix. Code that splits on dots must not expect a fixed count.
         */
        public static final String METADATA_MODEL_FRAME_VIDEO = MODEL_PREFIX + ".Frame.Video";
        public static final String METADATA_MODEL_PANORAMA_VIDEO = MODEL_PREFIX + ".Panorama.Video";
        public static final String METADATA_MODEL_PANORAMA_PHOTO = MODEL_PREFIX + ".Panorama.Photo";
        public static final String METADATA_MODEL_ANIMATION_VIDEO = MODEL_PREFIX + ".Animation.Video";
        public static final String METADATA_MODEL_FREE_CAPTURE = MODEL_PREFIX + ".FreeCapture";
        public static final String METADATA_MODEL_ANIMATION_PHOTO = MODEL_PREFIX + ".Animation.Photo";
        public static final String METADATA_MODEL_LITTLE_STAR_PHOTO = MODEL_PREFIX + ".LittleStar.Photo";
        public static final String METADATA_MODEL_NORMAL_VIDEO = MODEL_PREFIX + ".Normal.Video";
        public static final String METADATA_MODEL_NORMAL_PHOTO = MODEL_PREFIX + ".Normal.Photo";
        public static final String METADATA_MODEL_COVER = MODEL_PREFIX + ".Cover";
        public static final String METADATA_MODEL_BULLET_TIME = MODEL_PREFIX + ".BulletTime";
        public static final String METADATA_MODEL_MULTIVIEW = MODEL_PREFIX + ".MultiView";
        public static final String METADATA_MODEL_THUMB_LITTLE_STAR_PHOTO = MODEL_PREFIX + ".ThumbLittleStar.Photo";
        public static final String METADATA_MODEL_THUMB_MAGIC_BALL_PHOTO = MODEL_PREFIX + ".ThumbMagicBall.Photo";
        public static final String METADATA_MODEL_THUMB_2D_PHOTO = MODEL_PREFIX + ".Thumb2d.Photo";
        public static final String PATH_CHOOSE_LOGO_SAMPLE_IMG = "Assets://meta/choose_logo_sample.jpg";
        public static final int PAGE_SIZE = 20;
        /**
         * Sentinel -1 meaning there is no feed time to send.
         */
        public static final long FEED_WITHOUT_FEED_TIME = -1;
        /**
         * The two album bounds are 2 and 9. Whether each bound is inclusive is decided where it is
         * compared.
         */
        public static final int SHARE_ALBUM_ITEM_MAX = 9;
        public static final int SHARE_ALBUM_ITEM_MIN = 2;
        /**
         * 1024 * 1024 = 1,048,576.
         */
        public static final long PHOTO_SHARE_ESTIMATE_SIZE = 1024 * 1024;
        /**
         * High and low photo sharing quality values, 100 and 80.
         */
        public static final int SHARE_PHOTO_QUALITY_HIGH = 100;
        public static final int SHARE_PHOTO_QUALITY_LOW = 80;


        public static final int CRASH_LOG_UPLOAD_COUNT = 5;

        // 保存到相册的默认时长
        public static final long EXPORT_DEFAULT_DURATION = 9800;

        // 分享模版动画的默认时长
        public static final int SHARE_TEMPLATE_ANIMATION_DURATION = 9800;

        /**
         * Plain int 20 with no scale factor, unlike the next two, which multiply out to
         * 209,715,200 and 314,572,800. Check its unit where it is used before comparing it with
         * them.
         */
        public static final int STORAGE_CHECK_FOR_EXPORT = 20;
        /**
         * The product is computed in int arithmetic and only then widened to long. 200 * 1024 *
         * 1024 fits under the int maximum of 2,147,483,647, but a multiplier above 2047 would
         * overflow first unless an L suffix is added.
         */
        public static final long STORAGE_CHECK_FOR_CAPTURE = 200 * 1024 * 1024;
        public static final long STORAGE_CHECK_FOR_RECORD = 300 * 1024 * 1024;

        public static final int SHARE_VIDEO_QUALITY_HEIGHT_EXCLUDE_PANO_DEFAULT = 1080;
        /**
         * 3 * 1024 * 1024 = 3,145,728, paired with the 1080 height above.
         */
        public static final int SHARE_VIDEO_QUALITY_RATE_EXCLUDE_PANO_MAX = 3 * 1024 * 1024;

        /**
         * The default pair is 720 with 2,097,152 (2048 * 1024). Both are below the LOW pair of 960
         * with 6,291,456.
         */
        public static final int SHARE_VIDEO_QUALITY_HEIGHT_DEFAULT = 720;
        public static final int SHARE_VIDEO_QUALITY_RATE_DEFAULT = 2048 * 1024;

        public static final int SHARE_VIDEO_QUALITY_HEIGHT_LOW = 960;
        public static final int SHARE_VIDEO_QUALITY_RATE_LOW = 6 * 1024 * 1024;

        /**
         * Middle pair: 1280 with 10 * 1024 * 1024 = 10,485,760.
         */
        public static final int SHARE_VIDEO_QUALITY_HEIGHT_MIDDLE = 1280;
        public static final int SHARE_VIDEO_QUALITY_RATE_MIDDLE = 10 * 1024 * 1024;

        /**
         * High pair: 1504 with 15 * 1024 * 1024 = 15,728,640. Height and rate both rise from LOW
         * to MIDDLE to HIGH.
         */
        public static final int SHARE_VIDEO_QUALITY_HEIGHT_HIGH = 1504;
        public static final int SHARE_VIDEO_QUALITY_RATE_HIGH = 15 * 1024 * 1024;

        /**
         * Default offset kept as a single opaque literal. Replace it only as a whole value.
         */
        public static final String OFFSET_DEFAULT = "2_736.744_764.261_760.257_0.000_0.000_90.000_738.790_2282.643_738.050_2.360_-1.200_90.080_3008_1504_1034";

        /**
         * Sentinel -1 marking a comment that has no parent comment.
         */
        public static final int CREATE_COMMENT_WITHOUT_PARENT_ID = -1;

        public static final String WB_LIVE_IMAGE_PATH = "https://static.camera-vendor.example/assets/operation/0182/65b07d2caf07f6d6648abfeffdfeda6d/weibolive-cover-air.jpg";
        /**
         * WB_LIVE_STATUS_VALID is 1, compared against a status number.
         */
        public static final int WB_LIVE_STATUS_VALID = 1;
        public static final String WB_LIVE_CREATE_FAIL = "wb_create_fail";
        public static final String WB_LIVE_INFO_CACHE = "wb_live_info_cache";
        public static final String WB_LIVE_NOT_IDENTIFY = "wb_not_identify";
        /**
         * A custom-scheme URI whose embedded address is percent-encoded. Editing it by hand can
         * break the encoding, so replace it as a whole.
         */
        public static final String WB_LIVE_IDENTIFY_PATH = "sinaweibo://browser?url=https%3a%2f%2fm.weibo.cn%2fc%2fzmxy%3fentry%3dzmverify_live%26backscheme%3dsinaweibo%253A%252F%252Fnewlive%253Ffrom%253Dzmcert";
        /**
         * Same literal as WB_LIVE_IMAGE_PATH. Both are constant strings, so they are interned to
         * the same String instance.
         */
        public static final String WB_LIVE_ANIMATION_IMAGE_PATH = "https://static.camera-vendor.example/assets/operation/0182/65b07d2caf07f6d6648abfeffdfeda6d/weibolive-cover-air.jpg";

        /**
         * The cast applies only to 2048, and the product is still int: 2048 * 1024 = 2,097,152.
         */
        public static final int COLLECT_LOG_SIZE = (int)2048*1024;

        /**
         * Each value is the constant's own name, so SHAPE_16_9 holds "SHAPE_16_9". Renaming the
         * constant does not change the stored text.
         */
        public static final String SHAPE_1_1 = "SHAPE_1_1";
        public static final String SHAPE_4_3 = "SHAPE_4_3";
        public static final String SHAPE_16_9 = "SHAPE_16_9";
        public static final String SHAPE_9_16 = "SHAPE_9_16";
        public static final String SHAPE_3_1 = "SHAPE_3_1";

        /**
         * Binary step of 1024 for converting between storage units.
         */
        public static final int STORAGE_CONVERT_UNIT = 1024;

        /**
         * 15 * 60 = 900, and the next limit is 29 * 60 = 1740.
         */
        public static final int STOP_RECORD_FOR_TIME_LIMIT = 15 * 60;
        public static final int STOP_RECORD_FOR_TIME_UNLIMIT_BUT_GERMAN = 29 * 60;
        public static final int STOP_RECORD_FOR_SIZE_FAT32_LOWER_LIMIT = -214748364;
        public static final int STOP_RECORD_FOR_SIZE_FAT32_UPPER_LIMIT = -10737418;

        /**
         * Event ids are negative and unique in this group. -100 through -106 are all used, so a
         * new id needs an unused negative value. EVENT_ID_CAMERA_STATUS_CHANGE is -100 even though
         * it is listed last.
         */
        public final static int EVENT_ID_DEFAULT = -1;
        public final static int EVENT_ID_INVALID = -2;
        public final static int EVENT_ID_CAMERA_CHECK_STATUS_CHANGE = -101;
        public final static int EVENT_ID_SHARE_TARGETS_READY = -102;
        public final static int EVENT_ID_APPLICATION_CHECK_STATUS_CHANGE = -103;
        public final static int EVENT_ID_FILE_CHANGE = -104;
        public final static int EVENT_ID_STORAGE_CHANGE = -105;
        public final static int EVENT_ID_COMMUNITY_CACHE_CLEARED = -106;
        public final static int EVENT_ID_CAMERA_STATUS_CHANGE = -100;
    }

    /**
     * Request codes are unique within this class but not in numeric order. 1023 and 1025 to 1027
     * are unused. CROP_CUSTOM_LOGO, at 69, sits outside the 1000 range used by the rest.
     */
    public class RequestCode {
        public static final int CROP_CUSTOM_LOGO = 69;
        public static final int SELECTION_PLAYER_REQUEST = 1002;
        public static final int SELECT_CUSTOM_LOGO = 1000;
        public static final int START_MANUAL_FIX = 1007;
        public static final int START_SHARE_EXPORT = 1001;
        public static final int START_SHARE_EDIT_FROM_PLAYER = 1003;
        public static final int START_SHARE_EDIT_FROM_GALLERY = 1004;
        public static final int START_SHARE_EDIT_FROM_SEARCH_DIRS = 1005;
        public static final int START_STICKER = 1006;
        public static final int SELECT_CUSTOM_AVATAR = 1008;
        public static final int START_SIGNIN = 1009;
        public static final int START_BIND_EMAIL_WITH_PWD = 1010;
        public static final int START_BIND_MAIL = 1011;
        public static final int START_RESET_PASSWORD = 1012;
        public static final int START_SIGNUP_INDEX = 1013;
        public static final int START_SIGNUP = 1014;
        public static final int START_SIGNUP_SUCCESS = 1015;
        public static final int START_SUCCESS = 1016;
        public static final int SHARE_TO_WEIBO = 1017;
        public static final int IMAGE_SELECTOR_REQUESTCODE = 1018;
        public static final int PHOTO_WALL_BACKGROUND_REQUESTCODE = 1019;
        public static final int IMAGE_SELECTOR_ADD_STICKER_REQUESTCODE = 1020;
        public static final int IMAGE_SELECTOR_REPLACE_PHOTO_REQUESTCODE = 1021;
        public static final int SHARE_COVER = 1022;
        public static final int SHARE_TAG = 1024;
        public static final int START_SHARE_EDIT_FROM_POST_SHARE = 1029;
        public static final int START_SHARE_GALLERY_FROM_POST_SHARE = 1028;
        public static final int START_SHARE_EDIT_FROM_GALLERY_SHARE = 1030;
    }

    /**
     * Result codes run from 1000 to 1020 with no gaps, plus MUSIC at 66. They overlap RequestCode
     * numbers, so compare each only within its own group.
     */
    public class ResultCode {
        public static final int SHARE_SUCCESS = 1000;
        public static final int SHARE_CANCEL = 1001;
        /**
         * Same number, 1002, as RequestCode.SELECTION_PLAYER_REQUEST.
         */
        public static final int SELECTION_PLAYER_RESULT = 1002;
        public static final int STICKER_SAVE_CANCEL = 1003;
        public static final int STICKER_SAVE_OK = 1004;
        public static final int STICKER_SAVE_FAILED = 1005;
        public static final int MANUAL_FIX_OK = 1006;
        public static final int SIGNIN_SUCCESS = 1007;
        public static final int BIND_EMAIL_SUCCESS = 1008;
        public static final int RESET_PASSWORD_SUCCESS = 1009;
        public static final int SIGNUP_BINDED = 1010;
        public static final int SIGNUP_ACCOUNT_EXIST = 1011;
        public static final int SIGNUP_SUCESS = 1012;
        public static final int PHOTOWALL_SAVE_CANCEL = 1013;
        public static final int PHOTOWALL_SAVE_OK = 1014;
        public static final int PHOTOWALL_SAVE_FAILED = 1015;
        public static final int COMMUNITY_SET_PRIVACY_SUCCESS = 1016;
        public static final int COMMUNITY_DELETE_SUCCESS = 1017;
        public static final int SIGNUP_THIRD_PLATFORM_SIGNIN = 1018;
        public static final int SHARE_TAG_RESULT = 1019;
        public static final int SHARE_POST_SUCCESS = 1020;
        public static final int MUSIC = 66;
    }

    /**
     * Error codes do not share one sign or range. Most are negative, but login, server, convert,
     * tag and live codes are positive, and the login values overlap RequestCode and ResultCode
     * numbers. Compare an error only against constants from this class.
     */
    public class ErrorCode {
        /**
         * 通用错误
         */
        public static final int OK = 0;
        /**
         * Generic failures count down from -9999, with OK at 0.
         */
        public static final int ERROR = -9999;
        public static final int NETWORK_ERROR = -9998;
        public static final int DB_ERROR = -9997;

        /**
         * 服务器方面出错
         */
        public static final int INSTA_SERVER_DEVICE_ACTIVATE_ALREADY_ACTIVATED = 3002;
        /**
         * Device activation codes are positive, 3002 and 3003.
         */
        public static final int INSTA_SERVER_DEVICE_ACTIVATE_ERROR_REGION = 3003;

        /**
         * 登录错误码
         */
        public static final int ACCOUNT_NOT_FOUND = 1001;
        /**
         * Login codes listed out of numeric order: 1001, 1009, 1002.
         */
        public static final int ACCOUNT_BINDED = 1009;
        public static final int INVALID_PASSWORD = 1002;
        /**
         * -2, the same number as NOT_RESET_PROFILE_GENDER and EVENT_ID_INVALID.
         */
        public static final int ACCOUNT_WECHAT_AUTH_CANCEL = -2;
        /**
         * 相机获取SN和UUID的错误码
         */
        public static final int CAMERA_OPEN_FAIL = -14000;
        /**
         * Camera codes run from -14000 to -14008 with no gaps.
         */
        public static final int CAMERA_LOST_SERIAL_AND_UUID = -14001;
        public static final int CAMERA_LOST_SERIAL = -14002;
        public static final int CAMERA_ACTIVE_FAIL = -14003;
        public static final int CAMERA_OFFSET_NOT_FOUND = -14004;
        public static final int CAMERA_WRITE_SERIAL_IOEXCEPTION = -14005;
        public static final int CAMERA_WRITE_UUID_IOEXCEPTION = -14006;
        public static final int CAMERA_WRITE_OFFSET_IOEXCEPTION = -14007;
        public static final int CAMERA_WRITE_ACTIVATION_INFO_IOEXCEPTION = -14008;


        /**
         * 检查SN是否合法的错误码
         */
        public static final int CHECK_SERIAL_FAIL = -20000;

        /**
         * 检查固件与APP版本是否更新的错误码
         */
        public static final int APPLICATION_CHECK_FIRMWARE_ERROR = -15000;
        /**
         * Check codes run from -15000 to -15002.
         */
        public static final int APPLICATION_CHECK_APPUPGRADE_ERROR = -15001;
        public static final int APPLICATION_CHECK_APPUPGRADE_OTHER_ERROR = -15002;

        /**
         * 获取服务器的固件版本的错误码
         */
        public static final int GET_SERVER_FIRMWARE_VERSION_CAMERA_ABSENT = -10000;
        /**
         * Firmware version lookup codes are -10000 and -10001, and the application version failure
         * is -10010.
         */
        public static final int GET_SERVER_FIRMWARE_VERSION_FAIL = -10001;

        public static final int GET_SERVER_APPLICATION_VERSION_FAIL = -10010;
        /**
         * 获取日示图详情
         */
        public static final int GET_DAILY_SELECTION_ITEM_DETAIL_FAIL = -10021;

        /**
         * 转码的错误码
         */
        public static final int CONVERT_FORMAT_FAIL = 19000;
        /**
         * Conversion codes are positive, 19000 and 19001, unlike the negative export codes below.
         */
        public static final int CONVERT_FORMAT_CANCEL = 19001;

        /**
         * 导出拼接视频的错误码
         */
        public static final int EXPORT_FAIL = -11000;
        public static final int EXPORT_CANCEL = -11001;
        /**
         * The one positive export code, 998, next to -11000 and -11001.
         */
        public static final int EXPORT_NOT_ENOUGH_MEMORY = 998;

        /**
         * 查找目录下的文件的错误码
         */
        public static final int FILE_SEARCH_FOLER_PATH_INVALID = -17000;

        /**
         * 上报日志
         */
        public static final int UPLOAD_LOG_GET_KEY_FAIL = -10030;
        /**
         * Log upload steps take -10030 to -10032, one code per stage.
         */
        public static final int UPLOAD_LOG_UPLOAD_FAIL = -10031;
        public static final int UPLOAD_LOG_SEND_URL_TO_SERVER_FAIL = -10032;

        public static final int GET_WEIBO_PANORAMA_URL_BY_WEIBO_URL_FAIL = -10040;
        /**
         * Separates a successful call that returned nothing, -10041, from a failed call, -10040.
         */
        public static final int GET_WEIBO_PANORAMA_URL_BY_WEIBO_URL_SUCCESS_BUT_NULL = -10041;

        /**
         * 分享相关错误码
         */
        public static final int SHARE_CREATE_POST_FAIL = -12003;
        /**
         * Share codes leave gaps, with -12008 to -12010 unused before the login codes.
         */
        public static final int SHARE_FACEBOOK_UPLOAD_FAIL = -12004;
        public static final int SHARE_THIRD_PARTY_APP_CANCEL = -12005;
        public static final int SHARE_WEIBO_UPLOAD_INIT_FAIL = -12006;
        public static final int SHARE_WEIBO_UPLOAD_UPLOAD_FAIL = -12007;
        public static final int SHARE_LOGIN_CANCEL = -12011;
        public static final int SHARE_LOGIN_FAIL = -12012;

        /**
         * 下载相关错误码
         */
        public static final int DOWNLOAD_FAIL = -13000;
        /**
         * Download codes skip -13004.
         */
        public static final int DOWNLOAD_INVALID_ARGS = -13001;
        public static final int DOWNLOAD_FILE_EXISTED = -13002;
        public static final int DOWNLOAD_FAIL_FOR_WIFI_LIMIT = -13003;
        public static final int DOWNLOAD_FAIL_FOR_FILE_RENAME_FAIL = -13005;

        /**
         * 上传文件的通用错误码
         */
        public static final int UPLOAD_REQUEST_KEY_FAIL = -17000;
        /**
         * Upload codes run from -17000 to -17003.
         */
        public static final int UPLOAD_CHECK_ALIYUN_FAIL = -17001;
        public static final int UPLOAD_SIMPLE_FAIL = -17002;
        public static final int UPLOAD_APPEND_FAIL = -17003;

        /**
         * 社区用户资料相关错误码
         */
        public static final int COMMUNITY_GET_USER_PROFILE_FAIL = -16000;
        /**
         * Community codes cover -16000 to -16030 but are not listed in numeric order; for example,
         * -16011 comes before -16009.
         */
        public static final int COMMUNITY_GET_USER_POSTS_FAIL = -16001;
        public static final int COMMUNITY_GET_USER_FOLLOWERS_FAIL = -16002;
        public static final int COMMUNITY_GET_USER_FOLLOWING_FAIL = -16003;
        public static final int COMMUNITY_GET_UPLOAD_AVATAR_INFO_FAIL = -16004;
        public static final int COMMUNITY_UPLOAD_AVATAR_FAIL = -16004;
        public static final int COMMUNITY_SET_USER_NICKNAME_FAIL = -16005;
        public static final int COMMUNITY_SET_USER_DESCRIPTION_FAIL = -16006;
        public static final int COMMUNITY_SET_USER_GENDER_FAIL = -16007;
        public static final int COMMUNITY_GET_COMMENTS_FAIL = -16008;
        public static final int COMMUNITY_GET_USER_LIKE_POSTS_FAIL = -16011;
        public static final int COMMUNITY_CREATE_COMMENTS_FAIL = -16009;
        public static final int COMMUNITY_DELETE_COMMENT_FAIL = -16010;
        public static final int COMMUNITY_GET_NEW_POSTS_FAIL = -16012;
        public static final int COMMUNITY_GET_HOT_POSTS_FAIL = -16013;
        public static final int COMMUNITY_GET_FOLLOW_POSTS_FAIL = -16014;
        public static final int COMMUNITY_DELETE_SHARE_FAIL = -16015;
        public static final int COMMUNITY_GET_BANNERS_FAIL = -16016;
        public static final int COMMUNITY_GET_USER_NOTICE_LIST_FAIL = -16017;
        public static final int COMMUNITY_GET_POST_FAIL = -16018;
        public static final int COMMUNITY_GET_CONTENT_PUBLISHED_LIST_FAIL = -16019;
        public static final int COMMUNITY_GET_RECOVER_COUNT_FAIL = -16020;
        public static final int COMMUNITY_GET_RECOVER_FAIL = -16021;
        public static final int COMMUNITY_SET_PRIVACY_FAIL = -16022;
        public static final int COMMUNITY_GET_SEARCH_RECOMMEND_TAGS_FAIL = -16023;
        public static final int COMMUNITY_GET_SEARCH_TAGS_FAIL = -16024;
        public static final int COMMUNITY_GET_SEARCH_TAG_INFO_FAIL = -16025;
        public static final int COMMUNITY_GET_SEARCH_RECOMMEND_USERS_FAIL = -16026;
        public static final int COMMUNITY_GET_SEARCH_USERS_FAIL = -16027;
        public static final int COMMUNITY_GET_TAG_POPULAR_POSTS_FAIL = -16028;
        public static final int COMMUNITY_GET_TAG_RECENT_POSTS_FAIL = -16029;
        public static final int COMMUNITY_GET_FOLLOW_RECOMMEND_USERS_FAIL = -16030;

        //tag 不存在
        public static final int COMMUNITY_TAG_NOT_FOUND = 5006;

        /**
         * 第三方授权相关错误码
         */
        public static final int THIRD_PARTY_LOGIN_AUTH_CANCEL = -18000;

        /**
         * Positive 20014, separate from the WB_LIVE_ string keys in Constants.
         */
        public static final int WB_LIVE_NOT_IDENTIFY = 20014;
    }

    /**
     * String keys, matched by exact, case-sensitive text. Several values differ from their
     * constant names, so always check the literal before reusing one.
     */
    public class Key {
        public static final String ENTRY = "entry";

        public static final String AVATAR_PATH = "custom_avatar_path";
        public static final String LOGO_PATH = "custom_logo_path";

        public static final String POST_ID = "post_id";
        public static final String STICKER_FILE_PATH = "sticker_file_path";
        public static final String MANUAL_FIX_FILE_PATH = "manual_fix_file_path";
        public static final String SHARE_TYPE = "share_type";
        public static final String IS_UPLOAD_CHECKBOX_CHECKED = "is_upload_checkbox_checked";
        public static final String STYLE_FILTER_GENERAL = "style_filter_general";
        public static final String BEAUTY_FILTER_GENERAL = "beauty_filter_general";
        public static final String REMOVE_PURPLE_GENERAL = "remove_purple_general";
        public static final String ANTISHAKE_GENERAL = "antishake_general";
        public static final String SETTING_EXPORT_WATERMARK = "setting_export_watermark";
        /**
         * Upper-case value, unlike most keys here, which are lower case.
         */
        public static final String HIDE_LOGIN_DIALOG = "HIDE_LOGIN_DIALOG";
        public static final String CAPTURE_INSTRUCTION_SHOWED = "CAPTURE_INSTRUCTION_SHOWED";
        public static final String NEW_FEATURE_STICKER = "new_feature_sticker";
        public static final String DAILY_ROTATION = "daily_rotation";
        public static final String BITRATE_LIVE_ANIMATION = "bitrate_live_animation";
        public static final String BITRATE_LIVE = "bitrate_live";
        public static final String CAPTURE_RESOLUTION_LIVE = "capture_resolution_live";
        public static final String CAPTURE_RESOLUTION_LIVE_ANIMATION = "capture_resolution_live_animation";
        public static final String CAPTURE_RESOLUTION_RECORD = "capture_resolution_record";
        public static final String CAPTURE_MODE = "capture_mode";
        public static final String LATENCY_CAPTURE = "latency_capture";
        public static final String CAPTURE_NEW_FEATURE_SHOWN_LIVE_ANIMATION =
                "capture_new_feature_shown_live_animation";
        public static final String FILE_LIST_CATEGORY = "file_list_category";
        public static final String GALLERY_WEIBO_PANORAMA_DOWNLOAD_VISIBLE =
                "gallery_weibo_panorama_download_visible";
        public static final String PANORAMA_VIEW_VISIBLE = "panorama_view_visible";
        public static final String WEIBO_URL_FOR_PANORAMA_DOWNLOAD = "weibo_url_for_panorama_download";
        public static final String COMMUNITY_TAG = "community_tag";
        /**
         * The value is camelCase "backgroundPosition", not the constant name.
         */
        public static final String PHOTO_WALL_BACKGROUND_POSITION = "backgroundPosition";

        public static final String LOGO_TYPE = "LOGO_TYPE";
        public static final String LOGO_ANGLE = "LOGO_ANGLE";
        public static final String LOGO_ID = "LOGO_ID";
        /**
         * The string is "LOGO_ALPAH", not the constant's name. Any data keyed by it uses that
         * exact text.
         */
        public static final String LOGO_ALPHA = "LOGO_ALPAH";
        public static final String LOGO_ROTATION = "LOGO_ROTATION";

        public static final String SHARE_WEIBO_STATUS_VISIBLE = "share_weibo_status_visible";

        /**
         * LOGOS_JSON1 holds "LOGO_CUSTOM_JSONARRAY", while LOGOS_JSON2 holds its own name.
         */
        public static final String LOGOS_JSON1 = "LOGO_CUSTOM_JSONARRAY";
        public static final String LOGOS_JSON2 = "LOGOS_JSON2";
        public static final String PLAYER_ACTIVITY_FROM = "player_activity_from";

        public static final String NEED_UPDATE_SAMPLE_PHOTO = "need_update_sample_photo";

        public static final String PLAYER_ROTATION = "player_rotation";
        public static final String PLAYER_VRMODE = "player_vrmode";
        public static final String AUTO_OPEN_KEYBOARD = "auto_open_keyboard";

        public static final String SERVER_ANALYTICS_APP_LOCAL_ID = "server_analytics_app_local_id";
        /**
         * The value leaves out the "pano" part of the constant name.
         */
        public static final String SERVER_ANALYTICS_PANO_LOCAL_WORK_LAST_TIME = "server_analytics_local_work_last_time";
        public static final String SERVER_ANALYTICS_ARI_CAMERA_SERIAL = "server_analytics_ari_camera_serial";
        public static final String SERVER_ANALYTICS_FIRMWARE_VERSION = "server_analytics_firmware_version";

        public static final String COMMUNITY_TAG_TITLE = "community_tag_title";
        public static final String COMMUNITY_POST_LIST_COUNT = "community_post_list_count";
        public static final String COMMUNITY_POST_LIST_ID = "community_post_list_id";
        public static final String COMMUNITY_POST_LIST_POSITION = "community_post_list_position";
        public static final String PANO_COMMUNITY_PLAYER_POSITION = "pano_community_player_position";
        public static final String COMMUNITY_POST_LIST_USER_ID = "community_post_list_user_id";
        public static final String FAVOURITE_POST_LIST_HEADER_TIP_IS_SHOW = "favourite_post_list_header_tip_is_show";
        public static final String COMMUNITY_TAG_POPULAR_OR_RECENT_FLAG = "community_tag_popular_or_recent_flag";

        //搜索页文件夹传递
        public static final String SEARCH_DIRS_FOLDER_NAME = "search_dirs_folder_name";

        public static final String USER_NAME = "username";
        public static final String USER_ID = "user_id";
        /**
         * "userName" differs from USER_NAME's "username" only in the case of N, so the two are
         * distinct keys.
         */
        public static final String WEIBO_USER_NAME = "userName";

        public static final String PHOTO_PATHS = "photo_paths";
        public static final String VIDEO_COUNT = "video_count";
        public static final String PHOTO_COUNT = "photo_count";

        /**
         * Metadata keys whose values come from Constants.METADATA_MAKE and the METADATA_MODEL_
         * strings.
         */
        public static final String METADATA_MODEL = "Model";
        public static final String METADATA_MAKE = "Make";
        public static final String METADATA_CREATE_TIME = "CreateTime";
        public static final String METADATA_GPS = "GPS";

        public static final String SHARE_TAGS = "share_tags";
        /**
         * SHARE_TAG and SHARE_TAGS differ only by the final s.
         */
        public static final String SHARE_TAG = "share_tag";
        public static final String SHARE_PARAMS = "share_params";
        public static final String SHARE_SINGLE_SHARETYPE = "share_single_sharetype";
        public static final String SHARE_SINGLE_RATIO_WIDTH = "share_single_ratio_width";
        public static final String SHARE_SINGLE_RATIO_HEIGHT = "share_single_ratio_height";
        public static final String SHARE_SINGLE_FILE_PATH = "share_single_file_path";
        public static final String SHARE_RESULT_TOAST = "share_result_toast";

        public static final String STICKER_HOLDER_QUATERNION = "sticker_holder_quaternion";

        //免费选点播放
        public static final String FREE_CAPTURE_SECTIONS = "sections";
        /**
         * Free capture keys are camelCase, like FREE_CAPTURE_SECTIONS above them.
         */
        public static final String FREE_CAPTURE_VIDEO_PATH = "videoPath";
        public static final String FREE_CAPTURE_RESOLUTION = "screenResolution";
        public static final String FREE_CAPTURE_AUDIO_ENABLE = "audioEnabled";
        public static final String FREE_CAPTURE_ANIMATION_STATES = "animationStates";

        public static final String SHARE_COVER_PARAMS = "share_cover_params";

        public static final String SINGLE_POST_LIST_NEED_CACHE = "single_post_list_need_cache";
        public static final String SINGLE_POST_LIST_NEED_NET = "single_post_list_need_net";

        public static final String SHARE_TEMPLATE_ANIMATION_ANIMATION_STATES = "share_template_animation_animation_states";
        public static final String SHARE_TEMPLATE_ANIMATION_INTERPOLATERS = "share_template_animation_interpolaters";

        public static final String SEARCH_RESULT_DETAILS_POST_IDS = "search_result_details_post_ids";
        public static final String SEARCH_RESULT_HEADER = "search_result_header";

        public static final String FIRMWARE_UPDATE_DIALOG_FROM = "firmware_update_dialog_from";

        public static final String RECOMMEND_CHECKBOX = "recommend_checkbox";
        public static final String UPLOAD_TO_SERVER_CHECKBOX = "upload_to_server_checkbox";
    }

    /**
     * The same numbers, 1 and 2, repeat across the three pairs, so an int alone cannot tell which
     * pair it came from.
     */
    public class Value {

        public static final int LIVE_PARAM_RATE = 1;
        public static final int LIVE_PARAM_RESOLUTION = 2;

        public static final int FROM_CAPTURE = 1;
        public static final int FROM_GALLERY = 2;

        public static final int IN_CAPTURE = 1;
        public static final int IN_PLAYER = 2;
    }

    /**
     * Follow states are 0 to 3.
     */
    public static class FollowState {
        public static final int NO_FOLLOW = 0;
        public static final int FOLLOWING = 1;
        public static final int FOLLOWED = 2;
        public static final int FOLLOW_EACH_OTHER = 3;
    }

    /**
     * TagEntryType.WEBVIEW has the same text as Constants.BANNER_WEBVIEW.
     */
    public static class TagEntryType {
        public static final String WEBVIEW = "webview";
        public static final String BANNER = "banner";
        public static final String SPLASH = "splash";
        public static final String POST_CAMPAIGN_BUTTON = "post_campaign_button";
        public static final String POST_TITLE = "post_title";
        public static final String SEARCH = "search";
        public static final String SEARCH_HISTORY = "search_history";
        public static final String SEARCH_RECOMMEND = "search_recommend";
    }

    public class Regex {
        /**
         * Matches '#', then lazily captures one or more characters that are not '#', '|' or
         * whitespace, stopping at the first character from the terminator class of CJK and ASCII
         * punctuation or whitespace. For example, "#sunset now" gives group 1 "sunset", and "#a,b"
         * gives "a". A tag at the very end of the input, with nothing after it, does not match.
         */
        public final static String TAG =
                "#([^#|\\s]+?)[\\s\\《\\》\\、\\】\\【\\）\\（\\……\\…\\￥\\！\\，\\。\\？\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|\\?]";

        public final static String EMAIL =
                "\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}";
        public final static String URL = "^((https|http|ftp|rtmp|mms)?:\\/\\/)[^\\s]+";
        /**
         * Anchored: 8 to 20 characters from letters, digits and the listed symbols, including a
         * backslash and a comma but not a space. "abc12345" passes, while "abc 1234" and any
         * 21-character input fail. No mix of character kinds is required.
         */
        public final static String PASSWORD = "^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$";
    }

    public class ShareSource {

        /**
         * Reuses Constants.CAMERA_TYPE, so changing that value also changes AIR_NET. Each NET
         * value pairs with the LOCAL display name below it.
         */
        public static final String AIR_NET = Constants.CAMERA_TYPE;
        public static final String AIR_LOCAL = "Insta360 Air";

        public static final String AIR_HUAWEI_NET = "air_huawei";
        public static final String AIR_HUAWEI_LOCAL = "Honor VR Camera";

        public static final String AIR_NUBIA_NET = "air_nubia";
        public static final String AIR_NUBIA_LOCAL = "NeoAir";

        public static final String NANO_NET = "nano";
        public static final String NANO_LOCAL = "Insta360 Nano";
    }

    public class FirmwareVersion {
        /**
         * ANTISHAKE and RESOLUTION_3K hold identical text, but they are separate constants, so
         * editing one leaves the other unchanged.
         */
        public static final String ANTISHAKE = "m1.02_0001_PCBv1.00";
        public static final String RESOLUTION_3K = "m1.02_0001_PCBv1.00";
    }
}
