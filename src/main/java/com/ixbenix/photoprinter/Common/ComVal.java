/*
 * Holds app-wide constants as static fields: service endpoints for firmware, error-log, privacy
 * and web payment requests, storage paths under external storage, request codes, broadcast action
 * strings and key strings. NAME, SHARE_DIR, SHARE_FILE_NAME and PAY_SITE are not final, so any
 * class can reassign them at run time. The path fields call
 * Environment.getExternalStorageDirectory() once, when the class is first initialised, so they
 * keep the storage root of that moment.
 */
package com.ixbenix.photoprinter.Common;

import android.os.Environment;

public class ComVal
{
	/**
	 * A compile-time constant, so javac inlines its value into every class that reads it; changing
	 * it takes effect only after those classes are recompiled.
	 */
	public static final boolean FIRMWARE_UPDATE_TEST_VERSION = false;
	public static final String URL_FIRMWARE = "http://www.printer-service.example/firmware.asp";
	public static final String URL_FIRMWARE_CHECK = "http://www.printer-service.example/check.asp";
	public static final String URL_FIRMWARE_TEST = "http://www.printer-service.example/firmware_test.asp";
	public static final String URL_FIRMWARE_CHECK_TEST = "http://www.printer-service.example/check_test.asp";
	public static final String URL_ERRORLOG = "http://www.printer-service.example/errorlog.asp";
	public static final String URL_PRIVACY_AGREE = "http://www.printer-service.example/if/app_privacy_agree.asp";

	public static final String URL_WEBPAY = "http://www.printer-service.example/shop.asp";
	/**
	 * Not final; the value starts and ends with a slash.
	 */
	public static String NAME = "/PhotoBee/";

	/**
	 * LogTemp tests this before every log call; because it is a constant false that gets inlined,
	 * all LogTemp output stays off until it is set true and the callers are rebuilt.
	 */
	public static final boolean DEBUG = false;

	public static final int INT_ERROR_PRINT_ALERT_MESSAGE = 101;
	public static final int INT_ERROR_PRINT_ALERT_MESSAGE_CLOSE = 102;

	public static final String PRINT_DEVICE_NAME = "Photobee";

	public static final String PRINTBY_IMAGE_FOLDER_NAME = "CuratorP";
	/**
	 * Built once at class initialisation as storage root + "/" + folder name, e.g. a root of
	 * "<root>" gives "<root>/CuratorP".
	 */
	public static final String PRINTBY_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PRINTBY_IMAGE_FOLDER_NAME;

	public static final String PRINTBY_LOG_FOLDER_NAME = ".pntgmdata";
	public static final String PRINTBY_LOG_FILE_NAME = "pntlg.pbd";
	/**
	 * Joins root, folder and file with slashes, giving "<root>/.pntgmdata/pntlg.pbd"; the leading
	 * dot hides the folder from default listings on Unix-like file systems.
	 */
	public static final String PRINTBY_LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PRINTBY_LOG_FOLDER_NAME + "/" + PRINTBY_LOG_FILE_NAME;
	public static final String PRINTBY_LOG_PASSWORD = "LOG_PASSWORD_PLACEHOLDER";

	public static final String PRINTBY_PRINT_SSID_FILE_NAME = ".pntid";

	public static String SHARE_DIR = "/photoprinter_share/";
	public static String SHARE_FILE_NAME = "photoprinter_share";

	/**
	 * Not final, and it ends with "=", so a key value can be appended straight onto it.
	 */
	public static String PAY_SITE = "http://test.com/IDKEY=";

	/**
	 * The codes 1, 6 and 7 are distinct; a new code added here should avoid them so that results
	 * can be told apart.
	 */
	public static final int TAKE_CAMERA = 1;
	public static final int TAKE_MULT_GALLERY = 6;

	public static final int TAKE_CAMERA_CROP = 7;

// BROADCAST INTENT
	public static final String BROADCAST_SYSTEM_DIALOG_REASON_KEY = "reason";
	/**
	 * The possible values of the extra named by the "reason" key above: recent apps, home key,
	 * lock and assist.
	 */
	public static final String BROADCAST_SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	public static final String BROADCAST_SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	public static final String BROADCAST_SYSTEM_DIALOG_REASON_LOCK = "lock";
	public static final String BROADCAST_SYSTEM_DIALOG_REASON_ASSIST = "assist";

