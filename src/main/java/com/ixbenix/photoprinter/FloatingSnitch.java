/*
 * Runs a draggable button in a system overlay window. The button has an animated background, snaps
 * to the left or right screen edge on release, saves its position in shared preferences and opens
 * this app's launch activity when tapped. onCreate builds the view and its layout params, restores
 * the saved position, adds the view, installs the touch listener and starts a handler that polls
 * the top running task once a second to show or hide the button. The touch cases share START_X/Y,
 * PREV_X/Y and MAX_X/Y: ACTION_DOWN sets them, ACTION_MOVE drags from them and ACTION_UP snaps and
 * checks for a tap.
 */
package com.ixbenix.photoprinter;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.List;

public class FloatingSnitch extends Service {
    private Context m_context;
    private WindowManager m_windowManager;
    private LinearLayout m_llFloat;
    private WindowManager.LayoutParams mParams;
    private AnimationDrawable m_AnimationLoading;

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; ACTION_MOVE subtracts them from the
     * current raw position to get the drag offset.
     */
    private float START_X, START_Y;
    /**
     * Window position recorded at ACTION_DOWN; ACTION_MOVE adds the drag offset to it and
     * ACTION_UP compares against it to detect a tap.
     */
    private int PREV_X, PREV_Y;
    /**
     * The value -1 means the bounds are not yet computed. They are set on the first ACTION_DOWN,
     * after the view has been laid out and getWidth and getHeight return its real size.
     */
    private int MAX_X = -1, MAX_Y = -1;
    private Display m_display;
    private SharedPreferences m_prefs  ;
    private SharedPreferences.Editor m_editor;

    private Handler  mHandler;

    private String 	m_topactivityname ;
    /**
     * Holds the last top package seen, so visibility changes only when the top package changes;
     * the empty start lets the first poll apply.
     */
    private String 	m_tempTop = "";
    private ActivityManager m_am  ;

    @Override
    public void onCreate() {
        super.onCreate();
        m_context = this;

        m_windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        m_display = ((WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        LayoutInflater inflate = LayoutInflater.from(getApplicationContext());
        m_llFloat = (LinearLayout) inflate.inflate(R.layout.floating_snitch, null);
        m_llFloat.setBackgroundResource(R.anim.floating_ani);
        m_AnimationLoading = (AnimationDrawable)m_llFloat.getBackground();
        m_AnimationLoading.start();


        // TYPE_PHONE draws the view above other apps, and FLAG_NOT_FOCUSABLE leaves key input to
        // the window underneath.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, which is what the 0
        // and MAX bounds in optimizePosition assume.
        mParams.gravity = Gravity.TOP | Gravity.LEFT;

        m_prefs  = m_context.getSharedPreferences("my_info", Context.MODE_PRIVATE);
        m_editor = m_prefs.edit();


        // The defaults put the button at the right edge, two thirds of the way down; on a
        // 1080x1920 display that gives x 1080 and y 1920/3*2 = 1280.
        int floatingX =m_prefs.getInt("floatingX",m_display.getWidth());
        int floatingY =m_prefs.getInt("floatingY",m_display.getHeight() / 3*2);


        // snap to the nearer horizontal edge
        if(floatingX < m_display.getWidth()/2) {
            mParams.x = 0;
        }else {
            // MAX_X is only computed on the first touch, so the right edge here is the raw display
            // width; the first press clamps it to MAX_X.
            mParams.x = m_display.getWidth();
        }
        // The saved y is used as stored; it is clamped only on the first touch.
        mParams.y = floatingY;

        m_windowManager.addView(m_llFloat, mParams);

        try {
            m_llFloat.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if(MAX_X == -1) {
                                setMaxPosition();
                            }
                            // Clamps the restored position, which may lie past MAX_X, before
                            // recording PREV_X/PREV_Y. The tap test then compares against where
                            // the button actually sits.
                            optimizePosition();
                            START_X = event.getRawX();
                            START_Y = event.getRawY();
                            PREV_X = mParams.x;
                            PREV_Y = mParams.y;
                            break;
                        case  MotionEvent.ACTION_UP:
                            // Snaps to the nearer edge: with MAX_X 980, an x of 500 exceeds 490
                            // and goes to 980.
                            if(mParams.x > MAX_X / 2) {
                                mParams.x = MAX_X;
                            }else {
                                mParams.x = 0;
                            }
                            m_windowManager.updateViewLayout(m_llFloat,mParams);

                            // barely moved: treat as a tap and open the app
                            if(Math.abs(PREV_X - mParams.x)<=4 && Math.abs(PREV_Y - mParams.y)<=4) {
                                // Because x is snapped before the comparison, an undragged press
                                // on a docked button keeps the x difference at 0. For example,
                                // PREV_Y 600 and a y of 603 still count as a tap.
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(m_context.getPackageName());
                                startActivity(launchIntent);
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The offset is measured from the down point, not from the previous
                            // move event, so integer truncation does not add up over a drag.
                            int x = (int) (event.getRawX() - START_X);
                            int y = (int) (event.getRawY() - START_Y);

                            mParams.x = PREV_X + x;
                            mParams.y = PREV_Y + y;

                            optimizePosition();


                            m_windowManager.updateViewLayout(m_llFloat,mParams);

                            // The position is saved on every move event, and commit writes
                            // synchronously, so it survives a service restart.
                            m_editor.putInt("floatingX",mParams.x);
                            m_editor.putInt("floatingY",mParams.y);
                            m_editor.commit();


                            break;
                    }
                    return true;
                }
            });
        }catch (Exception e) {}




