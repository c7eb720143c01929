/*
 * Defines a fixed catalogue of analytics event identifiers, each enum constant pairing a Java name
 * with the exact string that getEventId hands back. The string is given to the constructor per
 * constant and stored in eventId, so the reported id is whatever literal appears in the
 * declaration, independent of the constant's name() or its position. Callers pick a constant and
 * read getEventId to obtain the id. The built-in valueOf is the only lookup available here, and it
 * matches constant names, not ids. Constants are grouped by the screen or feature in their id
 * prefix; earlier groups use upper snake case names, while later ones reuse the id text itself as
 * the name.
 */
package com.melsatra.insta360air.analytics;

/**
 * Enum constants are created once when the class is initialized, each running the constructor
 * below with its literal; ordinal() follows declaration order, so inserting a constant in the
 * middle shifts the ordinal of every later one while leaving every getEventId string unchanged.
 */
public enum AnalyticsEvent {

    /**
     * Camera page events. The constant name and the id string are separate: renaming
     * CAMERA_PAGE_ENTER would leave getEventId returning CameraPage_Enter, while editing the
     * literal changes what is reported even though the name stays the same.
     */
    CAMERA_PAGE_ENTER("CameraPage_Enter"),
    CAMERA_PAGE_CLICK_CONNECTION_PROBLEM_BTN("CameraPage_ClickConnectionProblemBtn"),
    CAMERA_PAGE_SWITCH_TO_RECORD_MODE("CameraPage_SwitchToRecordMode"),
    CAMERA_PAGE_SWITCH_TO_PHOTO_MODE("CameraPage_SwitchToPhotoMode"),
    CAMERA_PAGE_CLICK_LIVE_BTN("CameraPage_ClickLiveBtn"),
    CAMERA_PAGE_CLICK_TAKE_PHOTO_BTN("CameraPage_ClickTakePhotoBtn"),
    CAMERA_PAGE_SWITCH_TO_LIVE_MODE("CameraPage_SwitchToLiveMode"),
    CAMERA_PAGE_CLICK_RECORD_BTN("CameraPage_ClickRecordBtn"),
    /**
     * A recording outcome is split into distinct constants, one for a successful record and one
     * for a recording under half a second, so each outcome is its own id rather than a flag on a
     * shared event.
     */
    CAMERA_PAGE_RECORD_SUCCESS("CameraPage_RecordSuccess"),
    /**
     * The id literal keeps the decimal point of the duration, so it contains a period, unlike the
     * surrounding ids, which use only letters, digits and underscores.
     */
    CAMERA_PAGE_RECORD_LESS_THAN05S("CameraPage_RecordLessThan0.5s"),
    CAMERA_PAGE_ENTER_ALBUM_PAGE_VIA_THUMBNAIL_AFTER_TAKE_PHOTO("CameraPage_EnterAlbumPageViaThumbnailAfterTakePhoto"),
    CAMERA_PAGE_ENTER_ALBUM_PAGE_VIA_THUMBNAIL_AFTER_RECORD("CameraPage_EnterAlbumPageViaThumbnailAfterRecord"),
    /**
     * Each of these two camera feature switches comes as a chain of three constants: the click, a
     * successful result, and a branch towards a firmware upgrade, each step being its own id.
     */
    CAMERA_PAGE_CLICK_ANTISHAKE_BTN("CameraPage_ClickAntishakeBtn"),
    CAMERA_PAGE_CLICK_ANTISHAKE_BTN_SUCCESS("CameraPage_ClickAntishakeBtnSucess"), // typo error
    CAMERA_PAGE_CLICK_ANTISHAKE_SUPPORT_TO_FW_UPGRADE("CameraPage_ClickAntishakeSupportToFwUpgrade"),
    CAMERA_PAGE_CLICK_3K_RESOLUTION("CameraPage_Click3kResolution"),
    CAMERA_PAGE_CLICK_3K_RESOLUTION_SUCCESS("CameraPage_Click3kResolutionSucess"), // typo error
    CAMERA_PAGE_CLICK_3K_RESOLUTION_TO_FW_UPGRADE("CameraPage_Click3kSupportToFwUpgrade"),
    /**
     * Live stream lifecycle steps (authorize, create, push, stop, stop success) are separate
     * constants with no platform in the id; platform-specific variants appear further down.
     */
    CAMERA_PAGE_LIVE_AUTHORIZE_SUCCESS("CameraPage_LiveAuthorizeSuccess"),
    CAMERA_PAGE_CREATE_LIVE_SUCCESS("CameraPage_CreateLiveSuccess"),
    CAMERA_PAGE_LIVE_PUSH_SUCCESS("CameraPage_LivePushSuccess"),
    CAMERA_PAGE_YOUTUBE_CREATE_ROOM_SUCCESS("CameraPage_YoutubeCreateRoomSuccess"),
    CAMERA_PAGE_STOP_LIVE("CameraPage_StopLive"),
    CAMERA_PAGE_STOP_LIVE_SUCCESS("CameraPage_StopLiveSuccess"),

