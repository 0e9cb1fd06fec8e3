/*
 * A settings screen for a printer that is reached over its own Wi-Fi network: it shows the
 * printer's battery, status, MAC address, version and total count, and lets the user change the
 * Wi-Fi password and the auto power-off value, and send a firmware file. Every printer request
 * goes through sendTaskGo, which first makes sure the phone is joined to a network whose SSID
 * contains MainActivity.PRINT_NAME; otherwise it opens a scan list, and picking a network
 * configures and joins it. CheckWifiTask then waits for the link and resends the request stored in
 * m_sendTempArray. SendTask writes the bytes on a background thread and collects the reply until
 * the stream ends. Its onPostExecute picks the next step from the first byte of the request or of
 * the reply, so opening the screen chains a status request, then MAC/version, then the total
 * count. Flags shared by these callbacks (m_is_FW_ready_status, m_is_FW_Update, m_isfwStatusSend,
 * m_isPasswordChange) decide how the next reply is read.
 */
package com.ixbenix.photoprinter.Setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.PhotoSend.CookPrint;
import com.ixbenix.photoprinter.R;
import com.ixbenix.photoprinter.SocketManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class MainSettingWifiBC extends Activity implements OnClickListener 
{
	private Context m_context;
	private WifiManager m_wfMgr;
	private LayoutInflater m_inflater;
	/**
	 * Time of the last accepted tap, shared by onClick and WifiAdapter.onClick, so a tap in either
	 * place blocks a second tap for 500 ms.
	 */
	private long m_clickTime;
	
	private SocketManager m_socketManager;
	/**
	 * Text of the last send outcome: SendTask clears it when built and sets it to a failure or
	 * success message.
	 */
	private String m_wifiStatus = "";
	private AlertDialog m_dialog;
	private EditText m_input1;
	private EditText m_input2;
	private EditText m_inputPower1;
	/**
	 * New password typed in the change dialog; it is held here until SendTask sends it as the
	 * second message after the password-change request.
	 */
	private String m_passwordTemp = "";
	private Display m_display;
	/**
	 * True from an accepted password change until its reply or a failed reconnection;
	 * CheckWifiTask.onPostExecute uses it to show a change-failed toast.
	 */
	private boolean m_isPasswordChange;
	
	private TextView m_tv_setting_wifi_batter;
	
	private FrameLayout m_flPrintVer;
	private ImageView  m_ivSettingLeft;
	private FrameLayout m_flWifiPass;
	private FrameLayout m_flPower;
	private FrameLayout m_flTotal;
	private FrameLayout m_flMac;
	private FrameLayout m_flPrintStatus;

	private TextView m_tvSettingPrintVersion;
	private TextView m_tv_setting_wifi_mac;
	private TextView m_tv_setting_wifi_total;
	private TextView m_tv_setting_wifi_print_status;
	
	private View m_layout;
	private ProgressDialog m_progressFWUpdateDialog;
	
	private File m_file;
	private FileInputStream m_fileInputStream;
 	/**
 	 * Last command given to sendTaskGo, so that a retry button or a finished reconnection can send
 	 * the same bytes again.
 	 */
 	private byte[] m_sendTempArray;
	private int m_readLangth;
	private SendTask m_sendTask;
	private CheckWifiTask m_checkWifiTask;
	private FWUpdateCheckTask m_FWUpdateCheckTask;
	/**
	 * Set when the user starts a firmware update, so that the next status reply runs the battery
	 * and status checks and offers the upload, instead of continuing to the MAC/version request.
	 */
	private boolean m_is_FW_ready_status;
	/**
	 * Set once the printer accepts the firmware upload; from then on, status replies are read as
	 * update progress rather than as battery and status.
	 */
	private boolean m_is_FW_Update;
	/**
	 * The single "please wait" dialog, shared by SendTask and CheckWifiTask; each constructor
	 * cancels the old one before showing its own.
	 */
	private ProgressDialog m_progressDialog;
	private View m_wifi_change_layout;
	private View m_power_change_layout;
	private ImageView m_iv_battery_1;
	private ImageView m_iv_battery_2;
	private ImageView m_iv_battery_3;
	private ImageView m_iv_battery_4;
	private ImageView m_iv_battery_5;
	/**
	 * Set by a status reply while the update is below 100 and cleared by FWUpdateCheckTask when it
	 * sends the next status request, so that only one poll is outstanding at a time.
	 */
	private boolean m_isfwStatusSend;
	/**
	 * Firmware version read from the main preferences; it is compared with the installed version
	 * and written as the new "version" once the update reaches 100.
	 */
	private String m_download_version;
	
	private TextView m_tvWifiDialogHeader;
	private TextView m_tvWifiDialogPowerCheck;
	/**
	 * The scan-list or manual-connect dialog; it is dismissed before a network is joined and when
	 * either dialog's button closes the screen.
	 */
	private AlertDialog m_alert;
	private ProgressBar m_wifiPro;
	private ListView m_listViewWifi;
	/**
	 * Printer networks found by the last scan, in the order the scan returned them; it backs
	 * WifiAdapter's row count.
	 */
	private ArrayList<WifiData> m_wifiArray;
	private WifiAdapter m_wifiAdapter; 
	/**
	 * Network being joined or matched: set from a list tap, from the first scan entry in
	 * Wifi_AutoConnect, or from the scan entry whose SSID equals the connected one.
	 */
	private WifiData m_wd;

	private int m_bytesAvailable;
	
	/**
	 * Looks up the views and system services, listens for this screen's close broadcast, and
	 * starts the info chain with a status request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_wifi);
		
		this.m_context = this;
		
		m_display = ((WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		m_inflater = (LayoutInflater) m_context.getSystemService(LAYOUT_INFLATER_SERVICE);	
		
		m_wfMgr = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE ) ;
		
		m_flPrintVer=(FrameLayout)this.findViewById(R.id.fl_setting_wifi_print_ver);
		m_flPrintVer.setOnClickListener(this);

		
		m_ivSettingLeft=(ImageView)this.findViewById(R.id.iv_setting_wifi_left);
		m_ivSettingLeft.setOnClickListener(this);
		
		m_flWifiPass=(FrameLayout)this.findViewById(R.id.fl_setting_wifi_wifi_pass);
		m_flWifiPass.setOnClickListener(this);

		m_flPower=(FrameLayout)this.findViewById(R.id.fl_setting_wifi_power);
		m_flPower.setOnClickListener(this);
		
		m_flTotal=(FrameLayout)this.findViewById(R.id.fl_setting_wifi_total);
		m_flMac=(FrameLayout)this.findViewById(R.id.fl_setting_wifi_mac);
		m_flPrintStatus=(FrameLayout)this.findViewById(R.id.fl_setting_wifi_print_status);


		m_tvSettingPrintVersion=(TextView)this.findViewById(R.id.tv_setting_wifi_print_version);
		m_tv_setting_wifi_mac=(TextView)this.findViewById(R.id.tv_setting_wifi_mac);
		m_tv_setting_wifi_total=(TextView)this.findViewById(R.id.tv_setting_wifi_total);
		m_tv_setting_wifi_print_status=(TextView)this.findViewById(R.id.tv_setting_wifi_print_status);
		
		m_iv_battery_1=(ImageView)this.findViewById(R.id.iv_battery_1);		
		m_iv_battery_2=(ImageView)this.findViewById(R.id.iv_battery_2);		
		m_iv_battery_3=(ImageView)this.findViewById(R.id.iv_battery_3);		
		m_iv_battery_4=(ImageView)this.findViewById(R.id.iv_battery_4);		
		m_iv_battery_5=(ImageView)this.findViewById(R.id.iv_battery_5);		
		
		m_tv_setting_wifi_batter=(TextView)this.findViewById(R.id.tv_setting_wifi_batter);
		
		// The action string is the one other screens broadcast, with result "cancel", to close
		// this screen; the receiver stays registered until onDestroy.
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.ixbenix.photoprinter.Setting.MainSettingWifi"); 
		registerReceiver(m_mainWifiSetting, intent);
		
		//프린터 상태 가져오기
		sendTaskGo(CookPrint.get_print_1());	
	}

	
	/**
	 * Lights the first iType of the five battery segments, for example iType 3 turns on segments 1
	 * to 3; 0 or any value outside 1 to 5 leaves all five off.
	 */
	private void batterySet(int iType)
	{
		// Every segment is reset first, so a lower reading after a higher one does not leave stale
		// segments lit.
		m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		m_iv_battery_3.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		m_iv_battery_4.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		m_iv_battery_5.setBackgroundResource(R.drawable.p8_printbattery_img_off);		
		
		if(iType==1)
		{
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
		}
		else if(iType==2)
		{
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_on);			
		}
		else if(iType==3)
		{ 
			
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_3.setBackgroundResource(R.drawable.p8_printbattery_img_on);			
		}
		else if(iType==4)
		{ 
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_3.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_4.setBackgroundResource(R.drawable.p8_printbattery_img_on);			
		}
		else if(iType==5)
		{ 
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_3.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_4.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_5.setBackgroundResource(R.drawable.p8_printbattery_img_on);
		}
	}

	/**
	 * Switches the scan dialog into its waiting state and starts a Wi-Fi scan; wifiReceiver fills
	 * the list when the results arrive.
	 */
	private void	wifiInit()
	{
		m_tvWifiDialogPowerCheck.setVisibility(View.GONE);
		m_listViewWifi.setVisibility(View.INVISIBLE);
		m_wifiPro.setVisibility(View.VISIBLE);
		
		// The receiver is registered after the scan starts; wifiReceiver stays registered until a
		// network is picked, onPause, or onDestroy.
		m_wfMgr.startScan();
		IntentFilter intent = new IntentFilter();
		intent.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(wifiReceiver, intent); 
	}
	
	/**
	 * Handles the back arrow, the password-change row, the firmware-version row and the auto
	 * power-off row.
	 */
	@Override
	public void onClick(View v) 
	{ 
		// A tap counts only when ComFun.checkToTime accepts the last accepted tap time against a
		// 500 ms window, and the time is then reset, so a double tap starts only one request or
		// dialog.
		if(ComFun.checkToTime(m_clickTime,500) == true)
		{
			m_clickTime = System.currentTimeMillis();
			
			switch (v.getId())
			{
				case R.id.iv_setting_wifi_left:
					((Activity) m_context).finish();
					break;
				case R.id.fl_setting_wifi_wifi_pass:
				
					//진행 중인 작업을 취소한다.
					if(	m_sendTask!=null )
					{
						// Pending send and reconnection tasks are cancelled so their
						// onPostExecute, which could open dialogs or resend, does not run while
						// the form is open.
						m_sendTask.cancel(true);
						m_sendTask = null;
					}
					if(m_checkWifiTask!=null)
					{
						m_checkWifiTask.cancel(true);
						m_checkWifiTask = null;
					}
					// The flag stays false while the form is open and becomes true only once the
					// input passes both checks.
					m_isPasswordChange = false;
					
					m_dialog = createSerialDialogChange();
					m_dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					m_dialog.setView(m_wifi_change_layout);
					m_dialog.setCancelable(false);
					// The positive button's listener is replaced after the dialog is shown,
					// because the builder's default listener would dismiss the dialog even when
					// the input is rejected.
					m_dialog.setOnShowListener(new DialogInterface.OnShowListener()
					{
						@Override
						public void onShow(DialogInterface dialogInterface)
						{
							m_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									
									// Both fields must hold 8 to 60 characters: a 7-character
									// entry fails with the length toast, while two 8-character
									// entries go on to the equality check.
									if( (m_input1.getText().toString().length() >7 && m_input1.getText().toString().length() <61) && (m_input2.getText().toString().length() >7 && m_input2.getText().toString().length() <61))
									{
									if(m_input1.getText().toString().equals(m_input2.getText().toString()))
									{
										MainActivity.s_imm.hideSoftInputFromWindow(m_input1.getWindowToken(), 0);
										MainActivity.s_imm.hideSoftInputFromWindow(m_input2.getWindowToken(), 0);
										// The password is kept in m_passwordTemp because
										// doInBackground sends it as a second message after the
										// password-change request.
										m_passwordTemp = m_input1.getText().toString();
										LogTemp.error("변경을 위해 입력된 비밀번호 길이: "+m_passwordTemp.length());
										m_isPasswordChange = true;
										// The reply to this request is handled in the branch where
										// tempBuffer[0] equals 0x30; a zero result saves the
										// password and closes the screen.
										sendTaskGo(CookPrint.get_print_30());
										m_dialog.dismiss();
									}
									else
									{
										Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_wifi_password_compare_not), Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								}
									else
									{
										Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_wifi_password), Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								}
							});
						}
					});
					m_dialog.show();
					break;
				case R.id.fl_setting_wifi_print_ver:
					
					// An empty download version means no firmware is known; otherwise the
					// installed "version" (empty counts as 0) is compared as a float, for example
					// 1.2 against 1.3 goes on to the upload.
					m_download_version = MainActivity.s_prefs_main_info.getString("download_version", "");		
					String version = MainActivity.s_prefs_main_info.getString("version", "");	
					if(m_download_version.equals(""))
					{
						AlertDialog.Builder wifi_error_dialog = new AlertDialog.Builder(m_context);
						wifi_error_dialog.setMessage(m_context.getString(R.string.msg_firmwar_not)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								
							}
						});
						
						AlertDialog alert = wifi_error_dialog.create();
						alert.setCancelable(false);
						alert.show();	
					}
					else
					{
						// Parsed as floats, so an installed version equal to or newer than the
						// download gives the "already newest" dialog.
						if((version.equals("") ? 0 : Float.parseFloat(version))>=Float.parseFloat(m_download_version))
						{
							AlertDialog.Builder wifi_error_dialog = new AlertDialog.Builder(m_context);
							wifi_error_dialog.setMessage(m_context.getString(R.string.msg_firmwar_top)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									
								}
							});
							
							AlertDialog alert = wifi_error_dialog.create();
							alert.setCancelable(false);
							alert.show();
						}
						else
						{
							// The firmware must already be stored as SYSTEM_PRINTER.rbn at the
							// root of external storage; the same File is read again when the
							// upload is sent.
							m_file = new File(Environment.getExternalStorageDirectory(),"SYSTEM_PRINTER.rbn");
							if(m_file.exists())
							{
								// The update is not sent yet: the flag makes the status reply
								// first check the battery and the status code, and then ask the
								// user to confirm.
								m_is_FW_ready_status = true;
								LogTemp.error("펌웨어 보내기 직전 상태를 물어보기 위함");
								sendTaskGo(CookPrint.get_print_1());								
							}
							else
							{
								AlertDialog.Builder wifi_error_dialog = new AlertDialog.Builder(m_context);
								wifi_error_dialog.setMessage(m_context.getString(R.string.msg_firmwar_not)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										
									}
								});
								
								AlertDialog alert = wifi_error_dialog.create();
								alert.setCancelable(false);
								alert.show();
							}
						}
					}
					break;
				case R.id.fl_setting_wifi_power:
						// The reply to this request opens the power-off dialog in the 0x33 branch
						// of onPostExecute, filled with the printer's current value.
						sendTaskGo(CookPrint.get_print_33());
					break;
			}
		}
	}
	

	/**
	 * Opens the scan dialog unless the phone is already fully joined to a printer network;
	 * sendTaskGo and its callers rely on this to get a connection before they resend.
	 */
	private void wifiShowList()
	{
		// Wi-Fi is turned on if needed; ComFun.SaveNetworkInfo runs only when
		// MainActivity.m_IsNeedRestoreNetworkConfig is still false, so the first saved network
		// state is not overwritten.
		if (!m_wfMgr.isWifiEnabled()) 
		{
			if(MainActivity.m_IsNeedRestoreNetworkConfig == false) 
			{
				ComFun.SaveNetworkInfo(m_wfMgr);
			}
			m_wfMgr.setWifiEnabled(true);
			MainActivity.m_IsNeedRestoreNetworkConfig = true;
		}

		WifiInfo wifiInfo = m_wfMgr.getConnectionInfo();
		NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
		// Counts as connected only when the SSID contains PRINT_NAME, an IP address is set, and
		// the supplicant state maps to CONNECTED or OBTAINING_IPADDR; any other combination shows
		// the list.
		if(wifiInfo.getSSID().contains(MainActivity.PRINT_NAME)==false ||  wifiInfo.getIpAddress()==0 || (!(state == NetworkInfo.DetailedState.CONNECTED) && !(state == NetworkInfo.DetailedState.OBTAINING_IPADDR)))
		{
			//와이파이 리스트 시작
			m_layout = null;
			m_layout = m_inflater.inflate(R.layout.wifi_dialog,(ViewGroup) this.findViewById(R.id.fl_wifi_dialog));
			m_listViewWifi = (ListView)m_layout.findViewById(R.id.lv_wifi_dialog);
			m_wifiPro = (ProgressBar)m_layout.findViewById(R.id.lv_wifi_dialog_pro);
			m_tvWifiDialogPowerCheck = (TextView)m_layout.findViewById(R.id.tv_wifi_dialog_power_check);
			m_tvWifiDialogHeader = (TextView)m_layout.findViewById(R.id.tv_wifi_dialog_header);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(m_listViewWifi.getLayoutParams());
			// The list height is half the display width, so the dialog stays the same size whether
			// the list is empty or long.
			params.height=m_display.getWidth()/2;
			m_listViewWifi.setLayoutParams(params);
			
			Button btn_wifi_ok_btn = (Button)m_layout.findViewById(R.id.btn_wifi_ok);
			btn_wifi_ok_btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// OK starts a new scan rather than closing, so the user can rescan after
					// powering the printer on.
					wifiInit();				
				}
			});
			
			Button btn_wifi_cancel_btn = (Button)m_layout.findViewById(R.id.btn_wifi_cancel);
			btn_wifi_cancel_btn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(m_alert != null)
					{
						m_alert.dismiss();
						m_alert.cancel();
					}
					((Activity) m_context).finish();
				}
			});
			
			// The scan starts before the dialog is shown, so the waiting state is already visible
			// when it appears.
			wifiInit();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			m_alert = builder.create();
			m_alert.setCancelable(false);
			m_alert.setView(m_layout);
			
			m_alert.show();
		}
	}
	
	/**
	 * Sends one command to the printer, or first brings the phone onto a printer network; after
	 * the connection the command is resent from m_sendTempArray.
	 */
	private void sendTaskGo(byte[] tcpArray)
	{
		// Stored before any connection check, so CheckWifiTask and the retry buttons can resend
		// this command later.
		m_sendTempArray= tcpArray;
		if (!m_wfMgr.isWifiEnabled()) 
		{
			if(MainActivity.m_IsNeedRestoreNetworkConfig == false) 
			{
				ComFun.SaveNetworkInfo(m_wfMgr);
			}
			m_wfMgr.setWifiEnabled(true);
			MainActivity.m_IsNeedRestoreNetworkConfig = true;
		}
		
		WifiInfo wifiInfo = m_wfMgr.getConnectionInfo();
		// When the SSID lacks PRINT_NAME, the scan list is opened and nothing is sent now.
		if(wifiInfo.getSSID().contains(MainActivity.PRINT_NAME)==false)
		{
			wifiShowList();
		}
		else
		{

			NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
			// This uses the same connected test as wifiShowList; a printer SSID without an IP
			// address or in another state also leads to the scan list.
			if (wifiInfo.getSSID().contains(MainActivity.PRINT_NAME)==true && wifiInfo.getIpAddress()!=0 && ((state == NetworkInfo.DetailedState.CONNECTED) || (state == NetworkInfo.DetailedState.OBTAINING_IPADDR)))
			{
				//접속이 성공상태임
				String ssid = wifiInfo.getSSID().replace("\"","");
				
				// The scan entry that matches the connected SSID (quotes removed) is kept in m_wd
				// with its capabilities, and the outcome is logged.
				List<ScanResult> wifiScanResultList = m_wfMgr.getScanResults();
				m_wifiArray = new ArrayList<WifiData>();
				
				if(wifiScanResultList != null)
				{
					for(int i=0; i<wifiScanResultList.size(); i++)
					{
						ScanResult scanRet = wifiScanResultList.get(i);
						if (scanRet.SSID.equals(ssid))
						{
							m_wd = new WifiData();
							m_wd.SSID = scanRet.SSID;
							m_wd.capabilities = scanRet.capabilities;
							break;
						}
					}
				}
				
				if(m_wd==null)
				{
					LogTemp.error("m_wd -> null");
				}
				else
				{
					LogTemp.error("m_wd.SSID->"+m_wd.SSID+" m_wd.capabilities->"+m_wd.capabilities);
				}
				
				
				//이전 전송 작업 취소
				if(m_sendTask!=null)
				{
					// A running send task is cancelled and replaced, so only the newest command's
					// reply drives onPostExecute.
					m_sendTask.cancel(true);
					m_sendTask = null;
				}
				
				//데이터 보내기 시작
				m_sendTask = new SendTask(tcpArray);
				// On Honeycomb and later, plain execute() runs tasks one after another, so the
				// thread pool lets this send run while FWUpdateCheckTask's long loop is still
				// active.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				{
					 m_sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				} 
				else 
				{
					 m_sendTask.execute();
				}
			} 
			else
			{
				wifiShowList();
			}
		}
	}
	
	/**
	 * Joins the first printer network in m_wifiArray with the same configuration steps as a list
	 * tap; nothing happens unless the scan dialog m_alert exists.
	 */
	private void Wifi_AutoConnect()
	{
		m_wd = m_wifiArray.get(0);
		if(m_wd == null )
		{
			return;
		}
		if(m_alert != null)
		{
			m_alert.dismiss();
			m_alert.cancel();
			
			//SSID Wifi 설정 정보 만들기
			WifiConfiguration wfc = new WifiConfiguration();
			// WifiConfiguration expects a plain SSID in double quotes, for example ABC becomes
			// "ABC".
			wfc.SSID = "\"".concat(m_wd.SSID).concat("\"");
			// A high priority makes the system prefer this network over other saved ones.
			wfc.priority = 999999;
			
			//등록된 패스워드가 있는지를 알아본다.
			SharedPreferences pref1 = getSharedPreferences("my_info", 0);
			
			// The password comes from the key made of the quoted SSID plus "_password", then from
			// "print_password", and then from MainActivity.PRINT_DEFAULT_PASSWORD.
			String password1 = pref1.getString(wfc.SSID+"_password", "");
			if(password1.length() ==0)
			{
				password1 = pref1.getString("print_password", MainActivity.PRINT_DEFAULT_PASSWORD);
			}

			// The security type is chosen from the scan capabilities text: "WEP" first, then any
			// text with "WPA" (which also matches WPA2 entries), and anything else is set up as an
			// open network without a key.
			if(m_wd.capabilities.contains("WEP"))
			{
				wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				wfc.wepKeys[0] = "\"".concat(password1).concat("\"");
				wfc.wepTxKeyIndex = 0;
			}
			else if(m_wd.capabilities.contains("WPA"))
			{
				// For WPA
				wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wfc.preSharedKey = "\"".concat(password1).concat("\"");
			}
			else 
			{
				wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wfc.allowedAuthAlgorithms.clear();
				wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); // For WPA2
				wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP); // For WPA2
			}
			
			//이미 추가되었는지를 알아본다.
			int nNetworkId = -1;
			List<WifiConfiguration> list = MainActivity.s_wfMgr.getConfiguredNetworks();
			if(list != null)
			{
				for(int i=0; i<list.size(); i++)
				{
					WifiConfiguration conf = list.get(i);
					
					// A saved network counts as the same one when its SSID, which may be quoted,
					// contains or equals the plain SSID; for example "ABC" in quotes contains ABC.
					if(conf.SSID.contains(m_wd.SSID) || conf.SSID.equals(m_wd.SSID))
					{
						nNetworkId = conf.networkId;
						break;
					}
				}
			}
			
			//wifi 추가되지 않았으면 추가하고 save를 한다.
			if(nNetworkId == -1)
			{
				// A new network is added and saved only when none matched; addNetwork returns -1
				// on failure, and then no connection is attempted.
				nNetworkId = m_wfMgr.addNetwork(wfc);
				m_wfMgr.saveConfiguration();
			}
			if(nNetworkId != -1)
			{
				// Disconnecting and then enabling this network with the other networks disabled
				// makes the phone move to the printer rather than stay on its current network.
				m_wfMgr.disconnect();
				m_wfMgr.enableNetwork(nNetworkId, true);
				m_wfMgr.reconnect();
			}
			
			try
			{
				// The scan receiver is dropped because the list is closed; the exception is caught
				// for the case where the receiver was already removed.
				unregisterReceiver(wifiReceiver);
			}
			catch(Exception e)
			{
				LogTemp.error(e.toString());
			}
			
			//착신확인
			//인증을 할 필요가 있음.
			MainActivity.s_isAuthenticating = true;
			IntentFilter filters = new IntentFilter();
			filters.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			// s_isAuthenticating is set to true before wifiReceiver2 starts, so only a fresh
			// authentication error reported after this point can end the wait early.
			registerReceiver(wifiReceiver2, filters);
			
			if(m_checkWifiTask!=null)
			{
				m_checkWifiTask.cancel(true);
				m_checkWifiTask = null;
			}
			m_checkWifiTask = new CheckWifiTask();
			// Any earlier check is cancelled first, so only one reconnection wait decides what
			// happens next.
			m_checkWifiTask.execute();
		}
	}
    
    /**
     * Sends one command on a background thread and reads the whole reply; onPostExecute runs on
     * the UI thread and turns the reply into screen updates or the next request.
     */
    class SendTask extends AsyncTask<String, String, Boolean>
    {
    	byte[] tcpBuf;
		byte[] tempBuffer;
		int image_width;
		int image_height;
		byte[] buffer;
		byte[] tempRGB;
		int tempCount;
		
		public SendTask(byte[] tcpBuf)
		{
			// Marks the shared printer socket as in use until onPostExecute clears the flag; the
			// progress dialog is built here because the constructor runs on the calling UI thread.
			MainActivity.s_IsBusyPrinterSocket = true;
	    	try
	    	{
		    	if(m_progressDialog != null)
				{
					m_progressDialog.cancel();
					m_progressDialog = null;
				}
				// Any earlier wait dialog is cancelled and replaced, so only one is ever shown; a
				// failure to show it is only logged and the send still goes ahead.
				m_progressDialog = new ProgressDialog(m_context);
				m_progressDialog.setMessage(m_context.getString(R.string.msg_wait));
				m_progressDialog.setCancelable(false);
				m_progressDialog.show();
	    	}
	    	catch(Exception e)
	    	{
	    		LogTemp.error(e.toString());
	    	}
			this.tcpBuf = tcpBuf;
			tempBuffer=null;
			m_wifiStatus = "";
			LogTemp.error("//////////// SendTask //////////////");
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) 
		{
			// First settles the printer IP, then writes the command and any follow-up message
			// chosen by the command's first byte, then reads until the far side ends the stream;
			// it returns false on any exception.
			InputStream in = null;
			try
			{
				WifiInfo wifiInfo = m_wfMgr.getConnectionInfo();
				String printer_name = "";
				if(wifiInfo!=null)
				{
					printer_name = wifiInfo.getSSID();
				}
				LogTemp.warning("printer_name:"+printer_name);
				
				SharedPreferences settings = getSharedPreferences("my_info", 0);	
				String printer_ip ="";
				// The cached IP is reused only when the current SSID equals the cached printer
				// name and the cached IP is not empty; otherwise the two known addresses are
				// probed.
				if(printer_name.equals(m_socketManager.m_printer_name) && m_socketManager.m_printer_ip.length()!=0)
				{
					printer_ip = m_socketManager.m_printer_ip;
				}
				LogTemp.warning("printer_ip0:"+printer_ip);
				if(printer_ip.length()==0)
				{
					// PRINT_IP_NEW is tried before PRINT_IP, and the first one CheckingConnect
					// accepts becomes the cached IP; if neither is accepted the IP stays empty and
					// sendMsg is still called.
					if(m_socketManager.CheckingConnect(MainActivity.PRINT_IP_NEW))
					{
						m_socketManager.m_printer_name = printer_name;
						m_socketManager.m_printer_ip = MainActivity.PRINT_IP_NEW;
						SharedPreferences.Editor editor = settings.edit();			    	
				    	// The found IP is also saved under "ip_" plus the SSID in the "my_info"
				    	// preferences.
				    	editor.putString("ip_"+printer_name,MainActivity.PRINT_IP_NEW);
				    	editor.commit();
				    	LogTemp.warning("printer_ip1:192.168.10.1");
					}
					else if(m_socketManager.CheckingConnect(MainActivity.PRINT_IP))
					{
						m_socketManager.m_printer_name = printer_name;
						m_socketManager.m_printer_ip = MainActivity.PRINT_IP;
						SharedPreferences.Editor editor = settings.edit();			    	
				    	editor.putString("ip_"+printer_name,MainActivity.PRINT_IP);
				    	editor.commit();
				    	LogTemp.warning("printer_ip2:192.168.10.2");
					}
				}
				else
				{
					m_socketManager.m_printer_name = printer_name;
					m_socketManager.m_printer_ip = printer_ip;
					LogTemp.warning("printer_ip3:"+printer_ip);
				}

				
				// 프린터로 명령을 송신한다.
				m_socketManager.sendMsg(tcpBuf);
				
				// Some commands need a second message on the same connection: 0x20 is followed by
				// sendMsg(null), 0x01 by another status request, 0x30 by the new password, and
				// 0x80 by the firmware file.
				if(this.tcpBuf[0]== (byte)0x20)
				{
					LogTemp.error("0x0020h   이미지 보내야 함!");
					m_socketManager.sendMsg(null);
				}
				
				if(this.tcpBuf[0]== (byte)0x01)
				{
					m_socketManager.sendMsg(CookPrint.get_print_1());
				}
				
				if(this.tcpBuf[0]== (byte)0x30)
				{
					LogTemp.error("비밀번호 변경 데이터 전송!");
					// The password payload is built from m_passwordTemp, which the change dialog
					// set before this task started.
					m_socketManager.sendMsg(CookPrint.get_print_30_2(m_passwordTemp));
				}
				
				if(this.tcpBuf[0]== (byte)0x80)
				{
					LogTemp.error("F/W 업데이트 보내랏~~11111");
					// The whole file is read into one array of its length; if reading fails, the
					// error is printed and the array is sent as it is.
					byte []  byteArray = new byte[(int) m_file.length()];
					try 
					{
					    FileInputStream fileInputStream = new FileInputStream(m_file);
					    fileInputStream.read(byteArray);
					    fileInputStream.close();
					} catch (Exception e) 
					{
					    e.printStackTrace();
					}
					LogTemp.error("F/W 업데이트 보내랏~~222222");
					m_socketManager.sendMsg(byteArray);
				}
			}
			catch(Exception e)
			{
				m_wifiStatus = "SendTask실패->"+e.toString();
				LogTemp.error(e.toString());
				return false;
			}
			
			
			// 프린터의 응답 데이터를 읽는다.
			buffer = new byte[61440];
			try
			{
				in = m_socketManager.getSocket().getInputStream();
				
				// Reads until read returns -1, that is, until the printer closes its side; each
				// chunk is appended.
				while((m_readLangth = in.read(buffer)) != -1) 
				{
					tempCount=m_readLangth;
					// Each chunk grows tempBuffer by copying. For example, chunks of 10 and then 4
					// bytes give a 14-byte tempBuffer; with no data at all, tempBuffer stays null
					// and the reply branches are skipped.
					byte[] received = (tempBuffer == null) ? new byte[0] : tempBuffer;
					tempBuffer = Arrays.copyOf(received, received.length + m_readLangth);
					System.arraycopy(buffer, 0, tempBuffer, received.length, m_readLangth);
					LogTemp.error("$$$$$$$$ 받은 데이터->"+ComFun.byteArrayToHex(tempBuffer));
					runOnUiThread(new Runnable() 
					{
                        @Override
                        public void run() 
                        {
                        }
                    });
				}
			}
			catch(Exception e)
			{
				// A failed read also returns false, so onPostExecute offers the retry dialog even
				// if part of the reply arrived.
				m_wifiStatus = "ReadTask실패->"+e.toString();
				LogTemp.error(e.toString());
				return false;
			}
			finally 
			{
			    // The input stream is closed whether or not reading failed; the socket itself is
			    // closed later in onPostExecute.
			    if (in != null) 
			    {
			        try 
			        {
			            in.close();
			        } catch (IOException e) 
			        {
			        	 LogTemp.error(e.toString());
			        }
			    }
			}
			return true;
		}
		
		/**
		 * Releases the socket and the wait dialog, then either offers a retry or dispatches on the
		 * request and reply bytes; most branches start the next request through sendTaskGo.
		 */
		@Override                                                                             
        protected void onPostExecute(Boolean result)                    
        {
			super.onPostExecute(result);
			// The busy flag is cleared before any follow-up request, so a new SendTask started
			// below begins from a free socket.
			MainActivity.s_IsBusyPrinterSocket = false;
			
			try
			{
				LogTemp.error("SendTask 소켓 연결 끊기");
				// The socket is closed after every command, so each request opens a new
				// connection.
				m_socketManager.closeSocket();
			}
			catch(IOException e)
			{
				LogTemp.error(e.toString());
			}
			
			try
			{
				if(m_progressDialog != null)
				{
					m_progressDialog.cancel();
					m_progressDialog = null;
				}
			}
			catch(Exception e)
			{
				LogTemp.error(e.toString());
			}
			
			// A failed send shows a dialog whose retry button resends m_sendTempArray, the last
			// command given to sendTaskGo.
			if (result == true)
			{
				m_wifiStatus = "SendTask 성공!";
				LogTemp.error(" >>>>>>>  SendTask 성공  <<<<<<<<<");
			}
			else
			{
				LogTemp.error(" >>>>>>>  SendTask 실패   <<<<<<<<<");
				try
				{
					AlertDialog.Builder wifi_error_dialog = new AlertDialog.Builder(m_context);

					wifi_error_dialog.setMessage(m_context.getString(R.string.msg_request_failed)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_re_request), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							if(m_sendTempArray != null)
							{
								sendTaskGo(m_sendTempArray);
							}
						}
					}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
					{
							public void onClick(DialogInterface dialog, int id)
							{
								
							}
					});
					
					AlertDialog alert = wifi_error_dialog.create();
					alert.setCancelable(false);
					alert.show();
				}
			 	catch(Exception e)
			 	{
			 		// If the dialog cannot be shown, for example while the activity is closing,
			 		// the command is resent at once instead.
			 		if(m_sendTempArray != null)
					{
						sendTaskGo(m_sendTempArray);
					}
					LogTemp.error(e.toString());
			   	}
			}
			
			if(result==true)
			{
				// For a status reply during a firmware update, the second hex byte selects how the
				// first byte is read; outside an update the reply gives battery and status.
				if(tempBuffer!=null&&tcpBuf[0]== (byte)0x01)//상태 가져온것.
				{
					if(m_is_FW_Update)
					{
						// ComFun.byteArrayToHex is split on spaces, so temp[0] is the first byte
						// in hex and temp[1] the second.
						String temp[] = ComFun.byteArrayToHex(tempBuffer).split(" ");
						if(temp[1].equals("6e"))
						{
							// The first byte is read as a hex percentage; for example a reply
							// starting "32 6e" gives step 50, moves the bar to 50 and sets
							// m_isfwStatusSend for another poll.
							int step = Integer.parseInt(temp[0],16);
							m_progressFWUpdateDialog.setProgress(step);
							// At 100 the downloaded version is saved as the installed "version"
							// and the screen closes; the update check task is then cancelled in
							// onDestroy.
							if(step==100)
							{
								Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_firmwar_ok_update), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								LogTemp.error("F/W업데이트 완료-> version에 m_download_version 저장");
								MainActivity.s_editor.putString("version", m_download_version);
								MainActivity.s_editor.commit();
								((Activity) m_context).finish();
							}
							else
							{
								//업데이트 진행 중이면 상태를 다시 물어봄
								m_isfwStatusSend = true;
							}
						}
						else
						{
							// Any second byte other than "6e" is also handled as a finished
							// update, with the same version save and close as at 100.
							Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_firmwar_ok_update), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							LogTemp.error("F/W업데이트 완료-> version에 m_download_version 저장");
							MainActivity.s_editor.putString("version", m_download_version);
							MainActivity.s_editor.commit();
							((Activity) m_context).finish();
						}
					}
					else
					{					
						//프린터 배터리 잔량을 가져와서 보여주기~
						byte [] tempArray = {tempBuffer[4],tempBuffer[5],0,0};
						// Bytes 4 and 5 of the reply, followed by two zero bytes, are turned into
						// an int by the ComFun helpers.
						int battery = ComFun.byteArrayToInt(ComFun.CPPFormInt(tempArray));
						LogTemp.error("배터리:"+battery);
						double temp_battery = (double)battery;
						// The value is shown in tenths of a volt, for example 79 becomes "7.9V".
						m_tv_setting_wifi_batter.setText((float)(temp_battery/10.0)+"V");
						
						// Bands: above 80 gives five segments, 79 to 80 four, 77 to 78 three, 75
						// to 76 two, 72 to 74 one plus the low-battery toast, and 71 or below none
						// plus the toast.
						if(battery>80)
						{
							batterySet(5);
						}
						else if( battery<81 && battery>78)
						{
							batterySet(4);
						}
						else if( battery<79 && battery>76)
						{
							batterySet(3);
						}
						else if( battery<77 && battery>74)
						{
							batterySet(2);
						}
						else if( battery<75 && battery>71)
						{
							batterySet(1);
							Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_battery_not), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
				    	else if( battery <= 71)
				    	{
				    		batterySet(0);
				    		Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_battery_not), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
				    	}
						// The status code is the second byte's hex followed by the first byte's
						// hex, for example bytes "00 60" give "6000", and it is shown through
						// CookPrint.getErrorMsg.
						String temp[] = ComFun.byteArrayToHex(tempBuffer).split(" ");
						m_tv_setting_wifi_print_status.setText(CookPrint.getErrorMsg(m_context,temp[1]+temp[0],temp[1],temp[0]));
						// After the user starts an update, this one reply decides whether the
						// upload can start, and the flag is cleared so later status replies go
						// back to the info chain.
						if(m_is_FW_ready_status)
						{
							m_is_FW_ready_status= false;
	
							// The upload is offered only if CookPrint.isFwBattery accepts the
							// battery value and isFW_Info accepts the status code; each refusal
							// has its own dialog.
							if(CookPrint.isFwBattery(m_context, battery))
							{
								if(isFW_Info(m_context,temp[1]+temp[0]))
								{
									AlertDialog.Builder fw_dialog = new AlertDialog.Builder(m_context);
									fw_dialog.setMessage(m_context.getString(R.string.msg_firmwar_update)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											try
											{
												// The file is opened once to record its available
												// byte count in m_bytesAvailable; the 0x80 request
												// itself carries the file length.
												m_fileInputStream = new FileInputStream(m_file);																			
												m_bytesAvailable = m_fileInputStream.available();								
												m_fileInputStream.close();
												// The reply to this request is handled in the branch
												// where tempBuffer[0] equals 0x80, and
												// doInBackground sends the file right after this
												// request.
												sendTaskGo(CookPrint.get_print_80((int)m_file.length()));
											}
											catch(Exception e)
											{
												LogTemp.error(e.toString());
											}
										}
									
									}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
									{
											public void onClick(DialogInterface dialog, int id)
											{
												
											}
									});
									
									AlertDialog alert = fw_dialog.create();
									alert.setCancelable(false);
									alert.show();
								}
								else
								{
									AlertDialog.Builder wifi_error_dialog = new AlertDialog.Builder(m_context);
									wifi_error_dialog.setMessage(m_context.getString(R.string.msg_firmwar_update_not_info)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											
										}
									});
									
									AlertDialog alert = wifi_error_dialog.create();
									alert.setCancelable(false);
									alert.show();
								}
							}
							else
							{
								AlertDialog.Builder wifi_error_dialog = new AlertDialog.Builder(m_context);
								wifi_error_dialog.setMessage(m_context.getString(R.string.msg_firmwar_update_not_battery)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										
									}
								});
								
								AlertDialog alert = wifi_error_dialog.create();
								alert.setCancelable(false);
								alert.show();
							}
							
						}
						else
						{
							// Outside an update, the status reply leads on to the MAC/version
							// request, which in turn leads to the total-count request.
							sendTaskGo(CookPrint.get_print_2());
						}
					}
				}
				else if(tempBuffer!=null&&tcpBuf[0]== (byte)0x02)//맥어드레스 가져온것.
				{
					String temp[] = ComFun.byteArrayToHex(tempBuffer).split(" ");
					// Bytes 13 down to 8 are joined with '-' in reverse order and upper-cased, for
					// example "ab" becomes "AB".
					String s = (temp[13]+"-"+temp[12]+"-"+temp[11]+"-"+temp[10]+"-"+temp[9]+"-"+temp[8]).toUpperCase();
					LogTemp.error("mac->"+s);
					m_tv_setting_wifi_mac.setText(s);
				
					MainActivity.s_editor.putString("mac",s);
					
					// Bytes 5 and 4 are parsed as decimal text from their hex form, for example
					// "01" and "02" give version "1.2".
					int iAp_version1=Integer.parseInt(temp[5]);
					int iAp_version2=Integer.parseInt(temp[4]);
					
					LogTemp.error("버전:어레이-"+temp[5]+"."+temp[4]);
					LogTemp.error("버전:"+iAp_version1+"."+iAp_version2);
					
					m_tvSettingPrintVersion.setText(iAp_version1+"."+iAp_version2);
					
					// The version string is committed together with the MAC put above, and it is
					// the value the firmware check compares with download_version.
					MainActivity.s_editor.putString("version",iAp_version1+"."+iAp_version2);
					MainActivity.s_editor.commit();
					
					//토탈 가져오기~
					sendTaskGo(CookPrint.get_print_4());
				}
				else if(tempBuffer!=null&&tcpBuf[0]== (byte)0x04)//토탈 가져온것.
				{
					// Bytes 8 to 11 form the total count, which is shown and saved as text under
					// "total_count".
					byte [] tempArray = {tempBuffer[8],tempBuffer[9],tempBuffer[10],tempBuffer[11]};
					m_tv_setting_wifi_total.setText(ComFun.byteArrayToInt(ComFun.CPPFormInt(tempArray))+"");
					MainActivity.s_editor.putString("total_count", ComFun.byteArrayToInt(ComFun.CPPFormInt(tempArray))+"");
					MainActivity.s_editor.commit();
					
				}
				else if(tempBuffer!=null&&tcpBuf[0]== (byte)0x33)//자동 전원 종료시간 가져온것.
				{
					// Other tasks are cancelled before the dialog opens, so no reconnection or
					// queued reply can cover it.
					if(m_sendTask!=null)
					{
						m_sendTask.cancel(true);
						m_sendTask = null;
					}
					if(m_checkWifiTask!=null)
					{
						m_checkWifiTask.cancel(true);
						m_checkWifiTask = null;
					}
					// Bytes 0 to 3 of the reply give the current power-off value, which prefills
					// the input.
					byte [] tempArray = {tempBuffer[0],tempBuffer[1],tempBuffer[2],tempBuffer[3]};
			    	LogTemp.error("현재 전원 자동 종료 시간: "+ComFun.byteArrayToInt(ComFun.CPPFormInt(tempArray)));
			    	m_dialog = createPowerDialogChange(ComFun.byteArrayToInt(ComFun.CPPFormInt(tempArray)));
			    	m_dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			    	m_dialog.setView(m_power_change_layout);
			    	m_dialog.setCancelable(false);
			    	m_dialog.setOnShowListener(new DialogInterface.OnShowListener()
					{
						@Override
						public void onShow(DialogInterface dialogInterface)
						{
							m_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									
									// The value must be one or two digits from 5 to 30; an empty
									// field fails at the equals check before parseInt runs, so no
									// exception is thrown.
									if(m_inputPower1.getText().toString().equals("") || m_inputPower1.getText().toString().length() > 2 || !(Integer.parseInt(m_inputPower1.getText().toString())>=5) || !(Integer.parseInt(m_inputPower1.getText().toString())<=30))
									{
										Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_auto_power_up_down), Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
									else
									{
										MainActivity.s_imm.hideSoftInputFromWindow(m_inputPower1.getWindowToken(), 0);
										LogTemp.error("변경을 위해 전원 시간: "+m_inputPower1.getText().toString());
										// The reply to this request is handled in the 0x32 branch
										// further down, which only shows a toast.
										sendTaskGo(CookPrint.get_print_32(Integer.parseInt(m_inputPower1.getText().toString())));
										m_dialog.dismiss();
									}
							}
						});
					}
				});
			    m_dialog.show();
				}
				else if(tempBuffer!=null && tempBuffer[0]== (byte)0x80)//펌웨어 보내기 결과
				{
					// The poll handshake is reset; bytes 2 and 3 carry the printer's result, and 0
					// means the file was accepted.
					m_isfwStatusSend = false;
					byte [] tempArray = {tempBuffer[2],tempBuffer[3],0,0};
					int firm_result = ComFun.byteArrayToInt(ComFun.CPPFormInt(tempArray));
					// Only an accepted file switches status replies to progress mode and starts
					// the polling task.
					if(firm_result==0)
					{
						//펌웨어 전송 후 업데이트 상태를 주기적으로 물어봄
						m_is_FW_Update = true;
						LogTemp.error("펌웨어 전송 성공->"+firm_result);
						if(m_FWUpdateCheckTask!=null)
						{
							m_FWUpdateCheckTask.cancel(true);
							m_FWUpdateCheckTask = null;
						}
						// The polling task's constructor opens the progress dialog and sends the
						// first status request, so it must be built on the UI thread, as it is
						// here.
						m_FWUpdateCheckTask = new FWUpdateCheckTask();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
						{
							 m_FWUpdateCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
						} 
						else 
						{
							 m_FWUpdateCheckTask.execute();
						}
					}
					else
					{
						LogTemp.error("펌웨어 전송 실패->"+firm_result);
						AlertDialog.Builder fw_fail_dialog = new AlertDialog.Builder(m_context);
						// Retrying sends the 0x80 request again, and doInBackground follows it
						// with the whole file again.
						fw_fail_dialog.setMessage(m_context.getString(R.string.msg_firmwar_fail_update_re)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_re_request), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								try
								{
									sendTaskGo(CookPrint.get_print_80((int)m_file.length()));
							   	}
							 	catch(Exception e)
							 	{
									LogTemp.error(e.toString());
							   	}
							
							}
						
						}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
						{
								public void onClick(DialogInterface dialog, int id)
								{
									
								}
						});
						
						AlertDialog alert = fw_fail_dialog.create();
						alert.setCancelable(false);
						alert.show();
					}

				}
				else if(tempBuffer!=null && tempBuffer[0]== (byte)0x30)//비밀번호 변경 결과
				{
					// Bytes 2 and 3 carry the result of the password change, and 0 means the
					// printer accepted it.
					byte [] tempArray = {tempBuffer[2],tempBuffer[3],0,0};
					int firm_result = ComFun.byteArrayToInt(ComFun.CPPFormInt(tempArray));
					LogTemp.error("비밀번호 변경 ->"+firm_result);
					if(firm_result==0)
					{
						SharedPreferences pref = getSharedPreferences("my_info", 0);
						SharedPreferences.Editor editor = pref.edit();
						// The new password becomes both the general "print_password" and the key
						// for the current SSID, so the next join of this printer uses it.
						editor.putString("print_password", m_passwordTemp);			
						//...add the same to specific SSID
						WifiInfo wifiInfo = MainActivity.s_wfMgr.getConnectionInfo();
						if(wifiInfo!=null && wifiInfo.getSSID() !=null)
						{
							String ssid = wifiInfo.getSSID();
							// getSSID's form, including any quotes, is used as the key, which
							// matches the quoted-SSID key that the connect code reads.
							editor.putString(ssid+"_password", m_passwordTemp);
						}
						editor.commit();
						
						Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_change_password_ok), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						((Activity) m_context).finish();
					}
					else
					{
						// The flag is cleared while the dialog is open and set again only if the
						// user retries, before the request is resent.
						m_isPasswordChange =false;
						AlertDialog.Builder wifi_error_dialog = new AlertDialog.Builder(m_context);
						wifi_error_dialog.setMessage(m_context.getString(R.string.msg_change_password_fail_re)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_re_request), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								try
								{
									m_isPasswordChange =true;
									sendTaskGo(CookPrint.get_print_30());
							   	}
							 	catch(Exception e)
							 	{
									LogTemp.error(e.toString());
							   	}
							}
						
						}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								
							}
						});	
						
						AlertDialog alert = wifi_error_dialog.create();
						alert.setCancelable(false);
						alert.show();
					}
				}
				
				// This second dispatch tests the request byte, so it runs in addition to any
				// branch above; 0x20 confirms a photo send and 0x32 a power-off change.
				if(tcpBuf[0]== (byte)0x20)//이미지 보낸것.
				{
					String wifi_error = m_context.getString(R.string.msg_photo_send_complete);
					AlertDialog.Builder wifi_error_dialog = new AlertDialog.Builder(m_context);
					wifi_error_dialog.setMessage(wifi_error).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// Three other screens are told to close through the "cancel" broadcast
							// before this one finishes.
							ComFun.sendBC(m_context,"com.ixbenix.photoprinter.attach.Photochoice", "cancel");
							ComFun.sendBC(m_context,"com.ixbenix.photoprinter.attach.Photoalbumlist", "cancel");
							ComFun.sendBC(m_context,"com.ixbenix.photoprinter.PhotoEdit.EditMain", "cancel");
							
							((Activity) m_context).finish();
						}
					});
				 	
					AlertDialog alert = wifi_error_dialog.create();
					alert.setCancelable(false);
					alert.show();
					
				}
				else if(tcpBuf[0]== (byte)0x32)//자동 전원 종료 시간 변경 결과
				{
					// Only a toast is shown; the printer's reply bytes are not checked in this
					// branch.
					Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_change_auto_power_ok), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			
		}
    }
    
    /**
     * Waits up to 10 seconds for the phone to join a printer network after a connect, then either
     * resends the pending command or opens the manual-connect or password dialog.
     */
    public class CheckWifiTask extends AsyncTask<Boolean, Boolean, Boolean>
    {
    	
		int timeSet;
    	long timeSave;
    	
    	String logWifi = "";
    	public CheckWifiTask()
    	{
    		LogTemp.error("m_checkWifiTask 11111111");
    		// A pending send is cancelled because it would use the network that is being replaced.
    		if(m_sendTask!=null)
	    	{
	    		m_sendTask.cancel(true);
	    		m_sendTask=null;
	    	}
    		
    		logWifi ="";
	    	if(m_progressDialog != null)
			{
				m_progressDialog.cancel();
				m_progressDialog = null;
			}
			m_progressDialog = new ProgressDialog(m_context);
			m_progressDialog.setMessage(m_context.getString(R.string.msg_wait));
			m_progressDialog.setCancelable(false);
			m_progressDialog.show();
			// timeSet is the 10000 ms limit that checkToTime checks against the time saved at
			// construction.
			timeSet = 10000;
			timeSave =System.currentTimeMillis();
    	}
    	
		/**
		 * Polls the connection state in a loop with no sleep between checks; state changes are
		 * logged only when the state text differs from the last one.
		 */
		protected Boolean doInBackground(Boolean... args)
		{
			LogTemp.error("m_checkWifiTask 2222222");
			while (true)
			{
				try
				{
					// The cancel check comes first in every pass, so cancel(true) ends the loop
					// even if the interrupt is swallowed below.
					if(isCancelled())
					{
						return false;
					}
					
					WifiInfo wifiInfo = m_wfMgr.getConnectionInfo(); 
					NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
		
					String temp= state.toString();
					if(!logWifi.equals(temp))
					{
						logWifi = temp;
						LogTemp.error("와이파이 상태->"+logWifi);
					}
					
					// This is the opposite of the connected test used in sendTaskGo; while it
					// holds, the loop keeps polling until the time runs out or an authentication
					// error arrives.
					if(wifiInfo.getSSID().contains(MainActivity.PRINT_NAME)==false || wifiInfo.getIpAddress()==0 || ((state != NetworkInfo.DetailedState.CONNECTED) && (state != NetworkInfo.DetailedState.OBTAINING_IPADDR)))
					{
						//와이파이 접속 아직안됨~
						if(!MainActivity.s_isAuthenticating)
						{
							//인증오류로 아직 접속 안됨
							return false; 
						}
						// After 10 seconds without a connection the task reports failure while
						// s_isAuthenticating is still true, which onPostExecute reads as a
						// timeout, not a wrong password.
						if(ComFun.checkToTime(timeSave,timeSet) == true)
						{
							//10초동안 안되었습니다.
							return false;  
						}
					}
					else
					{
						//와이파이 접속 됨
						Thread.sleep(3000);
						// The 3 second pause gives the link time to settle before onPostExecute
						// resends the command.
						return true;
					}
				}
				catch(Exception e)
				{
					// Exceptions, including an interrupt from cancel(true), are only logged; the
					// loop goes on and the cancel check at the top ends it.
					LogTemp.error(e.toString());
				}
			}
		}
	 
		/**
		 * Stops watching the supplicant, then resends on success, or on failure shows the
		 * manual-connect guide after a timeout or the password prompt after an authentication
		 * error.
		 */
		protected void onPostExecute(Boolean succeeded)
		{
			super.onPostExecute(succeeded);
			try
			{
				// wifiReceiver2 is registered only by the connect code, so unregistering may throw
				// here, and that exception is only logged.
				unregisterReceiver(wifiReceiver2);
			}
			catch(Exception e)
			{
				LogTemp.error(e.toString());
			}
			 
			WifiInfo wi = m_wfMgr.getConnectionInfo();
			NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wi.getSupplicantState());
			LogTemp.error("와이파이 접속 상태 성공? 실패?->"+succeeded);
			LogTemp.error("와이파이 접속 상태->"+state.toString());
			
			if(succeeded)
			{
				// The command that needed the connection is sent again now that the printer
				// network is up.
				if(m_sendTempArray != null)
				{
					sendTaskGo(m_sendTempArray);
				}
				
			}
			else
			{
				//접속 실패 시 수동 접속 안내
				if(MainActivity.s_isAuthenticating)
				{
					// s_isAuthenticating still true means the join timed out rather than failed
					// authentication, so the user gets manual steps with the expected password.
					if(m_alert != null)
					{
						m_alert.dismiss();
						m_alert.cancel();
						m_alert=null;
					}
					m_layout = null;
					m_layout = m_inflater.inflate(R.layout.wifi_dialog_manual,(ViewGroup) findViewById(R.id.fl_wifi_dialog_manual));
					m_tvWifiDialogPowerCheck = (TextView)m_layout.findViewById(R.id.tv_wifi_dialog_power_check_manual);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.LEFT | Gravity.CENTER_VERTICAL);
					// The guide text is given half the display width as its height, the same size
					// used for the scan list.
					params.height = m_display.getWidth()/2;
					params.setMargins(10, 10, 10, 10);
					m_tvWifiDialogPowerCheck.setLayoutParams(params);
					m_tvWifiDialogPowerCheck.setGravity(Gravity.CENTER);
					
					SharedPreferences pref3 = getSharedPreferences("my_info", 0);
					String password3 = "";
					if(wi!=null && wi.getSSID() !=null)
					{
						// The password is looked up with the same order of keys as the connect
						// code: this SSID, then "print_password", then the default.
						password3 = pref3.getString(wi.getSSID()+"_password", "");
					}
					
					if(password3.length() ==0) 
					{
						password3 = pref3.getString("print_password", MainActivity.PRINT_DEFAULT_PASSWORD);
					}
					
					// The layout's text holds the @@PW@@ token, which is replaced with the
					// password the user should type by hand.
					String temp_string = m_tvWifiDialogPowerCheck.getText().toString().replace("@@PW@@", password3);
					m_tvWifiDialogPowerCheck.setText(temp_string);
					
					Button btn_wifi_ok_btn = (Button)m_layout.findViewById(R.id.btn_wifi_ok_manual);
					btn_wifi_ok_btn.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if(m_alert != null)
							{
								m_alert.dismiss();
								m_alert.cancel();
								m_alert=null;
							}
							((Activity) m_context).finish();
						}
					});
					
					AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
					m_alert = builder.create();
					m_alert.setCancelable(false);
					m_alert.setView(m_layout);
					m_alert.show();
					
					
				}
				else
				{
					// An authentication error means the stored password was rejected, so the user
					// is asked for the printer's current password.
					m_dialog = createSerialDialog();
					m_dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
					m_dialog.setView(m_input1);
					m_dialog.setCancelable(false);
					m_dialog.setOnShowListener(new DialogInterface.OnShowListener()
					{
						@Override
						public void onShow(DialogInterface dialogInterface)
						{
							m_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									
									// This prompt accepts 8 to 63 characters, which is wider than
									// the 8 to 60 of the change dialog.
									if(m_input1.getText().toString().length() >7 && m_input1.getText().toString().length() <64)
									{
										MainActivity.s_imm.hideSoftInputFromWindow(m_input1.getWindowToken(), 0);
										String pwd = m_input1.getText().toString();
										LogTemp.error("입력된 비밀번호 길이: "+pwd.length());
										
										SharedPreferences pref4 = getSharedPreferences("my_info", 0);									
										SharedPreferences.Editor editor = pref4.edit();
										// The entered password replaces both stored keys, so the
										// status request below rejoins with it through the scan
										// list.
										editor.putString("print_password", pwd);			
										//...add the same to specific SSID
										WifiInfo wifiInfo = MainActivity.s_wfMgr.getConnectionInfo();
										if(wifiInfo!=null && wifiInfo.getSSID() !=null)
										{
											String ssid = wifiInfo.getSSID();
											editor.putString(ssid+"_password", pwd);
										}
										editor.commit();
										// A status request starts the flow again, and sendTaskGo
										// opens the scan list if the phone is still not on the
										// printer network.
										sendTaskGo(CookPrint.get_print_1());
										m_dialog.dismiss();
									}
									else
									{
										Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_wifi_password), Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								}
							});
						}
					});
					m_dialog.show();
				}
				
				//비밀번호 변경중이었으면 잠깐 안내문 나오게해준다.
				if(m_isPasswordChange)
				{
					// Shown only on failure, and the flag is cleared so the toast appears once.
					m_isPasswordChange = false;
					Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_change_password_fail), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			// The wait dialog opened in the constructor is closed on both outcomes.
			if(m_progressDialog != null)
			{
				m_progressDialog.cancel();
				m_progressDialog = null;
			}
		}
		
    }
    
	  /**
	   * Keeps firmware status polling alive during an update: each time a status reply sets
	   * m_isfwStatusSend it sends the next status request, and it gives up after a stretch with no
	   * reply.
	   */
	  class FWUpdateCheckTask extends AsyncTask<String, String, Boolean>
	    {
	    	byte[] tcpBuf;
			int image_width;
			int image_height;
			byte[] buffer;
			byte[] tempRGB;
			int timeOut;
			
			public FWUpdateCheckTask()
			{
			   	// A horizontal 0 to 100 bar replaces any older one; the status-reply branch moves
			   	// it and closes the screen at 100.
			   	if(m_progressFWUpdateDialog != null)
				{
			   		m_progressFWUpdateDialog.cancel();
			   		m_progressFWUpdateDialog = null;
				}
				m_progressFWUpdateDialog = new ProgressDialog(m_context);
				m_progressFWUpdateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_progressFWUpdateDialog.setMessage(m_context.getString(R.string.msg_firmwar_update_ing));
				m_progressFWUpdateDialog.setMax(100);
				m_progressFWUpdateDialog.setCancelable(false);
				m_progressFWUpdateDialog.setTitle(m_context.getString(R.string.msg_firmwar_update_ing_title));
				m_progressFWUpdateDialog.show();
				timeOut=0;
				LogTemp.error("//////////// firmwarCheckTask //////////////");
				LogTemp.error("F/W업데이트 중 1초마다 상태를 물어 보기~ 처음 물어보기~~~~~!");
				// The first poll is sent from the constructor; later polls wait for the flag set
				// by the status replies.
				sendTaskGo(CookPrint.get_print_1());
			}
			
			@Override
			protected Boolean doInBackground(String ... arg0) 
			{
				// Wakes every 1.5 seconds; the flag is read and cleared on this thread while
				// status replies set it on the UI thread.
				while(!isCancelled())
				{
					try
					{
						Thread.sleep(1500);
					}
					catch (InterruptedException e)
					{
						LogTemp.error(e.toString());
					}
					// Each reply with progress below 100 resets the timeout, so the task runs for
					// as long as the printer keeps answering.
					if(m_isfwStatusSend)
					{
						m_isfwStatusSend = false;
						timeOut=0;
						LogTemp.error("F/W업데이트 중 1초마다 상태를 물어 보기~");
						publishProgress("");
					}
					// The check comes before the increment, so 21 wakes of 1.5 seconds, about 31.5
					// seconds, pass without a new flag before the task gives up.
					if(timeOut==20)
					{
						return false;
					}
					timeOut++;
				}
				return false;
			}

			// the status request and its dialog are made on the UI thread, and not after a cancel
			@Override
			protected void onProgressUpdate(String... values)
			{
				sendTaskGo(CookPrint.get_print_1());
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				// Closing the progress dialog here also closes it after a timeout, and a timeout
				// is only logged.
				if(m_progressFWUpdateDialog != null)
				{
					m_progressFWUpdateDialog.cancel();
					m_progressFWUpdateDialog = null;
				}
				
				if(!result)
				{
					LogTemp.error("펌웨어 업데이트가 100퍼센트가 아닌데 타임 아웃");
				}
			}
	    }
	    
	
	/**
	 * A scan entry's SSID and capabilities text; the capabilities decide the security setup when
	 * joining.
	 */
	private class WifiData
	{
		String SSID;
		String capabilities;
	}
	
	/**
	 * Shows the printer networks in the scan dialog and joins the one the user taps.
	 */
	private class WifiAdapter extends ArrayAdapter<Object> implements OnClickListener
	{
		
		private ArrayList<WifiData> item;
	    private int resource;

		public WifiAdapter (Context context, int _resource, ArrayList<WifiData> _item) 
	    {
	        super(context, _resource);
	        this.item = _item;
	        this.resource = _resource;
	    }
		
		@Override
	    public int getCount()
		{
	        // The count comes from the activity's m_wifiArray; wifiReceiver passes that same list
	        // in as item when it builds the adapter.
	        return MainSettingWifiBC.this.m_wifiArray.size();
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Uses the holder pattern: a new row gets its holder and click listener once, and a
			// reused row gets its holder back from its tag.
			CellHolder holder = null;
			
			if ( convertView == null )
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(resource, parent, false);
				
				holder = new CellHolder();				
				holder.llWifiCellLine = (LinearLayout) convertView.findViewById(R.id.ll_wifi_cell_line);
				holder.llWifiCellLine.setOnClickListener(this);
				holder.tvWifiName = (TextView) convertView.findViewById(R.id.tv_wifi_cell);
			}
			else 
			{
			    holder = (CellHolder) convertView.getTag();
			}
			
			if(this.item != null)
			{
				holder.tvWifiName.setText(this.item.get(position).SSID);
				// The row's line view carries its WifiData, which onClick reads back to know which
				// network was tapped.
				holder.llWifiCellLine.setTag(this.item.get(position));				
			}
			
			// The tag is set on every call, so a newly inflated row has its holder the next time
			// it is reused.
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		public void onClick(View v)
		{
			// Debounced with the same shared m_clickTime as the activity's onClick; a row without
			// a WifiData tag is ignored.
			if(ComFun.checkToTime(m_clickTime,500) == true)
			{
				m_clickTime = System.currentTimeMillis();
				m_wd = (WifiData)v.getTag();
				
				if(m_wd == null)
				{
					return;
				}
				if(v.getId() == R.id.ll_wifi_cell_line)
				{
					if(m_alert != null)
					{
						m_alert.dismiss();
						m_alert.cancel();
						
						// The phone's network state is saved once, before the first switch to a
						// printer network, and the flag stops it from being saved again.
						if(!MainActivity.m_IsNeedRestoreNetworkConfig) 
						{
							ComFun.SaveNetworkInfo(m_wfMgr);
							MainActivity.m_IsNeedRestoreNetworkConfig = true;
						}
						
						//사용자가 선택한 SSID Wifi 설정 정보 만들기
						WifiConfiguration wfc = new WifiConfiguration();
						wfc.SSID = "\"".concat(m_wd.SSID).concat("\"");
						wfc.priority = 999999;
						
						//등록된 패스워드가 있는지를 알아본다.
						SharedPreferences pref1 = getSharedPreferences("my_info", 0);
						
						// The password comes from the quoted-SSID key, then "print_password", then
						// the default password, as in Wifi_AutoConnect.
						String password1 = pref1.getString(wfc.SSID+"_password", "");
						if(password1.length() ==0)
						{
							password1 = pref1.getString("print_password", MainActivity.PRINT_DEFAULT_PASSWORD);
						}

						// The security setup by capabilities text is the same as in
						// Wifi_AutoConnect: WEP, then anything containing "WPA", then open.
						if(m_wd.capabilities.contains("WEP"))
						{
							wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
							wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
							wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
							wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
							wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
							wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
							wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
							wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
							wfc.wepKeys[0] = "\"".concat(password1).concat("\"");
							wfc.wepTxKeyIndex = 0;
						}
						else if(m_wd.capabilities.contains("WPA"))
						{
							// For WPA
							wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
							wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
							wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
							wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
							wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
							wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
							wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
							wfc.preSharedKey = "\"".concat(password1).concat("\"");
						}
						else 
						{
							wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
							wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
							wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
							wfc.allowedAuthAlgorithms.clear();
							wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); // For WPA2
							wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
							wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
							wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
							wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP); // For WPA2
						}
						
						//이미 추가되었는지를 알아본다.
						int nNetworkId = -1;
						List<WifiConfiguration> list = MainActivity.s_wfMgr.getConfiguredNetworks();
						if(list != null)
						{
							for(int i=0; i<list.size(); i++)
							{
								WifiConfiguration conf = list.get(i);
								
								// A saved network matches when its SSID contains or equals the
								// plain SSID; only if none matches is a new network added and
								// saved.
								if(conf.SSID.contains(m_wd.SSID) || conf.SSID.equals(m_wd.SSID))
								{
									nNetworkId = conf.networkId;
									break;
								}
							}
						}
						
						//wifi 추가되지 않았으면 추가하고 save를 한다.
						if(nNetworkId == -1)
						{
							nNetworkId = m_wfMgr.addNetwork(wfc);
							m_wfMgr.saveConfiguration();
						}
						if(nNetworkId != -1)
						{
							m_wfMgr.disconnect();
							m_wfMgr.enableNetwork(nNetworkId, true);
							m_wfMgr.reconnect();
						}
						
						try
						{
							unregisterReceiver(wifiReceiver);
						}
						catch(Exception e)
						{
							LogTemp.error(e.toString());
						}
						
						//착신확인
						//인증을 할 필요가 있음.
						MainActivity.s_isAuthenticating = true;
						// From here the steps match Wifi_AutoConnect: listen for supplicant
						// errors, reset the flag, and start a single CheckWifiTask.
						IntentFilter filters = new IntentFilter();
						filters.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
						registerReceiver(wifiReceiver2, filters);
						
						if(m_checkWifiTask!=null)
						{
							m_checkWifiTask.cancel(true);
							m_checkWifiTask = null;
						}
						m_checkWifiTask = new CheckWifiTask();
						m_checkWifiTask.execute();
					}
				}
			}
		}
	    
	}
	
	 /**
	  * Holds the views of one list row; it is static, so it keeps no reference to the activity.
	  */
	 static class CellHolder
	{
	  		TextView tvWifiName;
	  		LinearLayout llWifiCellLine;
	}
	 
	/**
	 * Builds the password prompt shown after an authentication error; it replaces m_input1 with a
	 * new field, and the caller attaches the button check on show.
	 */
	private AlertDialog createSerialDialog()
	{
		m_input1 = new EditText(m_context);
		// Each inserted piece of text must be all lower-case letters and digits, or the whole
		// piece is dropped with a toast: typing "A" is refused, pasting "ab1" is kept, pasting
		// "ab!" drops all three characters.
		InputFilter filter = new InputFilter()
		{
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				Pattern ps = Pattern.compile("^[a-z0-9]*$");
		        if (!ps.matcher(source).matches())
		        {
		        	Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_en_and_number_small), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
		            return "";
		        }
				return null;
			}
		};
		m_input1.setFilters(new InputFilter[]{filter});
		m_input1.setGravity(Gravity.CENTER);
		 
		// The empty positive listener is replaced in onShow; it is set here only so the button
		// exists.
		return new AlertDialog.Builder(this).setMessage(m_context.getString(R.string.msg_wifi_password_connect_fail)).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		}).setNeutralButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Cancelling this prompt closes the whole screen, because there is no usable
				// connection without the password.
				MainActivity.s_imm.hideSoftInputFromWindow(m_input1.getWindowToken(), 0);
				((Activity) m_context).finish();
			}
		}).create();
	}
	
	/**
	 * Builds the two-field password-change form; both fields share one filter that allows only
	 * lower-case letters and digits.
	 */
	private AlertDialog createSerialDialogChange()
	{
		LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_wifi_change_layout = vi.inflate(R.layout.wifi_password_change, (ViewGroup) findViewById(R.id.layout_root));
		m_input1 = (EditText)m_wifi_change_layout.findViewById(R.id.et_wifi_input1);
		m_input2 = (EditText)m_wifi_change_layout.findViewById(R.id.et_wifi_input2);
		InputFilter filter = new InputFilter()
		{
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				Pattern ps = Pattern.compile("^[a-z0-9]*$");
		        if (!ps.matcher(source).matches())
		        {
		        	Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_en_and_number_small), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
		            return "";
		        }
				return null;
			}
		};
		m_input1.setFilters(new InputFilter[]{filter});
		m_input1.setGravity(Gravity.CENTER);

		m_input2.setFilters(new InputFilter[]{filter});
		m_input2.setGravity(Gravity.CENTER);
		 
		return new AlertDialog.Builder(this).setMessage(m_context.getString(R.string.msg_change_password_please)).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		}).setNeutralButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
		{
			// Cancel only hides the keyboard and lets the builder close the dialog; the screen
			// stays open.
			public void onClick(DialogInterface dialog, int id)
			{
				MainActivity.s_imm.hideSoftInputFromWindow(m_input1.getWindowToken(), 0);
			}
		}).create();
	}
	
	/**
	 * Builds the auto power-off dialog with a digits-only field prefilled with the printer's
	 * current value.
	 */
	private AlertDialog createPowerDialogChange(int time)
	{
		LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_power_change_layout = vi.inflate(R.layout.power_change_pop, (ViewGroup) findViewById(R.id.layout_root_power));
		m_inputPower1 = (EditText)m_power_change_layout.findViewById(R.id.et_power_input1);
		
		InputFilter filter = new InputFilter()
		{
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				Pattern ps = Pattern.compile("^[0-9]*$");
		        if (!ps.matcher(source).matches())
		        {
		        	Toast toast= Toast.makeText(m_context, m_context.getString(R.string.msg_number_small), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
		            return "";
		        }
				return null;
			}
		};
		m_inputPower1.setFilters(new InputFilter[]{filter});
		m_inputPower1.setGravity(Gravity.CENTER);
		// The current value is set after the filter is installed; the filter passes a non-negative
		// number, since it has only digits.
		m_inputPower1.setText(""+time);
		
		return new AlertDialog.Builder(this).setMessage(m_context.getString(R.string.msg_auto_power_menual)).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		}).setNeutralButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				MainActivity.s_imm.hideSoftInputFromWindow(m_inputPower1.getWindowToken(), 0);
			}
		}).create();
	}
	
	/**
	 * Returns false for the seven listed fault codes and true for any other code, including 0000
	 * and codes not listed.
	 */
	private boolean isFW_Info(Context context ,String msg_status)
	{
		/*0000 정상 처리 중입니다. 
		6000 잉크 카트리지 연결에 실패했습니다. (관리자에게 문의바랍니다.) 
		6810  잉크 카트리지 부재 
		6830 잉크 폐액 부족 ( 잉크 흡수지 잔량 없음 ) 
		6E00 프린터 부팅 실패 ( 관리자에게 문의 바랍니다.) 
		6F00 프린터 내부 에러 ( 관리자에게 문의 바랍니다.) 
		7800 유지보수 필요 ( 관리자에게 문의 바랍니다.) 
		7FFF 미정의 오류 */
		
		msg_status = msg_status.toUpperCase();	// the status arrives as lower-case hex
		LogTemp.error("isError 인포 코드-> "+ msg_status);
		if(msg_status.equals("6000")) 
		{
			//6000 잉크 카트리지 연결에 실패했습니다.
			return false;
		}
		else if( msg_status.equals("6810")) 
		{
			//잉크 카트리지 부재입니다.
			return false;
		}
		else if( msg_status.equals("6830")) 
		{
			//에러처리 폐액부족입니다.
			return false;
		}
		else if( msg_status.equals("6E00")) 
		{
			//프린터 부팅실패 입니다.
			return false;
		}
		else if( msg_status.equals("6F00")) 
		{
			//프린터 내부 에러 ( 관리자에게 문의 바랍니다.입니다.
			return false;
		}
		else if( msg_status.equals("7800")) 
		{
			//유지보수 필요입니다. 
			return false;
		}
		else if( msg_status.equals("7FFF")) 
		{
			//미정의 에러입니다.
			return false;
		}
		// Any code not matched above, whatever its value, lets the firmware upload be offered.
		return true;
	}
	
	/**
	 * Shows a dialog and returns false for 6000 or 7800, and returns true for every other code;
	 * matching is exact, so the code must already be upper-case.
	 */
	private boolean isInfo(Context context ,String msg_status)
	{
		/*0000 정상 처리 중입니다. 
		6000 잉크 카트리지 연결에 실패했습니다. (관리자에게 문의바랍니다.) 
		6810  잉크 카트리지 부재 
		6830 잉크 폐액 부족 ( 잉크 흡수지 잔량 없음 ) 
		6E00 프린터 부팅 실패 ( 관리자에게 문의 바랍니다.) 
		6F00 프린터 내부 에러 ( 관리자에게 문의 바랍니다.) 
		7800 유지보수 필요 ( 관리자에게 문의 바랍니다.) 
		7FFF 미정의 오류 */
		
		LogTemp.error("isError 인포 코드-> "+ msg_status);
		if(msg_status.equals("6000")) 
		{
			//6000 잉크 카트리지 연결에 실패했습니다.
			AlertDialog.Builder ink_dialog = new AlertDialog.Builder(context);
			ink_dialog.setMessage(context.getString(R.string.msg_status_info_6000)).setCancelable(false).setPositiveButton(context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
				
				}
			});
			
			AlertDialog alert = ink_dialog.create();
			alert.setCancelable(false);
			alert.show();
			return false;
		}
		else if( msg_status.equals("7800")) 
		{
			//유지보수 필요입니다. 
			AlertDialog.Builder ink_dialog = new AlertDialog.Builder(context);
			ink_dialog.setMessage(context.getString(R.string.msg_status_info_7800)).setCancelable(false).setPositiveButton(context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
				
				}
			});
			
			AlertDialog alert = ink_dialog.create();
			alert.setCancelable(false);
			alert.show();
			return false;
		}
		return true;
	
	}
	
    /**
     * Closes this screen when a broadcast for this screen's action carries result "cancel";
     * broadcasts without a result are ignored.
     */
    private BroadcastReceiver m_mainWifiSetting = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strReceiver = intent.getStringExtra("result");
			if (strReceiver == null)
			{
				return;
			}
			if (strReceiver.equals("cancel"))
			{
				((Activity) m_context).finish();
			}
		}
	};
    
    /**
     * Tracks supplicant errors while CheckWifiTask waits: an authentication error clears
     * s_isAuthenticating, and any other supplicant change sets it again.
     */
    private BroadcastReceiver wifiReceiver2 = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	if(intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
            {
        		int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
        		// A missing error extra reads as -1, which is not ERROR_AUTHENTICATING, so such an
        		// update sets the flag back to true.
        		if (supl_error == WifiManager.ERROR_AUTHENTICATING)
        		{
        			MainActivity.s_isAuthenticating = false;
        			LogTemp.error("ERROR_AUTHENTICATING 인증 오류~~~~~~!!!!!!!");
        		}
        		else
        		{
        			MainActivity.s_isAuthenticating = true;
        		}
            }
        }
    };
    
    /**
     * Fills the scan dialog when results arrive, after first forgetting all saved printer
     * networks.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
			{
				LogTemp.error("wifi 브로드 캐스팅");
				
				//저장된 프린터 네트워크 설정을 삭제한다.
				List<WifiConfiguration> list = m_wfMgr.getConfiguredNetworks();
				if(list != null)
				{
					for(int i=0; i<list.size(); i++)
					{
						WifiConfiguration conf = list.get(i);
						// Saved networks whose SSID contains PRINT_NAME are removed, so the next
						// join builds a new configuration with the currently stored password.
						if(conf.SSID.contains(MainActivity.PRINT_NAME))
						{
							m_wfMgr.removeNetwork(conf.networkId);
						}
					}
				}
				
				List<ScanResult> wifiScanResultList = m_wfMgr.getScanResults();
				m_wifiArray = new ArrayList<WifiData>();
				
				if(wifiScanResultList != null)
				{
					for(int i=0; i<wifiScanResultList.size(); i++)
					{
						ScanResult scanRet = wifiScanResultList.get(i);
						WifiData data = new WifiData();
						data.SSID = scanRet.SSID;
						data.capabilities = scanRet.capabilities;
						// Only entries whose SSID contains PRINT_NAME are listed; other networks
						// are skipped.
						if(scanRet.SSID.contains(MainActivity.PRINT_NAME))
						{
							m_wifiArray.add(data);
						}
						
					}
				}
				m_wifiAdapter = new WifiAdapter(m_context, R.layout.wifi_list_cell, m_wifiArray);
				m_listViewWifi.setAdapter(m_wifiAdapter);
				
				m_listViewWifi.setVisibility(View.VISIBLE);
				m_wifiPro.setVisibility(View.GONE);
				
				// An empty result shows the power-check hint in place of the list; OK then scans
				// again.
				if(m_wifiArray.size() == 0)
				{
					m_tvWifiDialogPowerCheck.setVisibility(View.VISIBLE);
				}
				else
				{
					m_tvWifiDialogPowerCheck.setVisibility(View.GONE);
				}
			}
		}
	};
	
	 /**
	  * Both Wi-Fi receivers are dropped when the screen leaves the foreground; unregistering one
	  * that is not registered throws IllegalArgumentException, which is caught and logged.
	  */
	 @Override
	 protected void onPause()
	{
		 try 
		 {
			 LogTemp.error("onPause wifiReceiver 브로드캐스팅 종료111111");
			 unregisterReceiver(wifiReceiver);
			 LogTemp.error("onPause wifiReceiver 브로드캐스팅 종료2222222");
		 } 
		 catch(Exception e) 
		 {
			 LogTemp.error(e.toString());
		 }
		 try 
		 {
			 LogTemp.error("onPause wifiReceiver2 브로드캐스팅 종료111111");
			 unregisterReceiver(wifiReceiver2);
			 LogTemp.error("onPause wifiReceiver2 브로드캐스팅 종료2222222");
		 } 
		 catch(Exception e) 
		 {
			 LogTemp.error(e.toString());
		 }
		 super.onPause();
	 }
	
	/**
	 * Cancels all three tasks so none of their onPostExecute steps runs on a closed screen, closes
	 * both progress dialogs, and drops every receiver, including the close-broadcast receiver from
	 * onCreate.
	 */
	@Override
	protected void onDestroy()
	{
		 super.onDestroy();

		if(m_sendTask!=null)
		{
			m_sendTask.cancel(true);
			m_sendTask = null;
		}
		if(m_checkWifiTask!=null)
		{
			m_checkWifiTask.cancel(true);
			m_checkWifiTask = null;
		}
		if(m_FWUpdateCheckTask!=null)
		{
			m_FWUpdateCheckTask.cancel(true);
			m_FWUpdateCheckTask = null;
		}
		if (m_progressDialog != null)
		{
			m_progressDialog.cancel();
			m_progressDialog = null;
		}
		if (m_progressFWUpdateDialog != null)
		{
			m_progressFWUpdateDialog.cancel();
			m_progressFWUpdateDialog = null;
		}

		try 
		{
			LogTemp.error("onDestroy --- 와이파이 브로드캐스팅 종료111111");
			unregisterReceiver(wifiReceiver);
			LogTemp.error("onDestroy --- 와이파이 브로드캐스팅 종료2222222");
		} 
		catch(Exception e) 
		{
			LogTemp.error(e.toString());
		}
		try 
		{
			LogTemp.error("onDestroy --- wifiReceiver2 브로드캐스팅 종료111111");
			unregisterReceiver(wifiReceiver2);
			LogTemp.error("onDestroy --- wifiReceiver2 브로드캐스팅 종료2222222");
		} 
		catch(Exception e) 
		{
			LogTemp.error(e.toString());
		}
		
		try 
		{
			unregisterReceiver(m_mainWifiSetting);
		} 
		catch(Exception e) 
		{
			LogTemp.error(e.toString());
		}
	}
}