	/**
	 * Each action is the package name plus a screen's class path; they are plain strings, so
	 * sender and receiver must use exactly the same value.
	 */
	public static final String BROADCAST_MAINACTIVITY = "com.ixbenix.photoprinter.MainActivity";
	public static final String BROADCAST_PHOTO_ALBUM_LIST = "com.ixbenix.photoprinter.attach.Photoalbumlist";
	public static final String BROADCAST_PHOTO_AAA = "com.ixbenix.photoprinter.attach.PhotoAAA";
	public static final String BROADCAST_PHOTO_CHOICE = "com.ixbenix.photoprinter.attach.Photochoice";
	public static final String BROADCAST_EDIT_MAIN = "com.ixbenix.photoprinter.PhotoEdit.EditMain";
	public static final String BROADCAST_EDIT_DIVIDE = "com.ixbenix.photoprinter.PhotoEdit.EditDivide";
	public static final String BROADCAST_EDIT_ONE = "com.ixbenix.photoprinter.PhotoEdit.EditOne";
	public static final String BROADCAST_EDIT_TWO = "com.ixbenix.photoprinter.PhotoEdit.EditTwo";
	public static final String BROADCAST_EDIT_EIGHT = "com.ixbenix.photoprinter.PhotoEdit.EditEight";
	public static final String BROADCAST_EDIT_FOUR = "com.ixbenix.photoprinter.PhotoEdit.EditFour";
	public static final String BROADCAST_EDIT_FRAME_CHOICE = "com.ixbenix.photoprinter.PhotoEdit.PrameChoice";
    public static final String BROADCAST_EDIT_MEMO = "com.ixbenix.photoprinter.PhotoEdit.EditMemo";
	public static final String BROADCAST_EDIT_ID = "com.ixbenix.photoprinter.PhotoEdit.EditID";
    public static final String BROADCAST_EDIT_NAME_TAG = "com.ixbenix.photoprinter.PhotoEdit.EditNameTag";
    public static final String BROADCAST_EDIT_MEMOTEXT = "com.ixbenix.photoprinter.PhotoEdit.EditMemoText";
    public static final String BROADCAST_EDIT_NAME_TAGTEXT = "com.ixbenix.photoprinter.PhotoEdit.EditNameTagText";
    public static final String BROADCAST_EDIT_CROPFREE = "com.ixbenix.photoprinter.PhotoEdit.EditCropFree";
	public static final String BROADCAST_EDIT_STICKER = "com.ixbenix.photoprinter.PhotoEdit.EditSticker";
	public static final String BROADCAST_EDIT_FILTER = "com.ixbenix.photoprinter.PhotoEdit.EditFilter";
	public static final String BROADCAST_EDIT_BEFORE_AFTER = "com.ixbenix.photoprinter.PhotoEdit.EditBeforeAfter";
	public static final String BROADCAST_SEND_SETTING = "com.ixbenix.photoprinter.PhotoSend.SendSetting";
	public static final String BROADCAST_FINAL_CONFIRM = "com.ixbenix.photoprinter.PhotoSend.FinalConfirm";
	public static final String BROADCAST_MAIN_SETTING = "com.ixbenix.photoprinter.Setting.MainSetting";
	public static final String BROADCAST_MAIN_SETTING_WIFI = "com.ixbenix.photoprinter.Setting.MainSettingWifi";
	public static final String BROADCAST_FINAL_MORE_SEND = "com.ixbenix.photoprinter.Setting.FinalMordSend";
	public static final String BROADCAST_FINAL_SEND = "com.ixbenix.photoprinter.Setting.FinalSend";

	public static final String BROADCAST_WEB_PAY = "com.ixbenix.photoprinter.WebPay";

	public static final String IMAGE_ID = "image_id";
	public static final String IMAGE_FULL = "ImageFull";
	public static final String PAPER_FULL = "PaperFull";


	public static final String IMAGE_1 = "image_1";
	public static final String IMAGE_2 = "image_2";
	public static final String IMAGE_4 = "image_4";
	public static final String IMAGE_8 = "image_8";
	public static final String IMAGE_MULT = "image_mult";


}