    /**
     * The two album creation constants distinguish the gesture that started creation, long press
     * versus button, through separate ids.
     */
    ALBUM_PAGE_ENTER("AlbumPage_Enter"),
    ALBUM_PAGE_LONG_PRESSED_TO_CREATE_ALBUM("AlbumPage_LongPressedToCreateAlbum"),
    ALBUM_PAGE_CLICK_ALBUM_BTN_TO_CREATE_ALBUM("AlbumPage_ClickAlbumBtnToCreateAlbum"),

    /**
     * Settings page events. Opening and closing the 15 minute limit are two separate constants, so
     * the direction of the toggle is carried by which id is sent.
     */
    SETTING_PAGE_ENTER("SettingPage_Enter"),
    SETTING_PAGE_ENTER_CALIBRATION_PAGE("SettingPage_EnterCalibrationPage"),
    SETTING_PAGE_START_CALIBRATION("SettingPage_StartCalibration"),
    SETTING_PAGE_CALIBRATION_SUCCESS("SettingPage_CalibrationSuccess"),
    SETTING_PAGE_ENTER_PRIMARY_TUTORIAL_PAGE("SettingPage_EnterPrimaryTutorialPage"),
    SETTING_PAGE_ENTER_ADVANCED_TUTORIAL_PAGE("SettingPage_EnterAdvancedTutorialPage"),
    SETTING_PAGE_ENTER_F_A_Q_AND_FEED_BACK_PAGE("SettingPage_EnterFAQAndFeedBackPage"),
    SETTING_PAGE_ENTER_SOFTWARE_UPGRADE_PAGE("SettingPage_EnterSoftwareUpgradePage"),
    SETTING_PAGE_ENTER_FIRMWARE_UPGRADE_PAGE("SettingPage_EnterFirmwareUpgradePage"),
    SETTING_PAGE_FW_UPGRADE_SUCESS("SettingPage_FwUpgradeSucess"), // typo error
    SETTING_PAGE_ENTER_BUY_AIR_PAGE("SettingPage_EnterBuyAirPage"),
    SETTING_PAGE_CLICK_CHANGE_LOGO_COMPLETE_BTN("SettingPage_ClickChangeLogoCompleteBtn"),
    SETTING_PAGE_CLOSE15_MIN_LIMIT("SettingPage_Close15MinLimit"),
    SETTING_PAGE_OPEN15_MIN_LIMIT("SettingPage_Open15MinLimit"),

    /**
     * Daily page feed events; liking from the list and liking inside a webview are separate ids,
     * so the same action yields different event strings depending on where it happened.
     */
    DAILY_PAGE_ENTER("DailyPage_Enter"),
    DAILY_PAGE_LOAD_MORE("DailyPage_LoadMore"),
    DAILY_PAGE_PULL_TO_REFRESH("DailyPage_PullToRefresh"),
    DAILY_PAGE_LIKE_PHOTO("DailyPage_LikePhoto"),
    DAILY_PAGE_CLICK_PHOTO("DailyPage_ClickPhoto"),
    DAILY_PAGE_LIKE_VIDEO("DailyPage_LikeVideo"),
    DAILY_PAGE_CLICK_VIDEO("DailyPage_ClickVideo"),
    DAILY_PAGE_LIKE_PHOTO_WEBVIEW("DailyPage_LikePhotoWebview"),
    DAILY_PAGE_LIKE_VIDEO_WEBVIEW("DailyPage_LikeVideoWebview"),

