/*
 * Runs a background Android service that polls a printer over Wi-Fi for its error state and asks
 * the main activity to open or close a warning dialog. onCreate builds a single-thread executor, a
 * queue of pending runnables with a counter, and a Timer that calls TimeEvent every 10 seconds. It
 * also queues start(), which registers the alarm receiver and a repeating wakeup alarm. TimeEvent
 * checks that Wi-Fi is joined to the printer and, if so, queues a CheckPrinterStatusTask that
 * sends a status command over the shared SocketManager and maps the first two bytes of the reply
 * to a code. stop() undoes this setup and ends the service.
 */
package com.ixbenix.photoprinter.ixbenix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.MainActivity;
import com.ixbenix.photoprinter.PhotoSend.CookPrint;
import com.ixbenix.photoprinter.SocketManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BCService extends Service
{
	private static final String STR_LOG_HEADER = BCUtils.makeLogHeader(BCService.class);
	
	/**
	 * getIntent uses this as the action string of the Intent it returns.
	 */
	private static final String STR_SERVICE_PACKAGE_NAME = "com.ixbenix.photoprinter.ixbenix.BCService";
	/**
	 * registerAlarm broadcasts this action and registerBCReceiver listens for it.
	 */
	private static final String STR_ACTION_NOTIFICATION_ALRAM = "com.ixbenix.photoprinter.ixbenix.ALRAM";
	private static final String STR_SHARED_PREFERENCE_NAME = "Photobee_preferences";
	private static final int INT_ALARM_CODE = 35652848;
	
	private final IBinder mBinder = new LocalBinder();
    private ExecutorService executorService = null;
    
    private TaskSubmitter taskSubmitter = null;
    private TaskTracker taskTracker = null;
    private SharedPreferences sharedPrefs;
    
    /**
     * Runnables waiting for the executor, oldest first; the list's own monitor guards it together
     * with running and futureTask.
     */
    private List<Runnable> taskList;
    /**
     * True while a submitted task counts as in flight; addTask submits at once only when this is
     * false and the queue is empty.
     */
    private boolean running = false;
    private Future<?> futureTask ;
    
    /**
     * The status task sends an open message only while this is false and a close message only
     * while it is true; onCreate resets it to false.
     */
    public static boolean s_IsOpenWarningPopupMsg = false;
    
    /**
     * When true, start() registers the alarm and stop() cancels it; setIsAlarm must run before
     * start() does to affect startup.
     */
    boolean IsAlarm = true;
    boolean IsWifiConnected=false;
    
    /**
     * Kept so unregisterAlarm can cancel the same PendingIntent; null until registerAlarm runs.
     */
    private PendingIntent sender = null;

    
    private WakefulBroadcastReceiver bcReceiver = null;
    
    private SocketManager m_socketManager;
    
    private int m_readLangth;//리턴데이터 길이
    
    /**
     * Starts at construction, so the first TimeEvent is accepted only after 10 s.
     */
    private long PrintCheckTime = System.currentTimeMillis();
    
    private PowerManager powerMgr;
    
    //------------------------------------------------------------------------------------------
    private Timer bcTimer;
    private TimerTask bcTask;
    
    @Override
    public void onCreate() {
    
    	LogTemp.warning( STR_LOG_HEADER + ":onCreate()..." );
    	
    	s_IsOpenWarningPopupMsg = false;//팝업 닫힘
    	
        // A single thread, so start() and each printer check run one at a time in submit order.
        executorService = Executors.newSingleThreadExecutor();
        taskSubmitter = new TaskSubmitter(this);
        taskTracker = new TaskTracker(this);
        bcReceiver = new BCReceiver(this); //리시버부분
        taskList = new ArrayList<Runnable>();
        
        m_socketManager = new SocketManager();
        
        powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);//전원관리 변수
        
        sharedPrefs = getSharedPreferences(STR_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        
        //타이머 작업용
        bcTask = new TimerTask() { 
           public void run() { 
            TimeEvent(); 
           } 
          }; 
          
        bcTimer = new Timer(); 

        // First call after 10 s, then every 10 s, on the Timer's own thread.
        bcTimer.schedule(bcTask, 10000, 10000); 
        
        // start() runs on the executor thread, so the receiver and alarm are registered after
        // onCreate returns.
        taskSubmitter.submit(new Runnable() {
            @Override
            public void run() {
                BCService.this.start();
            }
        });
    }

    @Override
    public void onStart(Intent intent, int startId) {
  
    	
    	
    	LogTemp.warning( STR_LOG_HEADER + ":onStart()..." );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	
    	LogTemp.warning( STR_LOG_HEADER + ":onStartCommand..." );
        // The base implementation also calls onStart, so both log on each start request.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
       	stop();

    	
    	LogTemp.warning( STR_LOG_HEADER + ":onDestroy()..." );
    }
    
      

    @Override
    public IBinder onBind(Intent intent) {
    	
    
    	return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
    	
    
     }

    @Override
    public boolean onUnbind(Intent intent) {
    	
    	
        // Returning true makes the framework call onRebind, not onBind, when clients bind again
        // after all have unbound.
        return true;
    }

    public static Intent getIntent() {
    	

    	// The Intent carries only an action equal to this class's full name, with no component
    	// set.
    	return new Intent(STR_SERVICE_PACKAGE_NAME);
    }
    
    public ExecutorService getExecutorService() {
    	
        return executorService;
    }
    
    public TaskSubmitter getTaskSubmitter() {
    	
        return taskSubmitter;
    }
    
    public TaskTracker getTaskTracker() {
    	
        return taskTracker;
    }
    
    public SharedPreferences getSharedPreferences()
    {
    
        return this.sharedPrefs;
    }
    
    public List<Runnable> getTaskList()
    {
    
        return this.taskList;
    }
    
    public Future<?> getFutureTask()
    {
    
        return this.futureTask;
    }
    

    
    /* ================================================================================================================ */

    public void runTask()
    {

    	
        // Clears running first, then submits the head of the queue if there is one; an empty queue
        // leaves the service idle. Example: TimeEvent adds a check to an idle empty queue, addTask
        // submits it and the count becomes 1, then runTask finds the queue empty, leaves running
        // false and the count drops to 0.
        synchronized( getTaskList() )
        {
            this.running = false; 
            this.futureTask = null; 

            if( !this.taskList.isEmpty() )
            {   
                Runnable runnable = this.taskList.get( 0 );
                this.taskList.remove( 0 );

                this.running = true; 
                
                this.futureTask = getTaskSubmitter().submit(runnable);
                // submit returns null once the executor is shut down, so the count taken for this
                // task is released here.
                if( this.futureTask == null )
                {
                    getTaskTracker().decrease();
                }
            }
        }
        
        // Lowers the count even when nothing was dequeued; decrease never goes below zero.
        getTaskTracker().decrease();//작업 카운트 감소
        
    }
    
    private void addTask( Runnable runnable )
    {
       

        // Counts the task before it is queued or submitted; runTask and failed submits lower the
        // count again.
        getTaskTracker().increase();//작업 카운트 증가
        
        synchronized(this.taskList)
        {
            // Otherwise the runnable waits for a later runTask to dequeue it in order.
            if( this.taskList.isEmpty() && !this.running )
            {
                this.running = true;

                this.futureTask = getTaskSubmitter().submit(runnable);
                if( this.futureTask == null )
                {
                    getTaskTracker().decrease();
                }
            }
            else
            {
                this.taskList.add( runnable );
            }
        }
    }
    
    private void registerBCReceiver()
    {
    	LogTemp.warning( STR_LOG_HEADER + ":registerBCReceiver()" );
        
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction( STR_ACTION_NOTIFICATION_ALRAM );
        registerReceiver( this.bcReceiver, intentFilter );
    }
    
    private void unregisterBCReceiver()
    {
        if( this.bcReceiver != null )
        {
            unregisterReceiver( this.bcReceiver );
            // Nulling makes a repeated call skip unregisterReceiver, which throws for a receiver
            // that is no longer registered.
            this.bcReceiver = null;
        }
        
        LogTemp.warning( STR_LOG_HEADER + ":unregisterBCReceiver()" );
    }
    
    private void start()
    {
     	LogTemp.warning( STR_LOG_HEADER + ":start()" );

        registerBCReceiver();
        
        if ( IsAlarm ) {
        	registerAlarm(getApplicationContext());
        }
        
    }
    
    public void stop()
    {
    	// One try covers all the steps, so a throw in an early step skips every later one,
    	// including bcTimer.cancel and stopSelf.
    	try {
    		if ( IsAlarm ) {
    			unregisterAlarm(getApplicationContext());
    		}
    		
    		unregisterBCReceiver();
    		
    		if(executorService != null) {
    			// shutdown lets queued work finish, but TaskSubmitter.submit returns null from
    			// then on.
    			executorService.shutdown();
    		}
    		
    		if(m_socketManager != null) {
    			m_socketManager.closeSocket();
    			m_socketManager=null;
    		}
    		
    		// A cancelled Timer cannot be scheduled again, so TimeEvent stops for good.
    		bcTimer.cancel();
    		
    		stopSelf();
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	LogTemp.warning( STR_LOG_HEADER + ":stop()" );

    }
    
    public void registerAlarm(Context context)
    {
    	LogTemp.warning( STR_LOG_HEADER + ":registerAlarm()" );


        // The same request code and action return the existing PendingIntent if there is one, so
        // registering again replaces the same alarm.
        sender = PendingIntent.getBroadcast(
                   context, INT_ALARM_CODE, new Intent(STR_ACTION_NOTIFICATION_ALRAM), 0);
       
    	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        // RTC_WAKEUP wakes the device; the first broadcast comes 10 s from now and then every 10
        // s, though the system may batch repeating alarms.
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + 10000L,
                        10000L,
                        sender);
   
    }
     
    public void unregisterAlarm(Context context)
    {
      
       	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
       	
       	// Skipped when registerAlarm never ran, since sender is then still null.
       	if ( sender != null ) {
       		am.cancel(sender);
       	}
       	
       	LogTemp.warning( STR_LOG_HEADER + ":unregisterAlarm()" );
    }
    
    public void setIsAlarm(boolean value){
    	IsAlarm = value;
    }
    
    public class LocalBinder extends Binder
    {
        /**
         * Lets a client bound in the same process call the service directly.
         */
        public BCService getService()
        {
        
            return BCService.this;
        }
    }

    public class TaskSubmitter
    {
        private final BCService bcService;

        public TaskSubmitter(BCService bcService)
        {
            this.bcService = bcService;
        }

        /**
         * Returns null instead of throwing when the executor is shut down or terminated, or when
         * runnable is null; callers treat null as not submitted.
         */
        public Future submit(Runnable runnable)
        {
      
            if( this.bcService.getExecutorService().isTerminated() )
            {
                return null;
            }
            else if( this.bcService.getExecutorService().isShutdown() )
            {
                return null;
            }
            else if( runnable == null )
            {
                return null;
            }
            else
            {
                return this.bcService.getExecutorService().submit(runnable);
            }
        }
    }

    public class TaskTracker
    {
        private final BCService bcService;
        /**
         * Tasks added but not yet released by runTask or a failed submit.
         */
        public int count;

        public TaskTracker(BCService bcService)
        {
            this.bcService = bcService;
            this.count = 0;
        }

        public void increase()
        {
        
            synchronized( this.bcService.getTaskTracker() )
            {
                this.bcService.getTaskTracker().count++;
            }
        }

        public void decrease()
        {
        
            synchronized( this.bcService.getTaskTracker() )
            {
                // The floor at zero keeps extra decreases, such as runTask's on an empty queue,
                // from making the count negative.
                if( this.bcService.getTaskTracker().count > 0 )
                {
                    this.bcService.getTaskTracker().count--;
                }
            }
        }
    }
    
    public void TimeEvent()
    {
    	//일정시간 내에 한번 이상 동작하지 않도록...
    	long curTime = System.currentTimeMillis();
    	// Calls less than 10,000 ms after the last accepted one return at once. Example: with one
    	// accepted at t=0, a call at t=9,990 is dropped, and one at t=10,000 runs and becomes the
    	// new mark.
    	if (  (curTime - PrintCheckTime )  <  10000) {//10sec
    		return;
    	}	
    	// Set before the checks below, so a call that then returns early still starts a new
    	// 10-second window.
    	PrintCheckTime = curTime;
    	            
        LogTemp.warning( STR_LOG_HEADER + ":TimeEvent()" );
        
        IsWifiConnected=false;
        
        if ( MainActivity.s_wfMgr == null || MainActivity.m_IsHiddenUI || BCUtils.IsLockedScreen(getApplicationContext()) || MainActivity.m_IsCheckErrorList || MainActivity.s_IsCheckPrinting ||MainActivity.s_IsBusyPrinterSocket ) return;//프린터 연결할 시간을 벌어준다.
        WifiInfo mWifiInfo= MainActivity.s_wfMgr.getConnectionInfo();
           
        if (mWifiInfo != null) {
        	 // The link counts only if the supplicant state maps to CONNECTED or OBTAINING_IPADDR.
        	 NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(mWifiInfo.getSupplicantState());
        	 if (state != null)
             {
                   // All three must hold: the SSID contains the printer name, the IP address is
                   // nonzero and the state is one of the two above.
                   if(( mWifiInfo.getSSID().contains(MainActivity.PRINT_NAME) ) && ( mWifiInfo.getIpAddress() != 0 ) && (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                	   
                	   IsWifiConnected =true;
                	   
                   }
             }
         }
        if ( IsWifiConnected ) {
        	// On an idle queue addTask submits the check at once; otherwise runTask submits the
        	// oldest waiting task, which the single-thread executor runs after the current one.
        	addTask(new CheckPrinterStatusTask(this));
            runTask();
        }
    }
    
    /**
     * Runs on the executor thread and shares m_socketManager with the service.
     */
    private class CheckPrinterStatusTask implements Runnable {
    	private final BCService bcService;
    	
    	private CheckPrinterStatusTask(BCService bcService) {
    		this.bcService = bcService;
    	}

		@Override  
		public void run() { 
			
			InputStream in =null;
			
			byte[] cmd_byte=null;

			byte[] readBuffer = new byte[1024*60];// 소켓의 버퍼
			byte[] all_receive_buffer = null;
			
			 try { 
				 	cmd_byte = CookPrint.get_print_1();	 	
				 	
				//프린터의 에러상태를 알아보기 위해 응답을 받고 로그를 찍어본다
					 m_socketManager.sendMsg(cmd_byte);
					 
					 in =  m_socketManager.getSocket().getInputStream();
					 
					 // Reads until the printer closes its side of the stream. Each chunk is added
					 // to all_receive_buffer, so the whole reply is parsed below.
					 while(( m_readLangth = in.read(readBuffer)) != -1)
				      {
				
						   // Each chunk grows the array by exactly m_readLangth bytes. Example:
						   // reads of 2 and then 4 bytes give a 2-byte array and then a 6-byte
						   // one, with the new bytes copied after the old.
						   byte[] received = (all_receive_buffer == null) ? new byte[0] : all_receive_buffer;
						   all_receive_buffer = Arrays.copyOf(received, received.length + m_readLangth);
						   System.arraycopy(readBuffer, 0, all_receive_buffer, received.length, m_readLangth);
						 // 디버깅 확인용 Log출력
						   LogTemp.error("$$$$$$$$ 받은 데이터->"+ ComFun.byteArrayToHex(all_receive_buffer));
				      }
						   
					 	// Null means the stream ended before any byte arrived; then no code is
					 	// checked and the dialog state is left unchanged.
					 	if (all_receive_buffer != null) {
					 		// The whole reply, as hex tokens, is published to
					 		// MainActivity.m_errorArray.
					 		String[] aryTemp = ComFun.byteArrayToHex(all_receive_buffer).split(" ");
				    		MainActivity.m_errorArray = aryTemp;
							// The second token comes first. Example: tokens "30" and "68" give
							// "6830". A reply of fewer than two tokens throws here, and the catch
							// below logs it.
							String ErrorCode = aryTemp[1] +  aryTemp[0]; // 16진수 에러코드
					
							// Only these two codes close an open dialog; a code in neither list
							// changes nothing.
							if( ErrorCode.equals("0000")||ErrorCode.equals("6830")) { //에러가 나지 않을 때
							
								if (s_IsOpenWarningPopupMsg) {
										
									//핸들러를 사용하여 다이얼로그를 닫는다.
									MainActivity mainActivity = MainActivity.getInstance();
									mainActivity.bcHandler.sendEmptyMessage(ComVal.INT_ERROR_PRINT_ALERT_MESSAGE_CLOSE);//warningPopupMsg
							  
								}
							}	else if(ErrorCode.equals("8000")||ErrorCode.equals("8100")||ErrorCode.equals("8300")||ErrorCode.equals("8400")||ErrorCode.equals("8f00")||ErrorCode.equals("9000")||ErrorCode.equals("9100") || ErrorCode.equals("b000") || ErrorCode.equals("6000") || ErrorCode.equals("b800")||ErrorCode.equals("b900") ||ErrorCode.equals("ba00") ) {
							
								// Sends the open message only while the flag says the dialog is
								// closed.
								if (!s_IsOpenWarningPopupMsg) {
										
									//핸들러를 사용하여 다이얼로그를 오픈한다.
									MainActivity mainActivity = MainActivity.getInstance();
									mainActivity.bcHandler.sendEmptyMessage(ComVal.INT_ERROR_PRINT_ALERT_MESSAGE);
								}
							}
					
					 	}

				 } catch(Exception e) {
				 LogTemp.error(e.getMessage());	 
			 	}finally {
		        	try {
		        		 
		        		
		        		// Runs on every outcome, whether the check succeeded or threw.
		        		m_socketManager.closeSocket();
		        	    if(in != null ) {
		        	    	in.close();	
		        	    }
						
					} catch (IOException e) {
						LogTemp.error(e.getMessage());	
					}
			 	
			 	}
		}  
     };
    
	public boolean IsScreenOnMode() {
		// Reports whether the screen is on, not whether the device is unlocked.
		return powerMgr.isScreenOn();//true=켜짐 false=꺼짐
	}
    
}