        m_am = (ActivityManager) getSystemService(ACTIVITY_SERVICE) ;
        // polls the top task every second and shows the button only over the gallery
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // Asks for only the top task. Any failure, such as an empty list, is
                    // swallowed, and polling still continues below.
                    List<ActivityManager.RunningTaskInfo> mTopList = m_am.getRunningTasks(1);
                    ActivityManager.RunningTaskInfo mRunningTask	= mTopList.get(0) ;
                    ComponentName mCN =  mRunningTask.topActivity ;
                    m_topactivityname = mCN.getPackageName() ;
                    // Only the first package shows the button; the second package and every other
                    // package hide it.
                    if (m_topactivityname.equals("com.sec.android.gallery3d")) {
                        if (!m_tempTop.equals(m_topactivityname)) {
                            m_tempTop = m_topactivityname;
                            m_llFloat.setVisibility(View.VISIBLE);
                        }
                    }else if ( m_topactivityname.equals("com.sec.android.app.launcher") ) {
                        if (!m_tempTop.equals(m_topactivityname)) {
                            m_tempTop = m_topactivityname;
                            m_llFloat.setVisibility(View.GONE);
                        }
                    }else {
                        if (!m_tempTop.equals(m_topactivityname)) {
                            m_tempTop = m_topactivityname;
                            m_llFloat.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e) {}
                // Reschedules itself every second whatever the message code; the what value of 1
                // sent below only starts the loop.
                sendEmptyMessageDelayed(0, 1000);
            }
        };
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Gives the largest x and y that keep the whole view on screen; a 1080-wide display and a
     * 100-wide view give a MAX_X of 980.
     */
    private void setMaxPosition() {
        MAX_X = m_display.getWidth() - m_llFloat.getWidth();
        MAX_Y = m_display.getHeight() - m_llFloat.getHeight();
    }

    /**
     * Caps to the maximum first, then floors at 0, so the view lands at 0 if it is larger than the
     * display and MAX is negative.
     */
    private void optimizePosition() {
        if(mParams.x > MAX_X) {
            mParams.x = MAX_X;
        }
        if(mParams.y > MAX_Y) {
            mParams.y = MAX_Y;
        }
        if(mParams.x < 0) {
            mParams.x = 0;
        }
        if(mParams.y < 0) {
            mParams.y = 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the bounds because the display size can change, for example on rotation. The
        // clamped values reach the screen at the next updateViewLayout call.
        setMaxPosition();
        optimizePosition();
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the top-task polling and removes the overlay that onCreate added.
        mHandler.removeCallbacksAndMessages(null);
        if(m_llFloat != null) {
            m_windowManager.removeView(m_llFloat);
        }
    }
}