    /**
     * Playback page events covering viewing, editing, calibration and view mode switches; switches
     * use one constant per target mode, so switching to VR mode and back sends two different ids
     * rather than one id with a value.
     */
    PLAYBACK_PAGE_ENTER("PlaybackPage_Enter"),
    PLAYBACK_PAGE_VIEW_PHOTO("PlaybackPage_ViewPhoto"),
    PLAYBACK_PAGE_EDIT_PHOTO("PlaybackPage_EditPhoto"),
    PLAYBACK_PAGE_SAVE_EDIT_OF_PHOTO("PlaybackPage_SaveEditOfPhoto"),
    PLAYBACK_PAGE_VIEW_PHOTO_CHANGE_MODE("PlaybackPage_ViewPhotoChangeMode"),
    PLAYBACK_PAGE_VIEW_VIDEO("PlaybackPage_ViewVideo"),
    PLAYBACK_PAGE_VIEW_VIDEO_DONE("PlaybackPage_ViewVideoDone"),
    PLAYBACK_PAGE_EDIT_VIDEO("PlaybackPage_EditVideo"),
    PLAYBACK_PAGE_SAVE_EDIT_OF_VIDEO("PlaybackPage_SaveEditOfVideo"),
    PLAYBACK_PAGE_VIEW_VIDEO_CHANGE_MODE("PlaybackPage_ViewVideoChangeMode"),
    PLAYBACK_PAGE_ENTER_VIDEO_MANUAL_CALIBRATION("PlaybackPage_EnterVideoManualCalibration"),
    PLAYBACK_PAGE_VIDEO_MANUAL_CALIBRATION_SUCCESS("PlaybackPage_VideoManualCalibrationSuccess"),
    PLAYBACK_PAGE_ENTER_PHOTO_MANUAL_CALIBRATION("PlaybackPage_EnterPhotoManualCalibration"),
    PLAYBACK_PAGE_PHOTO_MANUAL_CALIBRATION_SUCCESS("PlaybackPage_PhotoManualCalibrationSuccess"),
    PLAYBACK_PAGE_SWITCH_TO_V_R_MODE("PlaybackPage_SwitchToVRMode"),
    PLAYBACK_PAGE_SWITCH_TO_NORMAL_MODE("PlaybackPage_SwitchToNormalMode"),
    PLAYBACK_PAGE_SWITCH_TO_GYRO_CONTROLLER("PlaybackPage_SwitchToGyroController"),
    PLAYBACK_PAGE_SWITCH_TO_GESTURE_CONTROLLER("PlaybackPage_SwitchToGestureController"),
    /**
     * These four entry constants encode both the source page and the media type, giving 2 sources
     * times 2 media types, which makes 4 ids.
     */
    PLAYBACK_PAGE_ENTER_FROM_CAMERA_PAGE_CLICK_SHARE_IMAGE("PlaybackPage_EnterFromCameraPageClickShareImage"),
    PLAYBACK_PAGE_ENTER_FROM_ALBUM_PAGE_CLICK_SHARE_IMAGE("PlaybackPage_EnterFromAlbumPageClickShareImage"),
    PLAYBACK_PAGE_ENTER_FROM_CAMERA_PAGE_CLICK_SHARE_VIDEO("PlaybackPage_EnterFromCameraPageClickShareVideo"),
    PLAYBACK_PAGE_ENTER_FROM_ALBUM_PAGE_CLICK_SHARE_VIDEO("PlaybackPage_EnterFromAlbumPageClickShareVideo"),
    PLAYBACK_PAGE_VIEW_PHOTO_SELECT_PLATFORM("PlaybackPage_ViewPhotoSelectPlatform"),
    PLAYBACK_PAGE_VIEW_VIDEO_SELECT_PLATFORM("PlaybackPage_ViewVideoSelectPlatform"),
    /**
     * Auto image calibration is recorded as an open and close pair of ids.
     */
    PLAYBACK_PAGE_OPEN_AUTO_IMAGE_CALIBRATION("PlaybackPage_OpenAutoImageCalibration"),
    PLAYBACK_PAGE_CLOSE_AUTO_IMAGE_CALIBRATION("PlaybackPage_CloseAutoImageCalibration"),

    /**
     * Share page events per media type: the types each have a click, an export success and an
     * upload success constant, kept as separate ids per type.
     */
    SHARE_PAGE_PANO_IMAGE_CLICK_SHARE_BTN("SharePage_PanoImageClickShareBtn"),
    SHARE_PAGE_LITTLE_PLANET_PHOTO_CLICK_SHARE_BTN("SharePage_LittlePlanetPhotoClickShareBtn"),
    SHARE_PAGE_CAPTURED_VIDEO_CLICK_SHARE_BTN("SharePage_CapturedVideoClickShareBtn"),
    SHARE_PAGE_PANO_VIDEO_CLICK_SHARE_BTN("SharePage_PanoVideoClickShareBtn"),
    SHARE_PAGE_SELECT_DAILY("SharePage_SelectDaily"),
    SHARE_PAGE_EXPORT_PHOTO_SUCCESS("SharePage_ExportPhotoSuccess"),
    SHARE_PAGE_EXPORT_LITTLE_PLANET_PHOTO_SUCCESS("SharePage_ExportLittlePlanetPhotoSuccess"),
    SHARE_PAGE_EXPORT_CAPTURED_VIDEO_SCCESS("SharePage_ExportCapturedVideoSccess"), // typo error
    SHARE_PAGE_EXPORT_PANO_VIDEO_SUCCESS("SharePage_ExportPanoVideoSuccess"),
    SHARE_PAGE_PANO_VIDEO_UPLOAD_SUCCESS("SharePage_PanoVideoUploadSuccess"),
    SHARE_PAGE_LITTLE_PLANET_PHOTO_UPLOAD_SUCCESS("SharePage_LittlePlanetPhotoUploadSuccess"),
    SHARE_PAGE_CAPTURED_VIDEO_UPLOAD_SUCCESS("SharePage_CapturedVideoUploadSuccess"),
    SHARE_PAGE_PANO_PHOTO_UPLOAD_SUCCESS("SharePage_PanoPhotoUploadSuccess"),

