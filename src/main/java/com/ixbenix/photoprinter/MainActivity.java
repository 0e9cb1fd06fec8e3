/*
 * Serves as the app's launch screen. It lists the device's photo albums as one large header album
 * above a three-column grid, and it passes a chosen, shared or freshly captured photo to the
 * editing screen through static fields. It also runs background HTTP work for firmware checks and
 * printer error logs. Startup goes through the permission checks into startApp, which resets
 * static flags, opens the "main_info" preferences, handles any shared image, starts the version
 * check, builds the album list through AlbumTask and starts the printer service. Other screens
 * steer it by broadcasting a "result" string and by posting messages to BCHandler, and leaving
 * goes through RestoreNetworkInfo and then CheckSendErrorLog, which finishes the activity.
 */
package com.ixbenix.photoprinter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenix.photoprinter.Attach.PhotoChoice;
import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.PhotoEdit.EditBeforeAfter;
import com.ixbenix.photoprinter.PhotoEdit.EditMain;
import com.ixbenix.photoprinter.PhotoSend.CookPrint;
import com.ixbenix.photoprinter.Setting.MainSetting;
import com.ixbenix.photoprinter.ixbenix.BCMemoryBoss;
import com.ixbenix.photoprinter.ixbenix.BCPrinterErrorList;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.ixbenix.BCServiceManager;
import com.ixbenix.photoprinter.ixbenix.BCUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Much of the state is public static and reachable from other classes. sm_instance points at the
 * current instance only once startApp has run, and every HTTP task reads the shared s_urlPath, so
 * each caller writes that URL just before it starts its task.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Header row showing the first album. It is kept so that initAlbum can remove it before a
	 * reload, because each AlbumTask run adds a fresh header.
	 */
	private View m_headerView;
	private ListView m_listView;

	private Display m_display;
	private ImageView m_ivPhotoAlbumTopCamera;
	private ImageView m_ivPhotoAlbumTopPay;
	private TextView m_tvPhotoAlbumNotImage;
	private ImageView m_ivPhotoAlbumTopPrintBy;
	private ImageView m_ivPhotoAlbumTopSetting;
	private TextView m_tvTopPayHave;

	protected ImageLoader m_imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions m_options;

	/**
	 * Cursor for a shared image's DATA column. startApp and onNewIntent open it and close it right
	 * after the path is read; onDestroy closes it again if it is still open.
	 */
	private Cursor m_cursor;
	/**
	 * Per-bucket cursor opened inside AlbumTask for each new bucket. Its row count becomes that
	 * album's photo count, and it is closed before the next bucket is queried.
	 */
	private Cursor m_cursorImageCount;
	/**
	 * Cursor over all external images sorted by bucket display name, walked once by AlbumTask and
	 * closed when the walk ends.
	 */
	private Cursor m_cursorBucket;
	/**
	 * Holds one Data per album bucket, built by AlbumTask. Its first entry becomes the header and
	 * is removed before the rest are grouped into rows of three.
	 */
	private ArrayList<Data> m_arrayList;
	/**
	 * Grid rows of up to three albums, derived from m_arrayList after the header entry has been
	 * taken off.
	 */
	private ArrayList<DataThree> m_arrayListThree;
	private PhotoAlbumAdapter m_adapter;
	private AlbumTask m_albumTask;

	private HttpTask m_httpTask;
	private HttpDownLoadTask m_httpDownLoadTask;
	private HttpErrorListTask m_httpErrorListTask;
	private HttpErrorList2Task m_httpErrorList2Task;
	private ProgressDialog m_progressDialog;

	/**
	 * Selection limit passed as max_count to PhotoChoice for every album click; consentCheck sets
	 * it to 1.
	 */
	private int m_maxCount;
	/**
	 * Absolute path of the temp file handed to the camera. onActivityResult passes this path, not
	 * the returned URI, on to the editor.
	 */
	public String m_ImageCapturePath;
	/**
	 * Time of the last accepted click. The grid adapter and the activity share it, so the header,
	 * the grid cells and the top buttons all follow one debounce.
	 */
	private long m_clickTime;
	/**
	 * Running sum of the unsigned firmware bytes downloaded so far. The HttpDownLoadTask
	 * constructor resets it, and onPostExecute turns it into the checksum string.
	 */
	private long m_checkSum;
	/**
	 * Assigned in startApp, so getInstance returns null before startApp runs or when the
	 * permission path has not reached it yet.
	 */
	private static MainActivity sm_instance;
	private boolean m_isRegIdStart = false;

	private Context m_context;

	private int m_totalIndex;

	/**
	 * Posts the ten-second fallback that RestoreNetworkInfo schedules after asking Wi-Fi to switch
	 * networks.
	 */
	private Handler m_Restore_network_Handler;
	/**
	 * Posts the three-second finish that CheckSendErrorLog schedules once an error-log upload
	 * starts.
	 */
	private Handler m_close_Activity_Handler;
	/**
	 * Posts the delayed opening of EditMain after a camera capture.
	 */
	private Handler m_take_pic_Handler;

	// Server Information
	private String m_serverVer = "";
	/**
	 * Declared firmware size as text. It is parsed with Integer.parseInt both for the progress
	 * maximum and for the stop condition of the download loop, so it must hold a valid int.
	 */
	private String m_serverFileSize = "";
	private String m_serverFileName = "";
	/**
	 * Expected checksum, lowercased in firmwarDown so that it can be compared with the lowercase
	 * "0x....h" string built from m_checkSum.
	 */
	private String m_serverCheckSum = "";
	/**
	 * Together with the next two fields, these values are loaded from preferences in versionCheck
	 * and sent as MAC, VER and COUNT in the check URL.
	 */
	private String m_mac = "";
	private String m_version = "";
	private String m_total_count = "";

	/**
	 * Started at the end of startApp and stopped and cleared in onDestroy.
	 */
	private BCServiceManager bcService = null;

	public static int COMMAND = 1004;

	public static final int COM_00 = 0;
	public static final int COM_01 = 1;
	public static final int COM_02 = 2;
	public static final int COM_04 = 3;
	public static final int COM_20 = 4;
	public static final int COM_22 = 5;
	public static final int COM_2C = 6;
	public static final int COM_2D = 7;
	public static final int COM_30 = 8;
	public static final int COM_80 = 9;
	public static final int COM_WAIT = 1004;

	public static InputMethodManager s_imm;
	public static Bitmap s_canvasBitmap;

	public static boolean s_isReLoad = false;
	public static boolean s_isEdit = false;
	public static boolean s_isPass = false;
	public static boolean s_isAuthenticating = false;
	public static boolean s_isHeightLong = false;

	/**
	 * Paths handed to EditMain. Every assignment in this class makes it a one-element array,
	 * copies element 0 into s_imagePathSendJPEG and sets s_type to "image_1".
	 */
	public static String[] s_imagePath;
	public static String s_imagePathSendJPEG = "";

	public static ArrayList<String> s_multImageArray;

	public static String s_passNum = "";
	public static String s_type = "image_1";
	public static String s_phoneNum;
	public static byte[] s_phoneArray;
	/**
	 * Request URL shared by HttpTask, HttpDownLoadTask, HttpErrorListTask and HttpErrorList2Task.
	 * Each task reads it when its background work starts, so the most recent write decides which
	 * endpoint a task calls.
	 */
	public static String s_urlPath;

	/**
	 * Computed once in startApp from the display width.
	 */
	public static float s_printShortSide;
	public Uri m_ImageCaptureUri = null;

	public static String sm_regId;
	public static boolean s_IsSupporteBeforeAfter;
	public static boolean s_IsExceptHideUI;
	public static boolean s_IsCheckPrinting;
	public static boolean s_IsBusyPrinterSocket;
	/**
	 * One-shot guard for CheckSendErrorLog. startApp clears it, and the first call to
	 * CheckSendErrorLog sets it.
	 */
	public static boolean m_IsCheckErrorList;
	/**
	 * In-memory queue of printer errors, each entry being a mac, a code and a date. It is mirrored
	 * into the error_macs, error_cds and error_dts preferences as strings that AddErrorListByPrefs
	 * splits on underscores.
	 */
	public BCPrinterErrorList m_ErrorList;
	/**
	 * When true, RestoreNetworkInfo shows a toast instead of a progress dialog and does not wait
	 * for the connectivity broadcast. The finish_home message sets it.
	 */
	public static boolean m_IsHiddenUI;
	/**
	 * handleMessage reads element 1 followed by element 0 to form the error code it records.
	 */
	public static String m_errorArray[] = { "", "", "" };
	public static WifiManager	s_wfMgr;
	/**
	 * RestoreNetworkInfo changes Wi-Fi only when this is true. startApp sets it to false; it is
	 * public static, so other classes can change it.
	 */
	public static boolean m_IsNeedRestoreNetworkConfig;

	public static IntentFilter s_receiverFilter;
	public static final String PRINT_IP = "192.168.10.2";
	public static final String PRINT_IP_NEW = "192.168.10.1";
	public static final String PRINT_GATWAY = "192.168.10.1";
	public static final String PRINT_NAME = "PhotoBee-";
	public static final String PRINT_DEFAULT_PASSWORD = "12345678";
	public static final int PRINT_PORT = 9900;
	private final int MY_PERMISSION_REQUEST_NO = 100;
	/**
	 * Makes sure the permission request is made at most once per instance, so the callback's
	 * second checkPermission pass continues on to startApp instead of asking again.
	 */
	private boolean m_IsPermissionRequested;
	/**
	 * Passed as a whole to requestPermissions. checkPermission tests each entry except
	 * SYSTEM_ALERT_WINDOW, which goes through the overlay settings screen instead.
	 */
	public static final String[] MANDATORY_PERMISSIONS = {
			"android.permission.INTERNET",
			"android.permission.CAMERA",
			"android.permission.ACCESS_NETWORK_STATE",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.GET_TASKS",
			"android.permission.KILL_BACKGROUND_PROCESSES",
			"android.permission.SYSTEM_ALERT_WINDOW",
			"android.permission.RECEIVE_BOOT_COMPLETED",
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.CHANGE_WIFI_STATE"
	};

	// alert
	public static AlertDialog sm_alertdlg;
	// preference
	public static SharedPreferences s_prefs_main_info;
	/**
	 * Single editor shared by every preference write in this class; each group of puts ends in
	 * commit.
	 */
	public static SharedPreferences.Editor s_editor;

	// memory
	private BCMemoryBoss mMemoryBoss;

	/**
	 * Created in startApp and handed out by getBCHandler; it stays null if startApp finished
	 * early.
	 */
	public BCHandler bcHandler;

	/**
	 * Returns the instance recorded by startApp, or null before that.
	 */
	public static MainActivity getInstance() {
		return sm_instance;
	}

	/**
	 * ORs every checkSelfPermission result into one value. PERMISSION_GRANTED is 0 and
	 * PERMISSION_DENIED is -1, so a single denial leaves the result nonzero. Example: all granted
	 * gives 0 and goes straight to the else branch; one denial on the first pass gives -1, sets
	 * the flag and triggers requestPermissions, whose callback calls back in here.
	 */
	private void checkPermission(String[] permissions) {
		int result = PackageManager.PERMISSION_GRANTED;
		result |= checkSelfPermission("android.permission.INTERNET");
		result |= checkSelfPermission("android.permission.CAMERA");
		result |= checkSelfPermission("android.permission.ACCESS_NETWORK_STATE");
		result |= checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		result |= checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
		result |= checkSelfPermission("android.permission.GET_TASKS");
		result |= checkSelfPermission("android.permission.KILL_BACKGROUND_PROCESSES");
		result |= checkSelfPermission("android.permission.RECEIVE_BOOT_COMPLETED");
		result |= checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
		result |= checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
		result |= checkSelfPermission("android.permission.CHANGE_WIFI_STATE");
		if (result != PackageManager.PERMISSION_GRANTED && !m_IsPermissionRequested) {
			m_IsPermissionRequested = true;
			requestPermissions(permissions, MY_PERMISSION_REQUEST_NO);
		} else {
			// Drawing over other apps is granted on a settings screen rather than at runtime, so
			// that screen is opened with request code 1111. startApp runs right after, whether or
			// not the user grants it.
			if(!Settings.canDrawOverlays(this)) {
				// Launch settings activity to allow user to grant overlays permission
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 1111);
			}
			startApp();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Calls checkPermission again. Because m_IsPermissionRequested is already true, that pass
		// always takes the else branch and starts the app, whatever the grants were; the loop
		// after it only logs each result.
		if(requestCode == MY_PERMISSION_REQUEST_NO) {
			int permissionSize = permissions.length;
			LogTemp.error("Permission cnt = " + permissionSize);
			checkPermission(MANDATORY_PERMISSIONS);
			for(int i = 0 ; i < permissionSize ; i++) {
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					LogTemp.error("Permission[" + permissions[i] + "] = PERMISSION_GRANTED");
				} else {
					LogTemp.error("permission[" + permissions[i] + "] always deny");
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runtime permissions and checkSelfPermission exist from API 23 (M), so older devices
		// start directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPermission(MANDATORY_PERMISSIONS);
		} else {
			startApp();
		}
	}

	/**
	 * Initializes shared state and the UI, then chooses a start path from the launch intent. The
	 * order matters: statics, preferences and the Wi-Fi manager must be set before
	 * ConnectedInternet, versionCheck and consentCheck use them.
	 */
	public void startApp() {

		/*
		 * 					중복실행방지
		 */
		if(!isTaskRoot()) {
			Intent intent = getIntent();
			if(intent != null) {
				String action = intent.getAction();
				if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
					LogTemp.error("중복 실행");
					finish();
					return;
				}
			}
		}

		// Static flags outlive a finished activity in the same process, so they are reset here;
		// otherwise values from a previous run would carry into this launch.
		m_IsCheckErrorList = false;
		m_IsNeedRestoreNetworkConfig = false;
		s_IsSupporteBeforeAfter = false;
		s_IsExceptHideUI = false;
		sm_alertdlg = null;
		s_IsCheckPrinting = false;
		s_IsBusyPrinterSocket = false;
		m_IsHiddenUI = false;
		m_IsNeedRestoreNetworkConfig = false;

		this.m_context = this;
		m_ErrorList = new BCPrinterErrorList();
		sm_instance = this;

		m_display = ((WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Example: a 1080-pixel-wide display gives 1080 / 6 * 3.9532 = 711.576.
		s_printShortSide = m_display.getWidth() / 6.0f * 3.9532f;

		s_imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		s_wfMgr = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
		s_prefs_main_info = m_context.getSharedPreferences("main_info", Activity.MODE_PRIVATE);
		s_editor = s_prefs_main_info.edit();

		Bundle extras = getIntent().getExtras();

		// The extras decide the start path. A shared EXTRA_STREAM image goes straight to EditMain.
		// Other extras run the error-log upload and version check only when ConnectedInternet is
		// true, and otherwise queue the saved errors. No extras at all runs versionCheck, which
		// makes its own connectivity test.
		if (extras != null) {
			Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
			LogTemp.error("공유받은 Uri->" + uri);

			if ((uri != null) && (!uri.equals(""))) {
				// Broadcasts "cancel" to the editing and choice screens before a new EditMain
				// opens for the shared image.
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "cancel");
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");

				try {
					// First tries the MediaStore DATA column to get a file path. If the query or
					// the column lookup throws, the catch falls back to uri.getPath().
					String[] proj = { MediaStore.Images.Media.DATA };
					m_cursor = getContentResolver().query(uri, proj, null, null, null);
					int column_index_data = m_cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

					m_cursor.moveToFirst();

					String imagePath = m_cursor.getString(column_index_data);

					LogTemp.error("공유받은 이미지->" + imagePath);

					s_imagePath = new String[1];
					s_imagePath[0] = imagePath;
					s_imagePathSendJPEG = s_imagePath[0];

					s_type = "image_1";

					Intent intent = new Intent(m_context, EditMain.class);
					startActivity(intent);
					overridePendingTransition(0, 0);

				} catch (Exception e) {
					try {
						String imagePath = uri.getPath();
						s_imagePath = new String[1];
						s_imagePath[0] = imagePath;
						s_imagePathSendJPEG = s_imagePath[0];

						s_type = "image_1";

						Intent intent = new Intent(m_context, EditMain.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					} catch (Exception e1) {
						// 이미지 파일을 가져올 수 없을 때 에러메시지
						Toast toast = Toast.makeText(m_context, m_context.getString(R.string.msg_file_not), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// When neither route yields a path, the activity shows a toast and ends
						// without building the album screen.
						finish();
						return;
					}
				}

				try {
					if ((m_cursor != null) && (!m_cursor.isClosed())) {
						m_cursor.close();
					}
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}

			} else {
				if (ConnectedInternet()) {
					sendErrorList();
					versionCheck();
				} else {
					AddErrorListByPrefs();
				}
			}

		} else {
			versionCheck();
		}

		// Reached on every path except the early finishes, so the album layout is inflated whether
		// or not an image was shared.
		consentCheck();

		IntentFilter mainFilter = new IntentFilter();
		mainFilter.addAction("com.ixbenix.photoprinter.MainActivity");
		registerReceiver(m_mainReceiver, mainFilter);

		getSharedPreferences("my_info", Activity.MODE_PRIVATE);

		// registerComponentCallbacks exists from API 14; the same guard wraps the unregister call
		// in onDestroy.
		if (Build.VERSION.SDK_INT >= 14) {
			mMemoryBoss = new BCMemoryBoss(this);
			registerComponentCallbacks(mMemoryBoss);
		}

		// WIFI_SAVE
		ComFun.SaveNetworkInfo(s_wfMgr);

		// 프린터 정보 가져오기
		bcHandler = new BCHandler(this);
		// bcHandler is created just above, before the service starts, so getBCHandler already has
		// a handler to return by then.
		bcService = new BCServiceManager(m_context);
		bcService.startService();
	}

	/**
	 * Moves errors saved in preferences into m_ErrorList and then clears the preference copies.
	 * The three strings are parallel lists split on underscores, and entry i of each forms one
	 * error. Example: error_macs "A_B", error_cds "1_2" and error_dts "x_y" add (A, 1, x) and (B,
	 * 2, y). An empty stored string splits into one empty element, which the length check skips.
	 */
	private void AddErrorListByPrefs() {
		// 자료가 있는지 확인
		String priv_sz_error_mac = s_prefs_main_info.getString("error_macs", "");
		String priv_sz_error_code = s_prefs_main_info.getString("error_cds", "");
		String priv_sz_error_date = s_prefs_main_info.getString("error_dts", "");

		String[] priv_error_mac = priv_sz_error_mac.split("_");
		String[] priv_error_code = priv_sz_error_code.split("_");
		String[] priv_error_date = priv_sz_error_date.split("_");

		for(int i=0 ; i<priv_error_mac.length ; i++) {
			if(priv_error_mac[i].length() > 0) {
				m_ErrorList.addErrorList(priv_error_mac[i], priv_error_code[i], priv_error_date[i]);
			}
		}

		// 모두 사용한 것은 지우자
		s_editor.putString("error_macs", "");
		s_editor.putString("error_cds", "");
		s_editor.putString("error_dts", "");
		s_editor.commit();
	}

	/**
	 * Treats the device as online when a connection exists and it is either not Wi-Fi, or Wi-Fi
	 * whose SSID lacks the PRINT_NAME prefix. Being joined to the printer's own Wi-Fi counts as
	 * offline, because that network leads only to the printer.
	 */
	public boolean ConnectedInternet() {
		boolean ret = true;

		if(!ComFun.isConnectionState(m_context)) {
			LogTemp.error("인터넷 안됨");
			ret = false;
		} else {
			if(!ComFun.isConnectionWifiState(m_context)){
				LogTemp.error("3G/LTE 인터넷 된당");
				ret = true;

			} else if(!s_wfMgr.getConnectionInfo().getSSID().contains(PRINT_NAME)) {		// 프린터가 아닌 WIFI에 연결된 경우
				LogTemp.error("WIFI 진짜진짜~ 인터넷 된당->");
				ret = true;

			} else {
				LogTemp.error("WIFI 샘플테크 입니다. 인터넷 안됨");
				ret = false;
			}

		}
		return ret;
	}

	/**
	 * When online, loads the stored version, mac and count, uploads any saved errors, and
	 * schedules the firmware check. When offline, it moves the saved errors into memory so they
	 * can be uploaded later.
	 */
	private void versionCheck() {
		//check version
		if(ConnectedInternet()) {
			m_version = s_prefs_main_info.getString("version", "");
			m_mac = s_prefs_main_info.getString("mac", "");
			m_total_count = s_prefs_main_info.getString("total_count", "");

			LogTemp.warning("error_macs:" + s_prefs_main_info.getString("error_macs", ""));
			LogTemp.warning("error_cds:" + s_prefs_main_info.getString("error_cds", ""));
			LogTemp.warning("error_dts:" + s_prefs_main_info.getString("error_dts", ""));

			sendErrorList();

			// With no stored version, there is nothing to compare against the server, so no check
			// request is sent.
			if (m_version.equals("")) {
				LogTemp.error("내가 버전을 안가지고 있음 그냥 패스");
			} else {
				Handler handler = new Handler();
				// The check URL is written one second later. sendErrorList may have just written
				// the error-log URL for its own task, and this delay places the overwrite after
				// that.
				handler.postDelayed(new Runnable() {
					public void run() {
						//URLPath
						s_urlPath = "http://www.print-service.example/check.asp?";
						// Values are appended without URL encoding.
						s_urlPath = s_urlPath + "COUNTRY=" + ComFun.getCountry(m_context);
						s_urlPath = s_urlPath + "&MAC=" + m_mac;
						s_urlPath = s_urlPath + "&VER=" + m_version;
						s_urlPath = s_urlPath + "&COUNT=" + m_total_count;
						s_urlPath = s_urlPath + "&OS=Android";
						s_urlPath = s_urlPath + "&OSVER=" + ComFun.getAppVersion(m_context);

						m_httpTask = new HttpTask();
						m_httpTask.execute();
					}
				}, 1000);
			}
		} else {
			AddErrorListByPrefs();	// 인터넷이 안될때
		}
	}

	/**
	 * Starts HttpErrorList2Task only when error codes are stored. Its reply decides whether the
	 * stored errors are dropped or moved into m_ErrorList.
	 */
	private void sendErrorList() {
		String priv_sz_error_cd_point = s_prefs_main_info.getString("error_cds", "");
		if(priv_sz_error_cd_point.length() > 0) {
			// 저장된 Prefs 로그 먼저 보낸다.
			s_urlPath = "http://www.print-service.example/errorlog.asp?";
			s_urlPath = s_urlPath + "COUNTRY=" + ComFun.getCountry(m_context);
			s_urlPath = s_urlPath + "&MAC=" + s_prefs_main_info.getString("error_macs", "");
			s_urlPath = s_urlPath + "&OS=Android";
			s_urlPath = s_urlPath + "&ERRORCD=" + s_prefs_main_info.getString("error_cds", "");
			s_urlPath = s_urlPath + "&ERRORDT=" + s_prefs_main_info.getString("error_dts", "");

			m_httpErrorList2Task = new HttpErrorList2Task();
			m_httpErrorList2Task.execute();
		}
	}

	/**
	 * Opens EditBeforeAfter on top when agree_privacy is not set, then builds the album screen:
	 * the layout, the image loader, the top buttons and the album list. The "start" and "consent"
	 * broadcasts call it again, which inflates the layout anew.
	 */
	private void consentCheck()	{
		if(!IsAgreedPrivacy()) {
			startActivity(new Intent(m_context, EditBeforeAfter.class));
		}
		setContentView(R.layout.photo_album_list);

		// RGB_565 uses two bytes per pixel instead of four, IN_SAMPLE_INT decodes at a
		// whole-number subsample, and considerExifParams applies EXIF orientation to thumbnails.
		m_options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The memory cache is 2097152 bytes (2 × 1024 × 1024). LIFO loads the most recently
		// requested thumbnails first. Cached bitmaps are capped at a third of the screen width
		// less one, so a 1080-pixel display gives 359.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext()).threadPriority(Thread.MIN_PRIORITY + 2).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).memoryCacheSize(2097152).memoryCacheExtraOptions(m_display.getWidth() / 3 - 1, m_display.getWidth() / 3 - 1).build();
		m_imageLoader.init(config);

		m_maxCount = 1;

		m_listView = (ListView) findViewById(R.id.lv_photo_album);

		m_ivPhotoAlbumTopPay = (ImageView) findViewById(R.id.iv_photo_album_top_pay);
		m_ivPhotoAlbumTopPay.setOnClickListener(this);
		m_ivPhotoAlbumTopCamera = (ImageView) findViewById(R.id.iv_photo_album_top_camera);
		m_ivPhotoAlbumTopCamera.setOnClickListener(this);
		m_ivPhotoAlbumTopSetting = (ImageView) findViewById(R.id.iv_photo_album_top_setting);
		m_ivPhotoAlbumTopSetting.setOnClickListener(this);
		m_tvPhotoAlbumNotImage = (TextView) findViewById(R.id.tv_photo_album_not_image);

		// do albumTask
		initAlbum();
	}

	/**
	 * Drops the previous list state and starts a fresh AlbumTask. The header is removed and the
	 * adapter cleared first, because onPostExecute adds a new header on each run. A running task
	 * is cancelled, and a cancelled AsyncTask does not get onPostExecute, so only the newest task
	 * fills the list.
	 */
	public void initAlbum(){
		if(m_headerView != null) {
			m_listView.removeHeaderView(m_headerView);
			m_listView.setAdapter(null);
		}

		if(m_albumTask != null) {
			m_albumTask.cancel(true);
			m_albumTask = null;
		}

		try {
			m_albumTask = new AlbumTask();
			m_albumTask.execute();
		} catch (Exception e) {
			LogTemp.error("initAlbum 에러->" + e.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogTemp.warning("MainActivity onResume()");

		// Leaving the editor or a chooser returns here, so the edit flag is cleared along with the
		// reset of the pick type below.
		MainActivity.s_isEdit = false;
		// back at the albums, a pick is one photo again
		s_type = "image_1";

		// FloatingSnitch starts only when overlays are allowed, or on versions before M, where
		// canDrawOverlays does not exist.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
			startService(new Intent(this, FloatingSnitch.class));
		}

		// The reload is skipped while the camera is open (s_IsExceptHideUI), and s_isReLoad is
		// cleared only when the reload actually runs.
		if((MainActivity.s_isReLoad == true) && (s_IsExceptHideUI == false)) {
			initAlbum();
			MainActivity.s_isReLoad = false;
		}

		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogTemp.warning("MainActivity onPause()");
	}

	/**
	 * Releases what startApp and the tasks may have created. Each step is guarded on its own so
	 * that one failure, such as a field still null after an early finish, does not stop the rest.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if(m_mainReceiver != null) {
				unregisterReceiver(m_mainReceiver);
				m_mainReceiver = null;
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		// The static bitmap would otherwise outlive the activity, so it is recycled and cleared
		// here.
		if(s_canvasBitmap != null) {
			s_canvasBitmap.recycle();
			s_canvasBitmap = null;
		}

		// Cancelling the tasks keeps their onPostExecute from touching dialogs and views of a
		// destroyed activity.
		if(m_albumTask != null) {
			m_albumTask.cancel(true);
			m_albumTask = null;
		}

		if(m_httpTask != null) {
			m_httpTask.cancel(true);
			m_httpTask = null;
		}

		if(m_httpDownLoadTask != null) {
			m_httpDownLoadTask.cancel(true);
			m_httpDownLoadTask = null;
		}

		if(m_httpErrorListTask != null){
			m_httpErrorListTask.cancel(true);
			m_httpErrorListTask = null;
		}

		if(m_httpErrorList2Task != null){
			m_httpErrorList2Task.cancel(true);
			m_httpErrorList2Task = null;
		}

		if(m_progressDialog != null) {
			m_progressDialog.cancel();
			m_progressDialog = null;
		}

		if(bcService != null) {
			bcService.stopService();
			bcService = null;
		}

		try {
			// bcHandler is null when startApp finished early, so this call sits in a try block.
			bcHandler.removeMessages(0);
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		// OutOfMemory
		if (Build.VERSION.SDK_INT >= 14){
			try {
				if(mMemoryBoss != null) {
					unregisterComponentCallbacks(mMemoryBoss);
					mMemoryBoss = null;

				}
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}
		}

		try {
			if((m_cursorBucket != null) && (!m_cursorBucket.isClosed())) {
				m_cursorBucket.close();
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		try {
			if((m_cursorImageCount != null) && (!m_cursorImageCount.isClosed())) {
				m_cursorImageCount.close();
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		try {
			if((m_cursor != null) && (!m_cursor.isClosed())) {
				m_cursor.close();
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		try {
			if(m_cursorBucket != null) {
				stopManagingCursor(m_cursorBucket);
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		try {
			if(m_cursorBucket != null) {
				stopManagingCursor(m_cursorImageCount);
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		try {
			if(m_imageLoader != null) {
				m_imageLoader.destroy();
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, and ConnectReceiver is registered only inside RestoreNetworkInfo.
		try {
			if(ConnectReceiver != null) {
				unregisterReceiver(ConnectReceiver);
				ConnectReceiver = null;
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		if(m_Restore_network_Handler != null) {
			try {
				m_Restore_network_Handler.removeMessages(0);
				m_Restore_network_Handler = null;
			} catch(Exception e){
				LogTemp.error(e.toString());
			}
		}

		if(m_close_Activity_Handler != null) {
			try {
				m_close_Activity_Handler.removeMessages(0);
				m_close_Activity_Handler = null;
			} catch(Exception e){
				LogTemp.error(e.toString());
			}
		}

		if(m_take_pic_Handler != null) {
			try {
				m_take_pic_Handler.removeMessages(0);
				m_take_pic_Handler = null;
			} catch(Exception e){
				LogTemp.error(e.toString());
			}
		}

		try {
			// Dismisses the shared static alert so it does not stay attached to a destroyed
			// window.
			if(sm_alertdlg != null) {
				sm_alertdlg.dismiss();
				sm_alertdlg = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Holds the views of one grid row with three album slots. It is created once per inflated row
	 * and stored as that row's tag.
	 */
	static class CellHolder {
		LinearLayout llPhotoAlbumListCellDownBg_1;
		FrameLayout flPhotoAlbumListCellDown_1;
		ImageView ivPhotoAlbum_1;
		ImageView ivPhotoAlbumBg_1;
		TextView tvPhotoAlbumName_1;
		TextView tvPhotoAlbumCount_1;

		LinearLayout llPhotoAlbumListCellDownBg_2;
		FrameLayout flPhotoAlbumListCellDown_2;
		ImageView ivPhotoAlbum_2;
		ImageView ivPhotoAlbumBg_2;
		TextView tvPhotoAlbumName_2;
		TextView tvPhotoAlbumCount_2;

		LinearLayout llPhotoAlbumListCellDownBg_3;
		FrameLayout flPhotoAlbumListCellDown_3;
		ImageView ivPhotoAlbum_3;
		ImageView ivPhotoAlbumBg_3;
		TextView tvPhotoAlbumName_3;
		TextView tvPhotoAlbumCount_3;
	}

	/**
	 * Views of the large header album, filled once per AlbumTask run.
	 */
	static class HeaderHolder {
		FrameLayout flPhotoAlbumListCellTop;
		ImageView ivPhotoAlbum;
		TextView tvPhotoAlbumName;
		TextView tvPhotoAlbumCount;
	}

	// bucketId에 해당하는 앨범 찾기
	private Data getItemCount(String bucketId){
		if(m_arrayList != null){
			for(int i=0;i<m_arrayList.size();i++){
				Data data = m_arrayList.get(i);
				if(data != null){
					if(data.bucketId.equals(bucketId)){
						return data;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Binds DataThree rows to the three-slot cell layout and opens PhotoChoice for the tapped
	 * slot.
	 */
	private class PhotoAlbumAdapter extends ArrayAdapter<Object> implements View.OnClickListener {
		private int resource;
		private int checkPoint;
		private ArrayList<DataThree> item;

		public PhotoAlbumAdapter(Context context, int textViewResourceId, ArrayList<DataThree> item) {
			super(context, textViewResourceId);
			this.item = item;
			resource = textViewResourceId;
			checkPoint = 1;

		}

		/**
		 * Reads m_arrayListThree, which is the same list that AlbumTask passes in as item.
		 */
		public int getCount() {
			return m_arrayListThree.size();
		}

		/**
		 * Inflates and sizes a row once, then reuses it through the CellHolder tag. Each call
		 * clears all three slots and fills those the row actually holds.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			CellHolder holder;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(resource, parent, false);
				holder = new CellHolder();

				holder.llPhotoAlbumListCellDownBg_1 = (LinearLayout) convertView.findViewById(R.id.ll_photo_album_list_cell_down_bg_1);
				holder.llPhotoAlbumListCellDownBg_1.setOnClickListener(this);
				holder.flPhotoAlbumListCellDown_1 = (FrameLayout) convertView.findViewById(R.id.fl_photo_album_list_cell_down_1);

				// Each slot is a square a third of the display wide; a 1080-pixel screen gives 360
				// by 360. One LayoutParams instance is shared by the three frames.
				LinearLayout.LayoutParams parom = new LinearLayout.LayoutParams(holder.flPhotoAlbumListCellDown_1.getLayoutParams());
				parom.height = m_display.getWidth()/3;
				parom.width = m_display.getWidth()/3;
				holder.flPhotoAlbumListCellDown_1.setLayoutParams(parom);
				holder.ivPhotoAlbum_1 = (ImageView) convertView.findViewById(R.id.iv_photo_album_list_cell_down_1);
				holder.ivPhotoAlbumBg_1 = (ImageView) convertView.findViewById(R.id.iv_photo_album_list_cell_down_bg_1);
				holder.tvPhotoAlbumName_1 = (TextView) convertView.findViewById(R.id.tv_photo_album_list_cell_name_down_1);
				holder.tvPhotoAlbumCount_1 = (TextView) convertView.findViewById(R.id.tv_photo_album_list_cell_count_down_1);

				holder.llPhotoAlbumListCellDownBg_2 = (LinearLayout) convertView.findViewById(R.id.ll_photo_album_list_cell_down_bg_2);
				holder.llPhotoAlbumListCellDownBg_2.setOnClickListener(this);
				holder.flPhotoAlbumListCellDown_2 = (FrameLayout) convertView.findViewById(R.id.fl_photo_album_list_cell_down_2);
				holder.flPhotoAlbumListCellDown_2.setLayoutParams(parom);
				holder.ivPhotoAlbum_2 = (ImageView) convertView.findViewById(R.id.iv_photo_album_list_cell_down_2);
				holder.ivPhotoAlbumBg_2 = (ImageView) convertView.findViewById(R.id.iv_photo_album_list_cell_down_bg_2);
				holder.tvPhotoAlbumName_2 = (TextView) convertView.findViewById(R.id.tv_photo_album_list_cell_name_down_2);
				holder.tvPhotoAlbumCount_2 = (TextView) convertView.findViewById(R.id.tv_photo_album_list_cell_count_down_2);

				holder.llPhotoAlbumListCellDownBg_3 = (LinearLayout) convertView.findViewById(R.id.ll_photo_album_list_cell_down_bg_3);
				holder.llPhotoAlbumListCellDownBg_3.setOnClickListener(this);
				holder.flPhotoAlbumListCellDown_3 = (FrameLayout) convertView.findViewById(R.id.fl_photo_album_list_cell_down_3);
				holder.flPhotoAlbumListCellDown_3.setLayoutParams(parom);
				holder.ivPhotoAlbum_3 = (ImageView) convertView.findViewById(R.id.iv_photo_album_list_cell_down_3);
				holder.ivPhotoAlbumBg_3 = (ImageView) convertView.findViewById(R.id.iv_photo_album_list_cell_down_bg_3);
				holder.tvPhotoAlbumName_3 = (TextView) convertView.findViewById(R.id.tv_photo_album_list_cell_name_down_3);
				holder.tvPhotoAlbumCount_3 = (TextView) convertView.findViewById(R.id.tv_photo_album_list_cell_count_down_3);
				// The name rows below the thumbnails take the same third-of-width size, so the
				// labels line up with the squares.
				LinearLayout.LayoutParams parom_bg = new LinearLayout.LayoutParams(holder.tvPhotoAlbumName_1.getLayoutParams());
				parom_bg.width = m_display.getWidth()/3;
				holder.llPhotoAlbumListCellDownBg_1.setLayoutParams(parom_bg);
				holder.llPhotoAlbumListCellDownBg_2.setLayoutParams(parom_bg);
				holder.llPhotoAlbumListCellDownBg_3.setLayoutParams(parom_bg);
			} else {
				// The holder was stored by the convertView.setTag call at the end of this method.
				holder = (CellHolder) convertView.getTag();
			}

			// Every slot is cleared before filling, because a recycled row still shows the
			// previous row's images, text and tags. An empty slot keeps a null tag, so onClick
			// ignores taps on it.
			holder.ivPhotoAlbumBg_1.setVisibility(View.GONE);
			holder.ivPhotoAlbum_1.setImageBitmap(null);
			holder.tvPhotoAlbumName_1.setText("");
			holder.tvPhotoAlbumCount_1.setText("");
			holder.llPhotoAlbumListCellDownBg_1.setTag(null);

			holder.ivPhotoAlbumBg_2.setVisibility(View.GONE);
			holder.ivPhotoAlbum_2.setImageBitmap(null);
			holder.tvPhotoAlbumName_2.setText("");
			holder.tvPhotoAlbumCount_2.setText("");
			holder.llPhotoAlbumListCellDownBg_2.setTag(null);

			holder.ivPhotoAlbumBg_3.setVisibility(View.GONE);
			holder.ivPhotoAlbum_3.setImageBitmap(null);
			holder.tvPhotoAlbumName_3.setText("");
			holder.tvPhotoAlbumCount_3.setText("");
			holder.llPhotoAlbumListCellDownBg_3.setTag(null);

			if(item != null) {
				// The thumbnail is the bucket's newest image, loaded by its content URI, for
				// example EXTERNAL_CONTENT_URI + "/" + 42.
				String imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()+"/"+item.get(position).id_1;

				m_imageLoader.displayImage(imageUri, holder.ivPhotoAlbum_1, m_options, new SimpleImageLoadingListener() {});

				holder.ivPhotoAlbumBg_1.setVisibility(View.VISIBLE);
				holder.tvPhotoAlbumName_1.setText(item.get(position).bucketName_1);
				holder.tvPhotoAlbumCount_1.setText("("+item.get(position).count_1+")");
				holder.llPhotoAlbumListCellDownBg_1.setTag(item.get(position));

				// Slots 2 and 3 are filled only when they hold a bucket. DataThree defaults its
				// bucket ids to empty strings, so the last row may show only one or two albums.
				if(!item.get(position).bucketId_2.equals("")){
					String imageUri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()+"/"+ item.get(position).id_2;
					m_imageLoader.displayImage(imageUri2, holder.ivPhotoAlbum_2, m_options, new SimpleImageLoadingListener() {});

					holder.ivPhotoAlbumBg_2.setVisibility(View.VISIBLE);
					holder.tvPhotoAlbumName_2.setText(item.get(position).bucketName_2);
					holder.tvPhotoAlbumCount_2.setText("(" + item.get(position).count_2 + ")");
					holder.llPhotoAlbumListCellDownBg_2.setTag(item.get(position));
				}

				if(!item.get(position).bucketId_3.equals("")){
					String imageUri3 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()+"/"+ item.get(position).id_3;
					m_imageLoader.displayImage(imageUri3, holder.ivPhotoAlbum_3, m_options, new SimpleImageLoadingListener() {});

					holder.ivPhotoAlbumBg_3.setVisibility(View.VISIBLE);
					holder.tvPhotoAlbumName_3.setText(item.get(position).bucketName_3);
					holder.tvPhotoAlbumCount_3.setText("(" + item.get(position).count_3 + ")");
					holder.llPhotoAlbumListCellDownBg_3.setTag(item.get(position));
				}
			}

			convertView.setTag(holder);

			return convertView;
		}

		/**
		 * Each slot's container carries the whole DataThree as its tag, and the view id picks
		 * which of the three buckets to open.
		 */
		@Override
		public void onClick(View view) {
			if(ComFun.checkToTime(m_clickTime, 500)) {
				m_clickTime = System.currentTimeMillis();

				DataThree tag = (DataThree) view.getTag();
				if(tag == null) return;

				switch (view.getId()) {
					case R.id.ll_photo_album_list_cell_down_bg_1:
						Intent intent1 = new Intent(m_context, PhotoChoice.class);
						intent1.putExtra("bucket_id", tag.bucketId_1);
						intent1.putExtra("bucket_name", tag.bucketName_1);
						intent1.putExtra("max_count", m_maxCount);
						startActivity(intent1);
						overridePendingTransition(0, 0);
						break;
					case R.id.ll_photo_album_list_cell_down_bg_2:
						Intent intent2 = new Intent(m_context, PhotoChoice.class);
						intent2.putExtra("bucket_id", tag.bucketId_2);
						intent2.putExtra("bucket_name", tag.bucketName_2);
						intent2.putExtra("max_count", m_maxCount);
						startActivity(intent2);
						overridePendingTransition(0, 0);
						break;
					case R.id.ll_photo_album_list_cell_down_bg_3:
						Intent intent3 = new Intent(m_context, PhotoChoice.class);
						intent3.putExtra("bucket_id", tag.bucketId_3);
						intent3.putExtra("bucket_name", tag.bucketName_3);
						intent3.putExtra("max_count", m_maxCount);
						startActivity(intent3);
						overridePendingTransition(0, 0);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Handles the header album and the top buttons, using the same debounce as the grid adapter.
	 */
	@Override
	public void onClick(View view) {
		if(ComFun.checkToTime(m_clickTime, 500)) {
			m_clickTime = System.currentTimeMillis();

			Data tag;
			Intent intent;
			switch (view.getId()) {
			case R.id.fl_photo_album_list_cell_top:
				// The header's tag is the single Data set in AlbumTask.onPostExecute, not a
				// DataThree.
				tag = (Data) view.getTag();

				intent = new Intent(m_context, PhotoChoice.class);
				intent.putExtra("bucket_id", tag.bucketId);
				intent.putExtra("bucket_name", tag.bucketName);
				intent.putExtra("max_count", m_maxCount);
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;
			case R.id.iv_photo_album_top_pay:
				intent = new Intent(m_context, WebPay.class);
				intent.putExtra("start_point", "mainactivity");
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;
			case R.id.iv_photo_album_top_camera:

				// 카메라로 들어가도 화면 안꺼지게
				s_IsExceptHideUI = true;

				// s_IsExceptHideUI, set just above, stays true until onActivityResult handles
				// request 1004. That keeps onResume from reloading the albums while the camera is
				// in front.
				Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				if (camera_intent.resolveActivity(getPackageManager()) != null) {
					try {
						File imageFile = null;
						// The capture goes to a uniquely named temp file in the app's external
						// Pictures folder, such as TEMPIMG_<yyyyMMdd_HHmmss>_<random>.jpg. It is
						// exposed through the package's ".fileprovider" authority so the camera
						// app can write to it.
						File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
						String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
						String imageFileName = "TEMPIMG_" + timeStamp + "_";
						imageFile = File.createTempFile(imageFileName, ".jpg", storageDir); 
						m_ImageCapturePath = imageFile.getAbsolutePath();
						
						if(imageFile != null)
						{
							m_ImageCaptureUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".fileprovider", imageFile);
							if(ComFun.isIntentAvailable(this.getApplicationContext(), MediaStore.ACTION_IMAGE_CAPTURE))
							{
								camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, m_ImageCaptureUri);
								// Request code 1004 is the one onActivityResult checks for.
								startActivityForResult(camera_intent, 1004);
							}
						}
					}catch (Exception e)
					{
						LogTemp.error("camera click-->" + e.toString());
					}
				}
				break;
			case R.id.iv_photo_album_top_setting:
				intent = new Intent(m_context, MainSetting.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String[] imagePathTemp;
		// Any result for request 1004 clears the camera flag, including a cancelled capture, so
		// later resumes reload the albums again.
		if (requestCode == 1004) {
			s_IsExceptHideUI = false;
			if (resultCode == RESULT_OK) {

				// Reloads the albums first, so the new photo is there when the user comes back
				// from editing.
				initAlbum();

				imagePathTemp = new String[1];
				imagePathTemp[0] = m_ImageCapturePath;

				Uri imageUri;
				// imageUri is only logged here; the editor receives m_ImageCapturePath.
				if(m_ImageCaptureUri == null){
					imageUri = data.getData();
				} else {
					imageUri = m_ImageCaptureUri;
				}
				LogTemp.error("camera imageUri=" + imageUri.toString());

				s_imagePath = new String[1];
				s_imagePath[0] = imagePathTemp[0];
				s_imagePathSendJPEG = s_imagePath[0];
				
				s_type = "image_1";

				// Opens EditMain 1500 ms later. The handler is kept in a field so that onDestroy
				// can reach it.
				m_take_pic_Handler = new Handler();					
				m_take_pic_Handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(m_context, EditMain.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}, 1500);


			}
		}
	}

	/**
	 * Forgets the current network when its SSID contains PRINT_NAME. It tries removeNetwork first,
	 * falls back to disableNetwork if removal fails, and then calls saveConfiguration. It does
	 * nothing before startApp has set s_wfMgr.
	 */
	public static void wifiDiscon() {
		if(s_wfMgr != null) {
			WifiInfo info = s_wfMgr.getConnectionInfo();
			LogTemp.error(s_wfMgr.getConnectionInfo().getSSID());
			if(info.getSSID().contains(PRINT_NAME)) {
				int networkId = s_wfMgr.getConnectionInfo().getNetworkId();
				LogTemp.error("networkId->" + networkId);
				LogTemp.error("와이파이 저장안함->" + s_wfMgr.getConnectionInfo().getSSID());
				if(s_wfMgr.removeNetwork(networkId)) {
					LogTemp.error("와이파이 제거 성공");
				} else {
					LogTemp.error("와이파이 제거 실패");
					s_wfMgr.disableNetwork(networkId);
				}
				s_wfMgr.saveConfiguration();
			}
		}
	}

	/**
	 * Back asks for confirmation, and OK goes through RestoreNetworkInfo, which is how shutdown
	 * proceeds. super.onKeyDown is not called for Back, so the activity does not close on its own.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setMessage(m_context.getString(R.string.msg_really_finish))
					.setCancelable(false)
					.setPositiveButton(m_context.getString(R.string.word_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									RestoreNetworkInfo();
								}
							})
					.setNegativeButton(m_context.getString(R.string.word_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
								}
							});
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show(); // 설정 완료 후 AlertDialog를 화면에 보여줌
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Commands arrive as the "result" extra of broadcasts on the action registered in startApp. A
	 * missing extra or an unknown value does nothing.
	 */
	private BroadcastReceiver m_mainReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context aContext, Intent aIntent) {

			String msg = aIntent.getStringExtra("result");

			if (msg == null) {
				return;

			} else if(msg.equals("main_status_send") == true) {
				// Shows a non-cancelable wait dialog; a later network-restore or error-log step
				// cancels it.
				m_progressDialog = new ProgressDialog(m_context);
				m_progressDialog.setMessage(m_context.getString(R.string.msg_wait));
				m_progressDialog.setCancelable(false);
				m_progressDialog.show();

			} else if(msg.equals("start") == true) {
				consentCheck();

			} else if(msg.equals("finish") == true) {
				// "finish", "cancel" and "finish_home" all leave through RestoreNetworkInfo;
				// "finish_home" first switches it to the no-dialog mode.
				RestoreNetworkInfo();

			} else if (msg.equals("onRegistered") == true) {
				if (!m_isRegIdStart) {
					m_isRegIdStart = true;
				}

			} else if (msg.equals("re_login") == true) {
				m_progressDialog = new ProgressDialog(m_context);
				m_progressDialog.setMessage(m_context.getString(R.string.msg_wait));
				m_progressDialog.setCancelable(false);
				m_progressDialog.show();

			} else if (msg.equals("consent") == true) {
				consentCheck();

			} else if (msg.equals("attached") == true) {

			} else if (msg.equals("cancel") == true) {
				RestoreNetworkInfo();

			} else if (msg.equals("init_album") == true) {
				initAlbum();

			} else if (msg.equals("outofmemory") == true) {
				Toast toast = Toast.makeText(m_context, R.string.msg_outofmemory_try_again, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			} else if (msg.equals("save_network_info") == true) {
				// Saves the current network again, so a later restore targets the network in use
				// at this moment.
				ComFun.SaveNetworkInfo(s_wfMgr);

			} else if (msg.equals("finish_home") == true) {
				m_IsHiddenUI = true;
				RestoreNetworkInfo();

			} else if (msg.equals("finish_forced") == true) {
				// Ends at once, with no network restore and no error upload.
				finish();
			}

		}

	};

	/**
	 * Registered only during a Wi-Fi restore. Once the active network is connected and Wi-Fi is
	 * connected or connecting, it drops the wait dialog and moves on to CheckSendErrorLog. That
	 * method's guard makes only the first of this path and the ten-second fallback act.
	 */
	private BroadcastReceiver ConnectReceiver = new BroadcastReceiver() {
		public void onReceive(Context aContext, Intent aIntent) {

			ConnectivityManager connManager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				NetworkInfo mobile = connManager.getActiveNetworkInfo();
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				boolean isWifiAvail = false;
				if(mWifi != null) {
					isWifiAvail = mWifi.isConnectedOrConnecting();
				}

				if (mobile != null && isWifiAvail && mobile.isConnected()) {
					if(m_progressDialog != null) {
						m_progressDialog.cancel();
						m_progressDialog = null;
					}
					CheckSendErrorLog();
				}
			}catch (Exception e) {
				LogTemp.error(e.toString());
			}
		}
	};

	/**
	 * Runs the version check. It POSTs one form field to s_urlPath with 10-second connect and read
	 * timeouts, and returns the body with line breaks removed, or null on any exception.
	 */
	public class HttpTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;

			try {
				HttpClient client = null;
				InputStream is = null;

				//read
				String readStr = null;
				String body = "";

				HttpPost httpPost = new HttpPost(s_urlPath);
				Vector<NameValuePair> nameValuePairs = new Vector<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("test", "안녕하세요"));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

				client = new DefaultHttpClient();

				HttpParams toolParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(toolParams, 10000);
				HttpConnectionParams.setSoTimeout(toolParams, 10000);

				HttpResponse response = client.execute(httpPost);
				HttpEntity entity = response.getEntity();

				is = entity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				while (true) {
					readStr = reader.readLine();
					if ((readStr == null) || (isCancelled())) {
						break;
					}

					if (readStr != null) {
						body += readStr;
					}
				}
				is.close();
				result = body;

			} catch (UnsupportedEncodingException e) {
				LogTemp.error(e.toString());
			} catch (IOException e) {
				LogTemp.error(e.toString());
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}

			return result;
		}

		/**
		 * Decides whether to offer a firmware download, by comparing the server version with the
		 * stored download_version and the installed m_version.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			String downVersion = null;
			String[] arrayResult = null;
			String[] arrayResult0 = null;
			float serverVerTemp;

			LogTemp.error("Post 받았엉->" + result);
			// anything but VER=..,SIZE=..,FILE=..,CHECKSUM=.. (such as an error page) offers no firmware
			if ((result != null) && result.matches("VER=\\d+(\\.\\d+)?,SIZE=\\d{1,9},FILE=[^,]+,CHECKSUM=[^,]+")) {
				//firmware download
				//preference load
				downVersion = s_prefs_main_info.getString("download_version", "");

				// With no stored download_version, no firmware has been saved yet, so any
				// well-formed response is offered.
				if (downVersion.equals("")) { //최초 firmware 받을 때
					LogTemp.error("서버에서 받은 펌웨어 버전 없음 -> 펌웨어 받자");

					firmwarDown(result);

				} else {  //2번째 부터 firmware 받을 때
					// Example: "VER=1.5,SIZE=204800,FILE=f.rbn,CHECKSUM=0x1a2bh" splits into four
					// name=value pairs, which gives m_serverVer "1.5".
					arrayResult = result.split(",");
					arrayResult0 = arrayResult[0].split("=");
					m_serverVer = arrayResult0[1];

					// The versions are compared as floats. A stored download newer than the
					// server's version matches neither branch below, and nothing happens.
					serverVerTemp = Float.parseFloat(m_serverVer);
					float downVersionTemp = 0;
					float verTemp = 0;

					if (downVersion.equals("")) downVersionTemp = 0;
					else downVersionTemp = Float.parseFloat(downVersion);

					if (m_version.equals("")) verTemp = 0;
					else verTemp = Float.parseFloat(m_version);

					//서버의 버전이 존재하는 버전이라면(이미 다운 받았던 파일이라면)
					if (downVersionTemp == serverVerTemp) {
						// The same version was already downloaded. If the installed m_version is
						// lower, the saved file is reported ready when it exists and fetched again
						// when it does not; otherwise nothing happens. Example: download 1.5,
						// server 1.5 and installed 1.4, with the file present, shows the ready
						// dialog.
						if (verTemp < serverVerTemp) {
							File updateFile = new File(Environment.getExternalStorageDirectory(), "SYSTEM_PRINTER.rbn");

							if(updateFile.exists()) {
								AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
								builder.setMessage(m_context.getString(R.string.msg_firmwar_download_ok))
										.setCancelable(false)
										.setPositiveButton(m_context.getString(R.string.word_ok),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
													}
												});
								AlertDialog alert = builder.create();
								alert.setCancelable(false);
								alert.setTitle(m_context.getString(R.string.msg_firmwar_update_ready_title));
								alert.show();

							} else {
								//펌 다운 하자(빠져나감)
								firmwarDown(result);
							}
						}

					} else if (downVersionTemp < serverVerTemp) {
						//펌 다운 받자
						firmwarDown(result);
					}
				}
			}
		}
	}

	/**
	 * Parses the four fields, which HttpTask has already matched against the expected format,
	 * writes the firmware URL into s_urlPath and asks the user to confirm. OK re-checks the
	 * network first: with no connection, or Wi-Fi on the printer's network, it shows a message;
	 * with other Wi-Fi or mobile data it starts HttpDownLoadTask.
	 */
	public void firmwarDown(String result) {
		String[] arrayResult = result.split(",");
		String[] arrayResult0 = arrayResult[0].split("=");
		String[] arrayResult1 = arrayResult[1].split("=");
		String[] arrayResult2 = arrayResult[2].split("=");
		String[] arrayResult3 = arrayResult[3].split("=");

		m_serverVer = arrayResult0[1];
		m_serverFileSize = arrayResult1[1];
		m_serverFileName = arrayResult2[1];
		m_serverCheckSum = arrayResult3[1];
		// Lowercased to match the lowercase string that HttpDownLoadTask builds from the byte sum.
		m_serverCheckSum = m_serverCheckSum.toLowerCase();

		//URLPath
		s_urlPath = "http://www.print-service.example/firmware.asp?";
		s_urlPath = s_urlPath + "COUNTRY=" + ComFun.getCountry(m_context);
		s_urlPath = s_urlPath + "&MAC=" + m_mac;
		s_urlPath = s_urlPath + "&VER=" + m_serverVer;
		s_urlPath = s_urlPath + "&FILE=" + m_serverFileName;

		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setMessage(m_context.getString(R.string.msg_firmwar_menu))
				.setCancelable(false)
				.setPositiveButton(m_context.getString(R.string.word_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {

								if(!ComFun.isConnectionState(m_context)) { // 네트워크에 연결되지 않은 상태

									AlertDialog.Builder builder3 = new AlertDialog.Builder(m_context);
									builder3.setMessage(m_context.getString(R.string.msg_network_restart))
											.setCancelable(false)
											.setPositiveButton(m_context.getString(R.string.word_ok),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																			int id) {

														}
													});
									AlertDialog alert3 = builder3.create();
									alert3.setCancelable(false);
									alert3.show();

								} else {
									if(ComFun.isConnectionWifiState(m_context)) {	// WIFI에 연결된 상태

										if(s_wfMgr.getConnectionInfo().getSSID().contains(PRINT_NAME)) {
											AlertDialog.Builder builder4 = new AlertDialog.Builder(m_context);
											builder4.setMessage(m_context.getString(R.string.msg_network_restart))
													.setCancelable(false)
													.setPositiveButton(m_context.getString(R.string.word_ok),
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,
																					int id) {
																}
															});
											AlertDialog alert4 = builder4.create();
											alert4.setCancelable(false);
											alert4.show();

										} else {	// WIFI 연결 인터넷 다운
											m_httpDownLoadTask = new HttpDownLoadTask();
											m_httpDownLoadTask.execute();
										}

									} else {	// 3G/LTE 연결 다운
										m_httpDownLoadTask = new HttpDownLoadTask();
										m_httpDownLoadTask.execute();
									}
								}
							}
						})
				.setNegativeButton(m_context.getString(R.string.word_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.setTitle(m_context.getString(R.string.msg_firmwar_download_title));
		alert.show();
	}

	/**
	 * Downloads the firmware to SYSTEM_PRINTER.rbn in the external storage root, adding every
	 * unsigned byte to m_checkSum. onPostExecute compares that sum with m_serverCheckSum before
	 * recording the version.
	 */
	public class HttpDownLoadTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Runs on the caller's thread, which is the UI thread for each shown caller, so the dialog
		 * can be shown here. Because each retry builds a new task, m_checkSum restarts at zero
		 * every attempt.
		 */
		public HttpDownLoadTask() {
			m_progressDialog = new ProgressDialog(m_context);
			m_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_progressDialog.setMessage(m_context.getString(R.string.msg_firmwar_download));
			m_progressDialog.setMax(Integer.parseInt(m_serverFileSize));
			m_progressDialog.setCancelable(false);
			m_progressDialog.show();

			m_checkSum = 0;

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				URL downUrl = new URL(s_urlPath);

				HttpURLConnection conn = (HttpURLConnection) downUrl.openConnection();

				conn.setRequestMethod("GET");
				conn.setDoOutput(false);
				conn.connect();

				File file = new File(Environment.getExternalStorageDirectory(), "SYSTEM_PRINTER.rbn");

				// Any earlier file is deleted, so the sum and the file always describe the same
				// single download.
				if(file.exists()) file.delete();

				FileOutputStream fos = new FileOutputStream(file);
				int downloadedSize = 0;

				InputStream is = conn.getInputStream();

				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				while((bufferLength = is.read(buffer)) >0) {
					if (isCancelled()) {
						break;
					}

					for(int i=0 ; i<bufferLength ; i++) {
						// The & 0xFF mask turns a signed byte into 0 to 255; for example, byte -1
						// adds 255.
						m_checkSum += (buffer[i]&0xFF);
					}

					fos.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					Log.d("LOG_TAG_TEST", "downloadedSize-->" + downloadedSize);
					if(m_progressDialog != null) {
						m_progressDialog.setProgress(downloadedSize);
					}
					// Stops as soon as the declared size is reached, even if the stream has more.
					// For example, SIZE=204800 ends after 200 full reads of 1024 bytes.
					if(downloadedSize == Integer.parseInt(m_serverFileSize)) {
						break;
					}
				}

				fos.close();
				is.close();
				conn.disconnect();

				return true;

			} catch (MalformedURLException e) {
				LogTemp.error(e.toString());
			} catch (IOException e) {
				LogTemp.error(e.toString());
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}

			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(m_progressDialog != null) {
				m_progressDialog.cancel();
				m_progressDialog = null;
			}

			if(result) {
				LogTemp.error("Post 파일 다 받음->" + result);

				// Only the last four hex digits of the sum count. Example: a sum of 74565 is hex
				// 12345, which gives "0x2345h".
				String checkCom= Long.toHexString(m_checkSum);
				String tempStr = checkCom.substring(checkCom.length()-4);
				checkCom = "0x"+tempStr+"h";
				checkCom = checkCom.toLowerCase();
				LogTemp.error("checkCom->"+checkCom);

				if(m_serverCheckSum.equals(checkCom)) {	//firmware 다운 성공
					// download_version is stored only after the checksum matches, so the next
					// check sees equal versions and offers the saved file instead of downloading
					// again.
					s_editor.putString("download_version", m_serverVer);
					s_editor.commit();

					AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
					builder.setMessage(m_context.getString(R.string.msg_firmwar_download_ok))
							.setCancelable(false)
							.setPositiveButton(m_context.getString(R.string.word_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int id) {
										}
									});
					AlertDialog alert = builder.create();
					alert.setCancelable(false);
					alert.show();

				} else {	//firmware 다운 실패
					AlertDialog.Builder builder2 = new AlertDialog.Builder(m_context);
					builder2.setMessage(m_context.getString(R.string.msg_firmwar_download_fail))
							.setCancelable(false)
							.setPositiveButton(m_context.getString(R.string.word_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int id) {
											// Retry builds a fresh task, because an AsyncTask
											// instance can execute only once.
											m_httpDownLoadTask = new HttpDownLoadTask();
											m_httpDownLoadTask.execute();
										}
									})
							.setNegativeButton(m_context.getString(R.string.word_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int id) {
										}
									});
					AlertDialog alert2 = builder2.create();
					alert2.setCancelable(false);
					alert2.show();

				}

			} else {
				LogTemp.error("Post 파일  못 받음->" + result);

				// dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setMessage(m_context.getString(R.string.msg_firmwar_download_fail))
						.setCancelable(false)
						.setPositiveButton(m_context.getString(R.string.word_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										m_httpDownLoadTask = new HttpDownLoadTask();
										m_httpDownLoadTask.execute();
									}
								})
						.setNegativeButton(m_context.getString(R.string.word_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			}
		}
	}

	/**
	 * Uploads the in-memory error list during shutdown. It first writes the list to preferences so
	 * nothing is lost if the upload fails, then waits through BCUtils.WaitNetworkConnected. It
	 * returns null when ConnectedInternet is still false, and otherwise posts with 3-second
	 * timeouts.
	 */
	public class HttpErrorListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;

			LogTemp.error("HttpErrorListTask->start");

			/*
			 * 		Pref 일단 저장해두자
			 */
			s_editor.putString("error_macs", m_ErrorList.getERRORMAC());
			s_editor.putString("error_cds", m_ErrorList.getERRORCD());
			s_editor.putString("error_dts", m_ErrorList.getERRORDT());
			s_editor.commit();

			BCUtils.WaitNetworkConnected(m_context, 3);
			if(!ConnectedInternet()) {
				return null;
			}

			try {
				HttpClient client = null;
				InputStream is = null;

				String readStr = null;
				String body = "";

				HttpPost httpPost = new HttpPost(s_urlPath);
				Vector<NameValuePair> nameValuePairs = new Vector<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("test", "test"));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

				client = new DefaultHttpClient();

				HttpParams toolParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(toolParams, 3000);
				HttpConnectionParams.setSoTimeout(toolParams, 3000);

				HttpResponse response = client.execute(httpPost);
				HttpEntity entity = response.getEntity();

				is = entity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				while (true) {
					readStr = reader.readLine();
					if ((readStr == null) || (isCancelled())) {
						break;
					}

					if (readStr != null) {
						body += readStr;
					}
				}
				is.close();
				result = body;

			} catch (UnsupportedEncodingException e) {
				LogTemp.error(e.toString());
			} catch (IOException e) {
				LogTemp.error(e.toString());
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}
			return result;

		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			LogTemp.error("HttpErrorListTask-Post 받았엉->" + result);

			// Only a body of exactly "0" clears the saved errors; the activity finishes in every
			// case.
			if ((result != null) && (!result.equals("")) && (result.equals("0"))) {
				s_editor.putString("error_macs", "");
				s_editor.putString("error_cds", "");
				s_editor.putString("error_dts", "");
				s_editor.commit();
			}

			((Activity) m_context).finish();

		}
	}

	/**
	 * Uploads errors saved in preferences at startup, with the same request shape as
	 * HttpErrorListTask. It neither reads m_ErrorList nor finishes the activity.
	 */
	public class HttpErrorList2Task extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;

			LogTemp.error("HttpErrorList2Task->start");

			try {
				HttpClient client = null;
				InputStream is = null;

				String readStr = null;
				String body = "";

				HttpPost httpPost = new HttpPost(s_urlPath);
				Vector<NameValuePair> nameValuePairs = new Vector<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("test", "test"));
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

				client = new DefaultHttpClient();

				HttpParams toolParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(toolParams, 3000);
				HttpConnectionParams.setSoTimeout(toolParams, 3000);

				HttpResponse response = client.execute(httpPost);
				HttpEntity entity = response.getEntity();

				is = entity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				while (true) {
					readStr = reader.readLine();
					if ((readStr == null) || (isCancelled())) {
						break;
					}

					if (readStr != null) {
						body += readStr;
					}
				}
				is.close();
				result = body;

			} catch (UnsupportedEncodingException e) {
				LogTemp.error(e.toString());
			} catch (IOException e) {
				LogTemp.error(e.toString());
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}
			return result;

		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			LogTemp.error("HttpErrorList2Task-Post 받았엉->" + result);

			// A "0" reply clears the saved errors. Any other reply, null included, moves them into
			// m_ErrorList through AddErrorListByPrefs, which also clears the preference copies
			// until the next shutdown upload or printer error writes them again.
			if ((result != null) && (!result.equals("")) && (result.equals("0"))) {
				s_editor.putString("error_macs", "");
				s_editor.putString("error_cds", "");
				s_editor.putString("error_dts", "");
				s_editor.commit();
			} else {
				AddErrorListByPrefs();
			}

		}
	}

	/**
	 * One grid row with up to three albums in numbered slots. The empty-string defaults mark slots
	 * 2 and 3 as unused.
	 */
	private class DataThree {

		String bucketName_1 = "";
		int count_1 = 0;
		String bucketId_1 = "";
		String id_1 = "";
		
		String bucketName_2 = "";
		int count_2 = 0;
		String bucketId_2 = "";
		String id_2 = "";
		
		String bucketName_3 = "";
		int count_3 = 0;
		String bucketId_3 = "";
		String id_3 = "";

		public void dataThreeSet_1(String bucketName, int count, String bucketId, String id) {
			this.bucketName_1 = bucketName;
			this.count_1 = count;
			this.bucketId_1 = bucketId;
			this.id_1 = id;
		}

		public void dataThreeSet_2(String bucketName, int count, String bucketId, String id) {
			this.bucketName_2 = bucketName;
			this.count_2 = count;
			this.bucketId_2 = bucketId;
			this.id_2 = id;
		}

		public void dataThreeSet_3(String bucketName, int count, String bucketId, String id) {
			this.bucketName_3 = bucketName;
			this.count_3 = count;
			this.bucketId_3 = bucketId;
			this.id_3 = id;
		}
	}

	/**
	 * One album: its display name, image count, bucket id and the id of its newest image, which
	 * serves as the thumbnail.
	 */
	private class Data {

		String bucketName;
		int count;
		String bucketId;
		String id;

		private Data(String bucketName, int count, String bucketId, String id) {
			this.bucketName = bucketName;
			this.count = count;
			this.bucketId = bucketId;
			this.id = id;
		}
	}

	/**
	 * Builds m_arrayList in the background with one Data per bucket, holding the first "Camera"
	 * bucket aside so it ends up first. onPostExecute then runs on the UI thread, turns entry 0
	 * into the header and groups the rest into DataThree rows.
	 */
	public class AlbumTask extends AsyncTask<Boolean, Boolean, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... params) {
			m_arrayList = new ArrayList<Data>();

			String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID }; 

			// Rows come sorted by bucket display name, so the rows of one bucket usually sit next
			// to each other.
			m_cursorBucket = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

			int bucketColumn = m_cursorBucket.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int bucketIdColumn = m_cursorBucket.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int thumbnailColumn = m_cursorBucket.getColumnIndex(MediaStore.Images.Media._ID);

			Data itemCamera = null;
			if (m_cursorBucket.moveToFirst()) {
				String temp = "";

				do {
					if (isCancelled()) {
						break;
					}

					final String bucketId = m_cursorBucket.getString(bucketIdColumn);
					final String bucketName = m_cursorBucket.getString(bucketColumn);

					LogTemp.warning("MainActivity bucketId  " + bucketId  + "  " + bucketName);

					// temp holds the previous row's bucket id, so consecutive rows of one bucket
					// are skipped without a search. getItemCount catches a bucket seen earlier but
					// not adjacent, such as two folders with the same display name whose rows
					// interleave.
					if(!temp.equals(bucketId)){
						if(getItemCount(bucketId) == null){

							// Queries the bucket sorted by _id descending: the row count is the
							// album size, and the first row's _id, the newest image, is the
							// thumbnail. thumbnailColumn is valid here because both queries use
							// the same projection.
							m_cursorImageCount = getContentResolver().query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									proj, "bucket_id=" + bucketId, null, "_id desc ");

							m_cursorImageCount.moveToFirst();

							final String id = m_cursorImageCount.getString(thumbnailColumn);	
							
							// Camera 앨범은 따로 두었다가 맨 앞에 넣는다
							if(itemCamera == null && "Camera".equals(bucketName)){
								// The first bucket named Camera is held aside. Later buckets,
								// including other Camera-named ones, go into m_arrayList, but a
								// repeat of the held bucket's id is skipped.
								itemCamera = new Data(bucketName, m_cursorImageCount.getCount(),bucketId, id);
							} else {
								if (itemCamera == null) {	
									m_arrayList.add(new Data(bucketName, m_cursorImageCount.getCount(),bucketId, id));
								} else {
									if (!bucketId.equals(itemCamera.bucketId)) {
										m_arrayList.add(new Data(bucketName, m_cursorImageCount.getCount(),bucketId, id));
									}
								}
							}
							
							try {
								if ((m_cursorImageCount != null) && (!m_cursorImageCount.isClosed())) {
									m_cursorImageCount.close();
								}
							} catch (Exception e) {
								LogTemp.error(e.toString());
							}
							stopManagingCursor(m_cursorImageCount);
						}

						temp = bucketId;
					}
				} while(m_cursorBucket.moveToNext());

			}

			try {
				if ((m_cursorBucket != null) && (!m_cursorBucket.isClosed())) {
					m_cursorBucket.close();
				}
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}
			stopManagingCursor(m_cursorBucket);

			// Reversing, appending and reversing again puts Camera at index 0 and keeps the rest
			// in name order. Example: [A, B] with Camera held becomes [B, A], then [B, A, Camera],
			// then [Camera, A, B].
			Collections.reverse(m_arrayList);
			if(itemCamera != null){
				m_arrayList.add(itemCamera);
			}
			Collections.reverse(m_arrayList);

			// The result is not used; onPostExecute reads m_arrayList directly.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(m_arrayList.size() > 0){
				m_tvPhotoAlbumNotImage.setVisibility(View.GONE);
				//add listView
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				m_headerView = inflater.inflate(R.layout.photo_album_list_cell_top, null);

				HeaderHolder header = new HeaderHolder();
				header.flPhotoAlbumListCellTop = (FrameLayout) m_headerView.findViewById(R.id.fl_photo_album_list_cell_top);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(header.flPhotoAlbumListCellTop.getLayoutParams());
				// The height is (width / 3) * 2, with integer division first; a 1080-pixel display
				// gives 720.
				params.height = (m_display.getWidth()/3)*2;
				header.flPhotoAlbumListCellTop.setLayoutParams(params);
				header.flPhotoAlbumListCellTop.setOnClickListener(MainActivity.this);
				header.ivPhotoAlbum = (ImageView) m_headerView.findViewById(R.id.iv_photo_album_list_cell_top);
				header.tvPhotoAlbumName = (TextView) m_headerView.findViewById(R.id.tv_photo_album_list_cell_name_top);
				header.tvPhotoAlbumCount = (TextView) m_headerView.findViewById(R.id.tv_photo_album_list_cell_count_top);

				String imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()+"/"+m_arrayList.get(0).id;
				m_imageLoader.displayImage(imageUri, header.ivPhotoAlbum, m_options, new SimpleImageLoadingListener() {});
				header.tvPhotoAlbumName.setText(m_arrayList.get(0).bucketName);
				header.tvPhotoAlbumCount.setText("("+m_arrayList.get(0).count+")");
				header.flPhotoAlbumListCellTop.setTag(m_arrayList.get(0));
				m_listView.addHeaderView(m_headerView);
				// Removing the header album leaves only the albums that go into the grid.
				m_arrayList.remove(0);

				if(m_arrayList.size() > 0){
					m_arrayListThree = new ArrayList<DataThree>();
					// 한 줄에 앨범 3개씩 묶는다
					for(int i=0;i<m_arrayList.size();i++){
						// Each pass fills up to three slots starting at index i, and i += 2 plus
						// the loop's i++ advance by three. Example with 7 albums: rows [0,1,2] and
						// [3,4,5], then at i = 6 there is no i+1, so [6] is added and the loop
						// breaks. With 8 albums, the last row is [6,7].
						DataThree dataThree = new DataThree();
						dataThree.dataThreeSet_1(m_arrayList.get(i).bucketName, m_arrayList.get(i).count, m_arrayList.get(i).bucketId, m_arrayList.get(i).id);
						if(i+1<m_arrayList.size()){
							dataThree.dataThreeSet_2(m_arrayList.get(i+1).bucketName, m_arrayList.get(i+1).count, m_arrayList.get(i+1).bucketId, m_arrayList.get(i+1).id);
						} else {
							m_arrayListThree.add(dataThree);
							break;
						}
						if(i+2<m_arrayList.size()){
							dataThree.dataThreeSet_3(m_arrayList.get(i+2).bucketName, m_arrayList.get(i+2).count, m_arrayList.get(i+2).bucketId, m_arrayList.get(i+2).id);
						} else {
							m_arrayListThree.add(dataThree);
							break;
						}
						m_arrayListThree.add(dataThree);
						i += 2;
					}
					
					m_adapter = new PhotoAlbumAdapter(m_context, R.layout.photo_album_list_cell_down, m_arrayListThree);
					m_listView.setAdapter(m_adapter);
				} else {
					m_listView.setAdapter(null);
					LogTemp.error("헤더 추가하니까 사진이 없음");
				}

			} else {
				// 사진이 한 장도 없을 때 처리
				LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams((ViewGroup.LayoutParams) m_tvPhotoAlbumNotImage.getLayoutParams());
				// The empty-state message starts a third of the screen height down; a
				// 1920-pixel-tall display gives 640.
				lLayoutParams.setMargins(10, m_display.getHeight()/3, 10, 10);
				lLayoutParams.gravity = Gravity.CENTER;
				m_tvPhotoAlbumNotImage.setLayoutParams(lLayoutParams);
				m_tvPhotoAlbumNotImage.setVisibility(View.VISIBLE);
				
				LogTemp.error("사진이 없음");
			}

		} //end-post
	}

	/**
	 * Shutdown step that returns the device to the network saved in "bc_network_type" and
	 * "bc_network_ssdid" before CheckSendErrorLog. The saved type "WIFI" means reconnect to the
	 * saved SSID; any other type means turn Wi-Fi off so mobile data is used.
	 */
	private void RestoreNetworkInfo() {
		int networkId = -1;
		String strSsdId = "";
		String priv_strSsdId = "";
		String priv_type = "";
		boolean WifiOn;

		priv_type = s_prefs_main_info.getString("bc_network_type", "");
		WifiOn = priv_type.equals("WIFI");

		priv_strSsdId = s_prefs_main_info.getString("bc_network_ssdid", "");

		if(s_wfMgr.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
			s_wfMgr.getWifiState();
		}

		WifiInfo conn_ssid = s_wfMgr.getConnectionInfo();
		if(conn_ssid != null) {
			strSsdId = conn_ssid.getSSID();
			networkId = conn_ssid.getNetworkId();

			// A networkId of -1 means no configured network is connected, so the SSID is treated
			// as empty and cannot match the saved one.
			if(networkId == -1) {
				strSsdId = "";
			}
		}

		LogTemp.warning("RestoreNetworkInfo():priv_strSsdId-"+ priv_strSsdId);
		LogTemp.warning("RestoreNetworkInfo():strSsdId-"+ strSsdId);
		LogTemp.warning("RestoreNetworkInfo():NetworkID-"+ networkId);


		// Without the restore flag, no Wi-Fi change is made and shutdown goes straight on.
		if(m_IsNeedRestoreNetworkConfig) {
			if(WifiOn) {
				if(priv_strSsdId.length() > 0) {
					// Already on the saved network, so there is nothing to restore.
					if(priv_strSsdId.equals(strSsdId)) {
						/*
						 *				taskCompletion
						 */
						CheckSendErrorLog();
					} else {
						if(m_IsHiddenUI) {
							Toast toast3 = Toast.makeText(m_context, R.string.msg_restore_wifi_wait, Toast.LENGTH_LONG);
							toast3.setGravity(Gravity.CENTER, 0, 0);
							toast3.show();
						} else {
							m_progressDialog = new ProgressDialog(m_context);
							m_progressDialog.setMessage(m_context.getString(R.string.msg_restore_wifi_wait));
							m_progressDialog.setCancelable(false);
							m_progressDialog.show();
						}

						// Wi-Fi must be on before the saved configuration can be enabled.
						if (!s_wfMgr.isWifiEnabled()) {
							s_wfMgr.setWifiEnabled(true);
							LogTemp.warning("RestoreNetworkInfo():WIFI ON");
						}

						List<WifiConfiguration> list = s_wfMgr.getConfiguredNetworks();
						if(list != null) {
							for (int i=0 ; i<list.size() ; i++) {
								WifiConfiguration i_network = list.get(i);

								// Matches by contains as well as equals, so the saved name still
								// matches a configured SSID that carries extra characters such as
								// quotes.
								if (i_network.SSID.contains(priv_strSsdId) || i_network.SSID.equals(priv_strSsdId)) {
									// WIFI 상태 변화 확인
									if(!m_IsHiddenUI) {
										IntentFilter filter = new IntentFilter();
										filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
										registerReceiver(ConnectReceiver, filter);

										m_Restore_network_Handler = new Handler();
										m_Restore_network_Handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												if(m_progressDialog != null) {
													m_progressDialog.cancel();
													m_progressDialog = null;
												}
												/*
												 *				taskCompletion
												 */
												CheckSendErrorLog();
											}
										}, (10000));
									}

									// enableNetwork with true connects to the chosen configuration
									// and disables the others. The ten-second fallback and
									// ConnectReceiver are set up first, so the switch cannot
									// complete before they are in place.
									s_wfMgr.disconnect();
									s_wfMgr.enableNetwork(i_network.networkId, true);
									LogTemp.warning("RestoreNetworkInfo():CHANGE WIFI ");
									break;
								}
							}
						}
						// 상태변화 확인 없는 경우
						if(m_IsHiddenUI) {
							// Hidden mode does not wait for the switch and goes straight on.
							CheckSendErrorLog();
						}
					}
				} else {
					// WIFI 정보가 없는 경우
					Toast toast3 = Toast.makeText(m_context, R.string.msg_restore_wifi_wait, Toast.LENGTH_LONG);
					toast3.setGravity(Gravity.CENTER, 0, 0);
					toast3.show();

					// With no saved SSID, the current Wi-Fi network is disabled when there is one,
					// and shutdown continues at once.
					if (!s_wfMgr.isWifiEnabled()) {
						s_wfMgr.setWifiEnabled(true);
						LogTemp.warning("RestoreNetworkInfo():WIFI ON");
					}

					// 현재 WIFI 네트워크 비활성화
					if (networkId != -1) {
						s_wfMgr.disableNetwork(networkId);
					}

					CheckSendErrorLog();
				}
			} else {
				Toast toast3 = Toast.makeText(m_context, R.string.msg_restore_mobile_wait, Toast.LENGTH_LONG);
				toast3.setGravity(Gravity.CENTER, 0, 0);
				toast3.show();

				// A saved non-Wi-Fi type means Wi-Fi is turned off, so that traffic can go over
				// mobile data.
				if(s_wfMgr.isWifiEnabled()) {
					s_wfMgr.setWifiEnabled(false);
					LogTemp.warning("RestoreNetworkInfo():WIFI OFF");
				}

				CheckSendErrorLog();
			}
		} else {
			// No restore is needed, so shutdown goes straight to the error-log step.
			CheckSendErrorLog();
		}
	}

	/**
	 * Repeats startApp's shared-image handling for intents delivered to an existing instance.
	 * Extras without an image are ignored here, and unlike startApp no version check runs.
	 */
	@Override
	protected void onNewIntent(Intent LaunchInTent) {
		super.onNewIntent(LaunchInTent);

		LogTemp.warning("onNewIntent()");

		Bundle extras = LaunchInTent.getExtras();

		if(extras != null) {
			Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);

			LogTemp.error("공유받은 Uri->" + uri);

			if ((uri != null) && (!uri.equals(""))) {

				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "cancel");
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");

				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					m_cursor = getContentResolver().query(uri, proj, null, null, null);
					int column_index_data = m_cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

					m_cursor.moveToFirst();

					String imagePath = m_cursor.getString(column_index_data);

					LogTemp.error("공유받은 이미지->" + imagePath);

					s_imagePath = new String[1];
					s_imagePath[0] = imagePath;
					s_imagePathSendJPEG = s_imagePath[0];

					s_type = "image_1";

					Intent intent = new Intent(m_context, EditMain.class);
					startActivity(intent);
					overridePendingTransition(0, 0);

				} catch (Exception e) {
					try {
						String imagePath = uri.getPath();
						LogTemp.error("공유받은 이미지->" + imagePath);
						s_imagePath = new String[1];
						s_imagePath[0] = imagePath;
						s_imagePathSendJPEG = s_imagePath[0];

						s_type = "image_1";

						Intent intent = new Intent(m_context, EditMain.class);
						startActivity(intent);
						overridePendingTransition(0, 0);

					} catch (Exception e1) {
						// 이미지 파일을 가져올 수 없을 때 에러메시지
						Toast toast = Toast.makeText(m_context, m_context.getString(R.string.msg_file_not), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						finish();
						return;
					}
				}

				try {
					if ((m_cursor != null) && (!m_cursor.isClosed())) {
						m_cursor.close();
					}
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}
		}
	}

	/**
	 * Final shutdown step, reached from several paths; the m_IsCheckErrorList flag lets only the
	 * first call act. With queued errors it starts HttpErrorListTask and also schedules a finish
	 * 3000 ms later, so the activity closes on whichever comes first; with none it finishes at
	 * once.
	 */
	private void CheckSendErrorLog() {
		if(m_IsCheckErrorList) return;
		m_IsCheckErrorList = true;
		LogTemp.warning("CheckSendErrorLog()");
		if(m_ErrorList.getCount() > 0){
			s_urlPath = "http://www.print-service.example/errorlog.asp?";
			s_urlPath = s_urlPath + "COUNTRY=" + ComFun.getCountry(m_context);
			s_urlPath = s_urlPath + "&MAC=" + m_ErrorList.getERRORMAC();
			s_urlPath = s_urlPath + "&OS=Android";	
			s_urlPath = s_urlPath + "&ERRORCD=" + m_ErrorList.getERRORCD();
			s_urlPath = s_urlPath + "&ERRORDT=" + m_ErrorList.getERRORDT();

			m_httpErrorListTask = new HttpErrorListTask();
			m_httpErrorListTask.execute();

			// 3초안에 못가면 끊자
			m_close_Activity_Handler = new Handler();
			m_close_Activity_Handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(m_progressDialog != null) {
						m_progressDialog.cancel();
						m_progressDialog = null;
					}

					((Activity) m_context).finish();
				}
			}, (3000));

		} else {
			((Activity) m_context).finish();
		}
	}

	/**
	 * Lets other classes post printer events to this activity; returns null before startApp.
	 */
	public Handler getBCHandler() {
		return bcHandler;
	}

	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
	 * activity reachable; a message that arrives after the activity is gone is dropped.
	 */
	public static class BCHandler extends Handler {
		private WeakReference<MainActivity> bcActivity = null;

		public BCHandler(MainActivity activity) {
			bcActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = bcActivity.get();
			if(activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * Runs on the handler's thread for printer events. Errors are recorded and persisted before
	 * the alert is shown; closing a warning clears both the dialog and the service's open-popup
	 * flag.
	 */
	private void handleMessage(Message msg) {

		switch(msg.what) {
			case ComVal.INT_ERROR_PRINT_ALERT_MESSAGE:	// 프린터 에러 응답
				// Example: m_errorArray {"A", "B", ""} gives the code "BA". The list is then
				// written to preferences at once, so the error stays queued for the next upload
				// even if shutdown never reaches CheckSendErrorLog.
				m_ErrorList.addErrorList(s_prefs_main_info.getString("mac", ""), m_errorArray[1] + m_errorArray[0]);	// 에러리스트 저장

				s_editor.putString("error_macs", m_ErrorList.getERRORMAC());
				s_editor.putString("error_cds", m_ErrorList.getERRORCD());
				s_editor.putString("error_dts", m_ErrorList.getERRORDT());
				s_editor.commit();

				String sTemp = m_errorArray[1] + m_errorArray[0];
				CookPrint.isError_new(this, sTemp, m_errorArray[1], m_errorArray[0]);
				break;

			case ComVal.INT_ERROR_PRINT_ALERT_MESSAGE_CLOSE:	// 경고 팝업 닫기
				if(sm_alertdlg != null) {
					sm_alertdlg.dismiss();
					sm_alertdlg = null;
				}
				// Clearing this lets BCService open another warning popup.
				BCService.s_IsOpenWarningPopupMsg = false;
				break;
		}
	}

	// Privacy
	public static boolean IsAgreedPrivacy() {
		// Reads agree_privacy, which stays false until SaveAgreePrivacy stores true. It needs
		// s_prefs_main_info, which startApp sets.
		return s_prefs_main_info.getBoolean("agree_privacy", false);
	}

	public static void SaveAgreePrivacy() {
		// Committed at once, so consentCheck sees the agreement on its next run.
		s_editor.putBoolean("agree_privacy", true);
		s_editor.commit();
	}

	// 프린터 WIFI연결여부 검사
	public static boolean IsConnectedPrinter()
	{
		// Requires all three: an SSID containing PRINT_NAME, a nonzero IP address, and a
		// supplicant state of CONNECTED or OBTAINING_IPADDR. Accepting OBTAINING_IPADDR together
		// with a nonzero address also counts a link that is still completing.
		boolean ret = false;
		WifiInfo info = s_wfMgr.getConnectionInfo();
		NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());
		if(info.getSSID().contains(PRINT_NAME) && info.getIpAddress() != 0 && (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR))
		{
			ret = true;
		}

		return ret;
	}
}