    /**
     * Platform-specific live events. The platform is part of each constant rather than a
     * parameter, so supporting a further platform means adding constants for each step, as the
     * later block of live constants does.
     */
    CAMERA_PGAE_CLICK_LIVE_BTN_WITH_F_B("CameraPgae_ClickLiveBtnWithFB"),
    CAMERA_PGAE_CLICK_LIVE_BTN_WITH_YOUTUBE("CameraPgae_ClickLiveBtnWithYoutube"),
    CAMERA_PGAE_CLICK_LIVE_BTN_WITH_OTHER("CameraPgae_ClickLiveBtnWithOther"),
    CAMERA_PAGE_F_B_START_LIVE_SUCCESS("CameraPage_FBStartLiveSuccess"),
    CAMERA_PAGE_YOUTUBE_START_LIVE_SUCCESS("CameraPage_YoutubeStartLiveSuccess"),
    CAMERA_PAGE_OTHER_START_LIVE_SUCCESS("CameraPage_OtherStartLiveSuccess"),
    CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_F_B("CameraPage_ChoosePlatformClickFB"),
    CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_YOUTUBE("CameraPage_ChoosePlatformClickYoutube"),
    CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_OTHER("CameraPage_ChoosePlatformClickOther"),
    CAMERA_PAGE_CLICK_LINK_TO_F_B("CameraPage_ClickLinkToFB"),
    CAMERA_PAGE_LINK_TO_F_B_SUCCESS("CameraPage_LinkToFBSuccess"),
    CAMERA_PAGE_LIVE_TO_F_B_TIMELINE("CameraPage_LiveToFBTimeline"),
    CAMERA_PAGE_LIVE_TO_F_B_GROUP("CameraPage_LiveToFBGroup"),
    CAMERA_PAGE_LIVE_TO_F_B_PAGE("CameraPage_LiveToFBPage"),
    CAMERA_PAGE_CLICK_LINK_TO_YOUTUBE("CameraPage_ClickLinkToYoutube"),
    CAMERA_PAGE_LINK_TO_YOUTUBE_SUCCESS("CameraPage_LinkToYoutubeSuccess"),

    /**
     * Sharing without login records three separate steps: clicking a platform, sharing, and
     * disabling the reminder.
     */
    HOME_SHARE_DAILY_SELECTION("Home_ShareDailySelection"),
    SHARE_CLICK_SHARE_PLATFORM_WITHOUT_LOGIN("Share_ClickSharePlatformWithoutLogin"),
    SHARE_SHARE_WITHOUT_LOGIN("Share_ShareWithoutLogin"),
    SHARE_SHARE_WITHOUT_LOGIN_DISABLE_REMIND("Share_ShareWithoutLoginDisableRemind"),

    /**
     * Connection state changes are a success and disconnect pair of ids.
     */
    CONNECTION_SUCCESS("Connection_Success"),
    CONNECTION_DISCONNECT("Connection_Disconnect"),

    /**
     * Login page entry is split by the trigger that led there: the login click, publishing, or
     * starting to share.
     */
    USER_ENTER_LOGIN_PAGE_BY_CLICK_LOGIN("User_EnterLoginPageByClickLogin"),
    USER_ENTER_LOGIN_PAGE_BY_PUBLISHED("User_EnterLoginPageByPublished"),
    USER_ENTER_LOGIN_PAGE_BY_START_SHARING("User_EnterLoginPageByStartSharing"),
    USER_LOGIN_SUCCESS("User_LoginSuccess"),
    USER_LOGIN_FAILED("User_LoginFailed"),
    USER_CLICK_FORGET_PWD("User_ClickForgetPwd"),
    USER_RESET_PWD_FAILED("User_ResetPwdFailed"),
    USER_RESET_PWD_SUCCESS("User_ResetPwdSuccess"),

    /**
     * Registration flow events: each attempt and each result (already registered, failed, success)
     * has its own id, so outcomes are told apart by id alone.
     */
    USER_CLICK_REGISTER("User_ClickRegister"),
    USER_CLICK_EMAIL_REGISTER("User_ClickEmailRegister"),
    USER_EMAIL_ALREADY_REGISTERED("User_EmailAlreadyRegistered"),
    USER_REGISTER_EMAIL_FAILED("User_RegisterEmailFailed"),
    USER_REGISTER_EMAIL_SUCCESS("User_RegisterEmailSuccess"),
    USER_CLICK_HAS_CLOUD_ACCOUNT("User_ClickHasCloudAccount"),
    USER_UPGRADE_CLOUD_ACCOUNT_SUCCESS("User_UpgradeCloudAccountSuccess"),
    USER_UPGRADE_CLOUD_ACCCOUT_FAILED("User_UpgradeCloudAcccoutFailed"),

    SHARE_PAGE_PHOTO_SHARE_TYPE_CLICK_SHARE_BTN("SharePage_PhotoShareTypeClickShareBtn"),
    SHARE_PAGE_VIDEO_SHARE_TYPE_CLICK_SHAR_EBTN("SharePage_VideoShareTypeClickShareBtn"),

    /**
     * The id joins two steps with an extra underscore, giving three underscore-separated parts
     * instead of the usual two; splitting on the first underscore yields the page prefix and then
     * the remaining text.
     */
    CAMERA_PAGE_CLICK_CONNECTION_PROBLEM_BTN_CLICK_SERVICE_CUSTOMER("CameraPage_ClickConnectionProblemBtn_ClickServiceCustomer"),
    CAMERA_PAGE_CAPTURE_SUCCESS("CameraPage_CaptureSuccess"),

    SETTING_PAGE_SELECT_LOGO("SettingPage_SelectLogo"),

    /**
     * Logo choose page events; several ids here hold more than one underscore, as in
     * LogoChoosePage_SelectPhoto_ClickNext.
     */
    LOGO_CHOOSE_PAGE_ADD_LOGO("LogoChoosePage_AddLogo"),
    LOGO_CHOOSE_PAGE_SELECT_PHOTO_CLICK_NEXT("LogoChoosePage_SelectPhoto_ClickNext"),
    LOGO_CHOOSE_PAGE_EDIT_LOGO_APPLY("LogoChoosePage_EditLogo_Apply"),
    LOGO_CHOOSE_PAGE_CLICK_EDIT_LOGO("LogoChoosePage_ClickEditLogo"),
    LOGO_CHOOSE_PAGE_CLICK_DELETE_LOGO("logoChoosePage_ClickDeleteLogo"),

    /**
     * Storage selection events, one per storage choice, plus a check of external storage.
     */
    STORAGE_PAGE_SELECT_INTERNAL_STORAGE("StoragePage_SelectInternalStorage"),
    STORAGE_PAGE_SELECT_EXTERNAL_STORAGE("StoragePage_SelectExternalStorage"),
    STORAGE_PAGE_CHECK_EXTERNAL_STORAGE("StoragePage_CheckExternalStorage"),

    /**
     * Per-platform push, stop and stop success events: three platforms times three steps gives
     * these nine constants.
     */
    CAMERA_PAGE_FB_LIVE_PUSH_SUCCESS("CameraPage_FbLivePushSuccess"),
    CAMERA_PAGE_YOUTUBE_LIVE_PUSH_SUCCESS("CameraPage_YoutubeLivePushSuccess"),
    CAMERA_PAGE_OTHER_LIVE_PUSH_SUCCESS("CameraPage_OtherLivePushSuccess"),
    CAMERA_PAGE_FB_STOP_LIVE("CameraPage_FbStopLive"),
    CAMERA_PAGE_YOUTUBE_STOP_LIVE("CameraPage_YoutubeStopLive"),
    CAMERA_PAGE_OTHER_STOP_LIVE("CameraPage_OtherStopLive"),
    CAMERA_PAGE_FB_STOP_LIVE_SUCCESS("CameraPage_FbStopLiveSuccess"),
    CAMERA_PAGE_YOUTUBE_STOP_LIVE_SUCCESS("CameraPage_YoutubeStopLiveSuccess"),
    CAMERA_PAGE_OTHER_STOP_LIVE_SUCCESS("CameraPage_OtherStopLiveSuccess"),

    /**
     * The camera preview is recorded as an open and close pair of ids.
     */
    CAMERA_PAGE_OPEN_CAMERA_PREVIEW("CameraPage_OpenCameraPreview"),
    CAMERA_PAGE_CLOSE_CAMERA_PREVIEW("CameraPage_CloseCameraPreview"),

    SHARE_PAGE_TEMPLATE_ANIMATION_CLICK_SHARE_BTN("SharePage_TemplateAnimationClickShareBtn"),
    SHARE_PAGE_EXPORT_TEMPLATE_ANIMATION_SUCCESS("SharePage_ExportTemplateAnimationSuccess"),

    /**
     * Upload success ids scoped to a single platform, one per media type.
     */
    SHARE_PAGE_FB_PANO_PHOTO_UPLOAD_SUCCESS("SharePage_FbPanoPhotoUploadSuccess"),
    SHARE_PAGE_FB_PANO_VIDEO_UPLOAD_SUCCESS("SharePage_FbPanoVideoUploadSuccess"),
    SHARE_PAGE_FB_LITTLE_PLANET_PHOTO_UPLOAD_SUCCESS("SharePage_FbLittlePlanetPhotoUploadSuccess"),
    SHARE_PAGE_FB_TEMPLATE_ANIMATION_UPLOAD_SUCCESS("SharePage_FbTemplateAnimationUploadSuccess"),
    SHARE_PAGE_FB_WIDEANGLE_VIDEO_UPLOAD_SUCCESS("SharePage_FbWideAngleVideoUploadSuccess"),

    CAMERA_PAGE_CLICK_REPAIR_FIRMWARE_BTN("CameraPage_ClickRepairFirmwareBtn"),

    SETTING_PAGE_BIND_FB_ACCOUNT("SettingPage_BindFbAccount"),

    /**
     * Gyro and VR mode toggles on the daily page are open and close pairs, while changing vision
     * is a single id with no direction.
     */
    DAILY_PAGE_OPEN_GYRO("DailyPage_OpenGyro"),
    DAILY_PAGE_CLOSE_GYRO("DailyPage_CloseGyro"),
    DAILY_PAGE_OPEN_VR_MODE("DailyPage_OpenVRMode"),
    DAILY_PAGE_CLOSE_VR_MODE("DailyPage_CloseVRMode"),
    DAILY_PAGE_CHANGE_VISION("DailyPage_ChangeVision"),

    SHARE_PAGE_SHARE_FACEBOOK_PANO_VIDEO("SharePage_ShareFacebookPanoVideo"),

    CAMERA_PAGE_SWITCH_TO_LIVE_ANIMATION_MODE("DameraPage_SwitchToLiveAnimationMode"),

    /**
     * Live events for a further platform, following the same pattern of click, choose, link, link
     * success, start success and stop steps as the earlier platform blocks.
     */
    CAMERA_PGAE_CLICK_LIVE_BTN_WITH_WEIBO("CameraPgae_ClickLiveBtnWithWeibo"),
    CAMERA_PAGE_WEIBO_LIVE_START_LIVE_SUCCESS("CameraPage_WeiboStartLiveSuccess"),
    CAMERA_PAGE_WEIBO_STOP_LIVE("CameraPage_WeiboStopLive"),
    CAMERA_PAGE_CHOOSE_PLATFORM_CLICK_WEIBO("CameraPage_ChoosePlatformClickWeibo"),
    CAMERA_PAGE_LINK_TO_WEIBO("CameraPage_LinkToWeibo"),
    CAMERA_PAGE_LINK_TO_WEIBO_SUCCESS("CameraPage_LinkToWeiboSuccess"),
    CAMERA_PAGE_CLICK_360_LIVE_BTN("CameraPage_Click360LiveBtn"),

    /**
     * Beauty and filter edits: one click id each, and save ids split by photo versus video, giving
     * 2 clicks plus 2 times 2 saves.
     */
    PLAY_BACK_PAGE_CLICK_BEAUTY("PlaybackPage_ClickBeauty"),
    PLAY_BACK_PAGE_CLICK_FILTER("PlaybackPage_ClickFilter"),
    PLAY_BACK_PAGE_SAVE_PHOTO_BEAUTY("PlaybackPage_SavePhotoBeauty"),
    PLAY_BACK_PAGE_SAVE_PHOTO_FILTER("PlaybackPage_SavePhotoFilter"),
    PLAY_BACK_PAGE_SAVE_VIDEO_BEAUTY("PlaybackPage_SaveVideoBeauty"),
    PLAY_BACK_PAGE_SAVE_VIDEO_FILTER("PlaybackPage_SaveVideoFilter"),

    /**
     * Sticker mode events; entering from a JPG has its own id separate from the general enter id.
     */
    PLAY_BACK_PAGE_CLICK_ENTER_STICKER_MODE("PlaybackPage_ClickEnterStickerMode"),

    PLAY_BACK_PAGE_CLICK_EXIT_STICKER_MODE("PlaybackPage_ClickExitStickerMode"),

    PLAY_BACK_PAGE_CLICK_FINISH_STICKER("PlaybackPage_ClickFinishSticker"),

    PLAY_BACK_PAGE_CLICK_AUTO_STICKER("PlaybackPage_ClickAutoSticker"),

    PLAY_BACK_PAGE_CLICK_JPG_ENTER_STICKER_MODE("PlaybackPage_ClickJPGEnterStickerMode"),

    /**
     * The seamless setting is recorded as an on and off pair of ids.
     */
    SETTING_PAGE_SEAMLESS_ON("SettingPage_SeamlessOn"),

    SETTING_PAGE_SEAMLESS_OFF("SettingPage_SeamlessOff"),


    /**
     * Shares the id string Community_ClickBanner with the mixed-case constant of the same text
     * further down, so the two report identically through getEventId while remaining distinct enum
     * values.
     */
    COMMUNITY_CLICK_BANNER("Community_ClickBanner"),

    /**
     * Download flow from the album page: entry, button and success are three separate ids.
     */
    ALBUM_PAGE_CLICK_DOWNLOAD_WEIBO_PANO_PHOTO_ENTRY("AlbumPage_ClickDownloadWeiboPanoPhotoEntry"),
    ALBUM_PAGE_CLICK_DOWNLOAD_WEIBO_PANO_PHOTO_BUTTON("AlbumPage_ClickDownloadWeiboPanoPhotoButton"),
    ALBUM_PAGE_CLICK_DOWNLOAD_WEIBO_PANO_PHOTO_SUCCESS("AlbumPage_ClickDownloadWeiboPanoPhotoSuccess"),

    /**
     * Album button choices, followed by the photo wall save click and its result.
     */
    ALBUM_PAGE_CLICK_ALBUMBTN_TO_PLAY_PANORAMIC("AlbumPage_ClickAlbumBtnToPlayPanoramic"),
    ALBUM_PAGE_CLICK_ALBUMBTN_TO_PHOTO_WALL("AlbumPage_ClickAlbumBtnToPhotoWall"),
    PHOTO_WALL_PAGE_CLICK_SAVE_BTN("PhotoWallPage_ClickSaveBtn"),
    PHOTO_WALL_PAGE_SAVE_SUCCESS("PhotoWallPage_SaveSucess"),

    /**
     * Album sharing page edits and the share button click.
     */
    ALBUM_SHARING_PAGE_CHANGE_MUSIC("AlbumSharingPage_ChangeMusic"),
    ALBUM_SHARING_PAGE_CHANGE_PHOTO_SORT("AlbumSharingPage_ChangePhotoSort"),
    ALBUM_SHARING_PAGE_CLICK_SHARING_ALBUM_BUTTON("AlbumSharingPage_ClickSharingAlbumButton"),


    /**
     * Returns the same getEventId string as Community_CommentSuccess below; comparing the enum
     * values tells them apart, comparing the strings does not.
     */
    COMMUNITY_COMMENT_SUCCESS("Community_CommentSuccess"),


    /**
     * From here the constant names are the id text itself in mixed case. Enum.valueOf matches the
     * constant name exactly, so valueOf("Community_ClickLike") returns a constant while
     * valueOf("COMMUNITY_CLICK_LIKE") throws IllegalArgumentException.
     */
    Community_ClickUploadFAB("Community_ClickUploadFAB"),
    Community_ExploreSubmmit("Community_ExploreSubmmit"),
    Community_Click360Album("Community_Click360Album"),
    Community_ClickAnimationAlbum("Community_ClickAnimationAlbum"),
    Community_ClickiPhoneAlbum("Community_ClickiPhoneAlbum"),
    Community_ClickQuitUpload("Community_ClickQuitUpload"),
    Community_ClickHotTab("Community_ClickHotTab"),
    Community_ClickNewTab("Community_ClickNewTab"),
    Community_ClickFollowTab("Community_ClickFollowTab"),
    Community_ClickCover("Community_ClickCover"),
    Community_ViewCover("Community_ViewCover"),
    Community_PlayNon360video("Community_PlayNon360video"),


    /**
     * Normal video playback controls: play, pause and sound each get their own id, and sound has
     * separate normal and 360 variants.
     */
    Community_ClickNormalVideoPlay("Community_ClickNormalVideoPlay"),
    Community_ClickNormalVideoPause("Community_ClickNormalVideoPause"),
    Community_ClickPlayNormalVideo("Community_ClickPlayNormalVideo"),
    Community_ClickNormalSound("Community_ClickNormalSound"),
    Community_Click360Sound("Community_Click360Sound"),
    Community_ClickPhotoViewMode("Community_ClickPhotoViewMode"),
    Community_ClickVideoViewMode("Community_ClickVideoViewMode"),
    /**
     * Like and cancel like are separate ids, and the double-click like further down has its own id
     * apart from this single click.
     */
    Community_ClickLike("Community_ClickLike"),
    Community_CancelLike("Community_CancelLike"),
    Community_ClickCommentButton("Community_ClickCommentButton"),
    Community_CommentSuccess("Community_CommentSuccess"),
    Community_ClickDeleteComment("Community_ClickDeleteComment"),
    Community_ClickCommetText("Community_ClickCommetText"),
    Community_ClickViewMoreCommentButton("Community_ClickViewMoreCommentButton"),
    Community_ClickFollowButton("Community_ClickFollowButton"),
    Community_ClickCancelFollowButton("Community_ClickCancelFollowButton"),
    Community_ClickReport("Community_ClickReport"),
    Community_ClickShare("Community_ClickShare"),
    Community_ClickEntryProfilePage("Community_ClickEntryProfilePage"),
    Community_ClickBanner("Community_ClickBanner"),
    Community_ClickHowtomake("Community_ClickHowtomake"),
    /**
     * Stay events per feed tab: one id per tab, so the tab is carried by which constant is sent.
     */
    Community_StayFollow("Community_StayFollow"),
    Community_StayFeatured("Community_StayFeatured"),
    Community_StayNew("Community_StayNew"),
    Community_Explore("Community_Explore"),
    Community_ExploreLoadNew("Community_ExploreLoadNew"),
    Community_ExploreLoad("Community_ExploreLoad"),
    /**
     * Search flow events, from entering and searching to history edits, tags and the result page;
     * each history action (click, delete, more, delete all) is its own id.
     */
    Community_Search("Community_Search"),
    Community_EnterSearch("Community_EnterSearch"),
    Community_ClickHistory("Community_ClickHistory"),
    Community_DeleteHistory("Community_DeleteHistory"),
    Community_MoreHistory("Community_MoreHistory"),
    Community_DeleteAllHistory("Community_DeleteAllHistory"),
    Community_ClickPopularTag("Community_ClickPopularTag"),
    Community_QuitSearch("Community_QuitSearch"),
    Community_EnterSearchResult("Community_EnterSearchResult"),
    Community_SearchPageBanner("Community_SearchPageBanner"),
    Community_SearchPageClickBanner("Community_SearchPageClickBanner"),
    Community_SearchPageClickHot("Community_SearchPageClickHot"),
    Community_SearchPageClickRecent("Community_SearchPageClickRecent"),
    Community_SearchPageMore("Community_SearchPageMore"),
    Community_SearchPageClickMore("Community_SearchPageClickMore"),
    Community_SearchPageDescription("Community_SearchPageDescription"),
    Community_WebviewSubmmit("Community_WebviewSubmmit"),
    Community_SearchResultPageSubmmit("Community_SearchResultPageSubmmit"),
    Community_SearchResultListPageSubmmit("Community_SearchResultListPageSubmmit"),
    Community_DoubleClickLike("Community_DoubleClickLike"),
    Community_EnterOnePost("Community_EnterOnePost"),
    /**
     * Events from the community player use their own CommunityPlay_ prefix rather than Community_.
     */
    CommunityPlay_ClickBlankClose("CommunityPlay_ClickBlankClose"),
    CommunityPlay_ClickSlideLast("CommunityPlay_ClickSlideLast"),
    CommunityPlay_ClickSlideNext("CommunityPlay_ClickSlideNext"),
    CommunityPlay_ClickViewMode("CommunityPlay_ClickViewMode"),
    CommunityPlay_Like("CommunityPlay_Like"),
    /**
     * Profile page and profile edit page events, one id per action.
     */
    ProfilePage_EntryProfileEditPage("ProfilePage_EntryProfileEditPage"),
    ProfilePage_ClickFollowingList("ProfilePage_ClickFollowingList"),
    ProfilePage_ClickFollowerList("ProfilePage_ClickFollowerList"),
    ProfilePage_ClickMyFavoriteList("ProfilePage_ClickMyFavoriteList"),
    ProfilePage_ClickCustomProfilePageFollowButton("ProfilePage_ClickCustomProfilePageFollowButton"),
    ProfilePage_ClickMultiSelect("ProfilePage_ClickMultiSelect"),
    ProfilePage_ClickSetPrivacy("ProfilePage_ClickSetPrivacy"),
    ProfilePage_ClickDelete("ProfilePage_ClickDelete"),
    ProfilePage_ClickPublicPostToCommunity("ProfilePage_ClickPublicPostToCommunity"),
    ProfilePage_ClickCancelPublicPost("ProfilePage_ClickCancelPublicPost"),
    ProfileEditPage_ChangeAvatar("ProfileEditPage_ChangeAvatar"),
    ProfileEditPage_ChangeNickname("ProfileEditPage_ChangeNickname"),
    ProfileEditPage_ChangeDescription("ProfileEditPage_ChangeDescription"),
    ProfileEditPage_ChangeSex("ProfileEditPage_ChangeSex"),
    /**
     * Message and notification events; entering a tab and clicking a tab are separate ids for each
     * tab.
     */
    Message_Enter("Message_Enter"),
    Message_ClickMessage("Message_ClickMessage"),
    Message_EnterNotificationTab("Message_EnterNotificationTab"),
    Message_ClickNotificationTab("Message_ClickNotificationTab"),
    Notification_Click("Notification_Click"),
    Notification_Follow("Notification_Follow"),
    Notification_Unfollow("Notification_Unfollow"),
    Message_EnterPrivateMessageListTab("Message_EnterPrivateMessageListTab"),
    Message_ClickPrivateMessageListTab("Message_ClickPrivateMessageListTab"),
    /**
     * Unlist events: the click that opens it and the submit.
     */
    Click_Unlist("Click_Unlist"),
    Unlist_Submit("Unlist_Submit"),
    Message_PrivateMessageReport("Message_PrivateMessageReport"),
    /**
     * Java allows the trailing comma before this semicolon, so a new constant can be appended
     * above it without editing the previous line; the semicolon must stay because the field and
     * constructor follow.
     */
    ;

    /**
     * Holds the id literal given to the constructor; it is set only there and nothing in this enum
     * reassigns it, so each constant returns the same string for the life of the class.
     */
    private String eventId;

    /**
     * Enum constructors are implicitly private and run once per constant during class
     * initialization; a null literal would be stored as is, but every constant here passes a
     * non-empty string.
     */
    AnalyticsEvent(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Returns the stored literal, not name(): for CAMERA_PAGE_ENTER this gives CameraPage_Enter
     * while name() gives CAMERA_PAGE_ENTER, and for mixed-case constants such as
     * Community_ClickLike both calls return the same text.
     */
    public String getEventId() {
        return eventId;
    }

}
