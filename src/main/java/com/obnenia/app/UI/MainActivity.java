/*
 * Control screen for a device whose state is kept in the shared httpRequest instance mHttp. It
 * shows on/off, fan speed, an air grade with a looping frame animation, battery, run time and a
 * timer, and it sends user commands back through mHttp. Device data reaches the views in two ways:
 * initData copies mHttp's fields on resume and after refreshes, and obneniaReceiver applies
 * single-value broadcasts as they arrive. Taps change the screen at once and post delayed messages
 * to mHandlerUpdate, whose cases start AsyncTasks that call mHttp's upload methods off the main
 * thread. The three Timers only post messages to that handler, so views are touched only on the
 * main thread. In try-out mode the screen reacts, but taps send nothing.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Broadcast action names. onCreate registers obneniaReceiver for some of them, and its
	 * onReceive matches the incoming action against them with equals.
	 */
	public static final String AIR_QUALITY = "com.obnenia.app.airquality";
	public static final String FILTER_TIME = "com.obnenia.app.filtertime";
	public static final String DEVICE_POWER = "com.obnenia.app.devicepower";
	public static final String LOGIN_RET = "com.obnenia.app.login";
	// held by this app alone (signature): the login screens take LOGIN_RET from no other app
	public static final String LOGIN_PERMISSION = "com.melvavel.app.permission.LOGIN";
	public static final String NET_DISCONNECT = "com.obnenia.app.disconnect";
	public static final String DEVICE_BIND = "com.obnenia.app.devicebind";
	public static final String FORGETPASS_RET = "com.obnenia.app.forgetpassword";
	public static final String DEVICE_STATE = "com.obnenia.app.devicestate";
	public static final String WIND_SPEED = "com.obnenia.app.windspeed";
	public static final String DEVICE_OPEN = "com.obnenia.app.deviceopen";
	public static final String DEVICE_CLOSE = "com.obnenia.app.deviceclose";
	public static final String GET_DEVICE_LIST = "com.obnenia.app.getdevicelist";
	public static final String GET_NOBIND_LIST = "com.obnenia.app.getnobindlist";
	public static final String GET_TIME_LIST = "com.obnenia.app.gettimelist";
	public static final String UPDATE_MSG = "com.obnenia.app.updatemsg";
	public static final String REFRESH_MSG = "com.obnenia.app.refreshmsg";
	public static final String GET_USERGRANT_LIST = "com.obnenia.app.getusergrantlist";
	/**
	 * Fan speed codes. Their decimal strings "1", "2" and "3" are exactly what the image_speed tap
	 * queues in MSG_SPEED, so the codes and the uploaded values must stay in step.
	 */
	public final int SPEED_HIGH = 1;
	public final int SPEED_LOW = 2;
	public final int SPEED_AUTO = 3;
	/**
	 * Speed currently shown. It can run ahead of the device while an upload is pending;
	 * mCurWindSpeed holds the last value the device reported or accepted.
	 */
	public int mSpeed = SPEED_AUTO;
	private final String DEBUG_TAG = "MainActivity";
	private final String SerAction = "com.obnenia.app.obneniaService";
	private long exitTime = 0;
	private LinearLayout layout_prompt;
	private TextView TextView_speed, TextView_AirShow;
	private TextView TextView_time, TextView_StatuPrompt, TextView_PowerPrompt,
			TextView_runTime;
	private TextView TextView_Set, TextView_Back;
	private ImageView image_open, image_speed, image_time;
	private ToggleButton mToggle_wind;
	/**
	 * Whether the device is treated as switched on. It gates air readings in obneniaReceiver and
	 * the speed button, and is set by initData, the switch tap and the DEVICE_STATE, DEVICE_OPEN
	 * and DEVICE_CLOSE broadcasts.
	 */
	private boolean isOpen = false;
	private RelativeLayout mLayout_fill1, mLayout_fill2;
	private RelativeLayout mLayout_pro;
	private Context mContext;
	/**
	 * Y position of the ACTION_DOWN in the pull-to-refresh gesture; MOVE and UP measure the drag
	 * from it.
	 */
	private int mScrollpos;
	private int mIntAirAuality;
	private int mDevicePower;
	private int mFilterTime;
	private int mCurWindSpeed;
	/**
	 * Overwritten in onCreate from the "tryout" extra. While true, taps change only the screen and
	 * queue no command for mHttp.
	 */
	private boolean mTryOut = true;
	private Timer mTimer_ShowPrompt = new Timer();
	private Task_ShowPrompt mTask_ShowPrompt;
	private Task_msg mTask_msg;
	/**
	 * Message codes for mHandlerUpdate. Code 1, used as a literal by Task_ShowPrompt, is kept
	 * apart from these, which start at 2.
	 */
	final int MSG_SPEED = 2;
	final int MSG_OPEN = 3;
	final int MSG_UPDATE = 4;
	final int MSG_TIME = 5;
	final int MSG_UPDATEANI = 6;
	final int MSG_PRO = 7;
	final int MSG_KEEPALIVE = 8;
	/**
	 * Request code used to start Act_Set, and the two result codes onActivityResult reacts to.
	 */
	public  static final int ACT_SET = 1;
	public  static final int LOG_OUT = 2;
	public static final int DELETE_DEVICE = 3;
	private FrameLayout framelayout1;
	private Bitmap[] mBitmapG = new Bitmap[8];
	/**
	 * Eight animation frames per air grade: g for grade 1, y for grade 2, r for grade 3.
	 * onAniBitmap indexes them with 0 to 7.
	 */
	private int[] idG = { R.drawable.g1, R.drawable.g2, R.drawable.g3,
			R.drawable.g4, R.drawable.g5, R.drawable.g6, R.drawable.g7,
			R.drawable.g8 };
	private Bitmap[] mBitmapY = new Bitmap[8];
	private int[] idY = { R.drawable.y1, R.drawable.y2, R.drawable.y3,
			R.drawable.y4, R.drawable.y5, R.drawable.y6, R.drawable.y7,
			R.drawable.y8 };
	private Bitmap[] mBitmapR = new Bitmap[8];
	private int[] idR = { R.drawable.r1, R.drawable.r2, R.drawable.r3,
			R.drawable.r4, R.drawable.r5, R.drawable.r6, R.drawable.r7,
			R.drawable.r8 };
	private Task_Ani mTask_ani;
	private Timer mTimer_ani = new Timer();
	final int mAni_Frame = 8;
	private ImageView mImage_updateAni;
	/**
	 * The only decoded animation frame kept, recycled by onAniBitmap before the next is decoded.
	 * mBmp_purify is the still image shown whenever the animation is stopped.
	 */
	private Bitmap mBmp_RGB;
	private Bitmap mBmp_purify;
	/**
	 * Always 1, 2 or 3. It is set by onRefreshAirShow and read by onAniBitmap to pick the frame
	 * set.
	 */
	private int mAir_Grade = 1;
	private ProgressBar mProgressBar_update;
	private boolean mIsRun = false;
	private ImageButton mBut1;
	private ConnectionChangeReceiver mConReceiver;
	private Timer mTimer_msg = new Timer();
	/**
	 * Shared instance from httpRequest.getInstance. Device fields are read from it and every
	 * command goes out through it.
	 */
	public httpRequest mHttp;
	private IObneniaService mWinService;
	private String mStrTime;
	/**
	 * Receivers are registered before initView looks up the views. This works because their
	 * onReceive runs on the main thread and cannot start until onCreate returns. The first refresh
	 * and the time upload run only outside try-out mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The thread policy only logs disk and network access on the main thread. The VM policy
		// ends the process through penaltyDeath when a SQLite object is leaked.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites().detectNetwork()
		.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		        .detectLeakedSqlLiteObjects()
		        .penaltyLog()
		        .penaltyDeath()
		        .build());
		Applicationwinext app = Applicationwinext
				.getApplication();
		app.addActivity(this);
		mContext = this;		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.act_main);
		mHttp = httpRequest.getInstance(mContext);
		mHttp.mIsgetServiceMsg = false;
		LogWriter.getInstance().log(DEBUG_TAG, "create");
		IntentFilter filter = new IntentFilter();
		filter.addAction(DEVICE_POWER);
		filter.addAction(AIR_QUALITY);
		filter.addAction(FILTER_TIME);
		filter.addAction(LOGIN_RET);
		filter.addAction(NET_DISCONNECT);
		filter.addAction(FORGETPASS_RET);
		filter.addAction(DEVICE_STATE);
		filter.addAction(WIND_SPEED);
		filter.addAction(DEVICE_OPEN);
		filter.addAction(DEVICE_CLOSE);
		filter.addAction(UPDATE_MSG);
		filter.addAction(REFRESH_MSG); 
		filter.addAction(GET_TIME_LIST); 
		// Paired with unregisterReceiver in onDestroy. Both receivers stay registered until then,
		// so they also fire while the activity is paused or stopped.
		registerReceiver(obneniaReceiver, filter);
		IntentFilter filter1 = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		mConReceiver = new ConnectionChangeReceiver();
		registerReceiver(mConReceiver, filter1);
		// setPackage makes the service intent explicit, which bindService requires from Android
		// 5.0 on. BIND_AUTO_CREATE creates the service if needed, and mConService receives the
		// binder.
		bindService(new Intent(SerAction).setPackage(getPackageName()), mConService, BIND_AUTO_CREATE);
		initView();
		// When the intent lacks the "tryout" extra the value becomes false. The field's initial
		// true is kept only when getIntent() returns null.
		if(getIntent()!=null)
			mTryOut=getIntent().getBooleanExtra("tryout", false);
		if(!mTryOut){
			onRefresh();
			// One worker thread runs both steps, so the time list request finishes before
			// setDeviceTime starts its own upload thread. Both network calls stay off the main
			// thread, where the StrictMode policy would log them.
			new Thread(){
				@Override
				public void run() {
						mHttp.onGetTimeList();
						setDeviceTime();
					}
			}.start();
		}
	}
	/**
	 * Restarts the keep-alive: the first tick comes after 50 ms, then one every 30 s. A cancelled
	 * TimerTask cannot be scheduled again, so a new Task_msg is made each time. mTimer_msg itself
	 * lives until onDestroy.
	 */
	private void onScheduleTimerGetMsg(){
		if(mTask_msg!=null)
			mTask_msg.cancel();
		mTask_msg=new Task_msg();
		mTimer_msg.schedule(mTask_msg, 50, 30000);
	}
	/**
	 * initData reloads the screen from mHttp each time the activity comes forward. The keep-alive
	 * runs only between onResume and onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
		onScheduleTimerGetMsg();
	}
	protected void onRestart() {
		super.onRestart();
	};
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mHttp.onSaveAllData(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mHttp.onRestoreAllData(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		if(mTask_msg!=null)
			mTask_msg.cancel();
		super.onPause();
	}
	/**
	 * Looks up every view the rest of the class writes to, so it must run before initData or any
	 * handler. The prompt bar starts hidden. While isOpen is false, the switch shows off and the
	 * centre image shows the still mBmp_purify.
	 */
	public void initView() {
		mBmp_purify = BitmapFactory.decodeResource(
				MainActivity.this.getResources(), R.drawable.img_home_purify);
		framelayout1 = (FrameLayout) findViewById(R.id.framelayout1);
		mLayout_pro = (RelativeLayout) findViewById(R.id.layout_pro);
		mLayout_fill1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		mLayout_fill2 = (RelativeLayout) findViewById(R.id.RelativeLayout2);
		mProgressBar_update = (ProgressBar) findViewById(R.id.progressBar_update);
		layout_prompt = (LinearLayout) findViewById(R.id.linearlayout1);
		layout_prompt.setVisibility(View.INVISIBLE);

		TextView_Set = (TextView) findViewById(R.id.textview_set);
		TextView_Back = (TextView) findViewById(R.id.textview_back);
		TextView_Set.setOnClickListener(this);
		TextView_Back.setOnClickListener(this);
		TextView_speed = (TextView) findViewById(R.id.TextView_speed);
		TextView_runTime = (TextView) findViewById(R.id.TextView_statu);
		image_open = (ImageView) findViewById(R.id.image_open);
		image_speed = (ImageView) findViewById(R.id.image_speed);
		image_time = (ImageView) findViewById(R.id.image_time);
		image_open.setOnClickListener(this);
		image_speed.setOnClickListener(this);
		image_time.setOnClickListener(this);
		TextView_AirShow = (TextView) findViewById(R.id.TextView_AirShow);
		TextView_PowerPrompt = (TextView) findViewById(R.id.TextView_battery);
		TextView_time = (TextView) findViewById(R.id.textView_time);
		TextView_StatuPrompt = (TextView) findViewById(R.id.textview_prompt);
		mImage_updateAni = (ImageView) findViewById(R.id.btnUpdate);
		if (!isOpen) {
			mImage_updateAni.setImageBitmap(mBmp_purify);
			image_open.setImageDrawable(getResources().getDrawable(
					R.drawable.switch_off));
		}
		// pull down on the panel to refresh the device state
		mLayout_pro.setOnTouchListener(new View.OnTouchListener() {
			// Always returns true, so the layout keeps receiving the MOVE and UP events of the
			// gesture. While mHttp is not connected, events are swallowed with no effect.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!mHttp.mIsConnect)
					return true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mScrollpos = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// The drag distance is the current Y minus the down Y. Example: a touch down
					// at 100 and a move to 180 give 80, so the panel scrolls to -80 and follows
					// the finger. A move to 300 gives 200, past 150, so the panel stays pinned at
					// -150. Drags of 20 or less change nothing.
					if (event.getY() - mScrollpos > 150) {
						mLayout_pro.scrollTo(0, -150);
					} else if (event.getY() - mScrollpos > 20) {
						// Stops a pending hide from clearing the release prompt in the middle of a
						// drag.
						if (mTask_ShowPrompt != null) {
							mTask_ShowPrompt.cancel();
						}
						mLayout_pro.scrollTo(0, mScrollpos - (int) event.getY());
						mProgressBar_update.setVisibility(View.INVISIBLE);
						TextView_StatuPrompt
								.setText(getResources().getString(R.string.update_relase));
						layout_prompt.setVisibility(View.VISIBLE);
					}
					break;
				case MotionEvent.ACTION_UP:
					mLayout_pro.scrollTo(0, 0);
					// A release more than 20 px below the start counts as a refresh. The refresh
					// runs 2 s later through MSG_UPDATE. Removing any earlier MSG_UPDATE first
					// means repeated pulls within that time lead to a single onRefresh.
					if (event.getY() - mScrollpos > 20) {
						if (!mTryOut) {
							mProgressBar_update.setVisibility(View.VISIBLE);
							TextView_StatuPrompt
									.setText(getResources().getString(R.string.updateing));
							layout_prompt.setVisibility(View.VISIBLE);
							Message msg = new Message();
							msg.what = MSG_UPDATE;
							mHandlerUpdate.removeMessages(msg.what);
							mHandlerUpdate.sendMessageDelayed(msg, 2000);
						}
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	/**
	 * Cancels any pending prompt hide and runs mHttp.onRefresh on a new thread, so the network
	 * call does not block the UI thread. On this screen, the views change only when
	 * obneniaReceiver gets UPDATE_MSG or REFRESH_MSG.
	 */
	public synchronized  void onRefresh(){
		if (mTask_ShowPrompt != null)
			mTask_ShowPrompt.cancel();
		new Thread() {
			public void run() {
				mHttp.onRefresh();
			}
		}.start();
	}
	/**
	 * Shows frame index 0 to 7 from the set chosen by mAir_Grade. The previous frame's bitmap is
	 * recycled before the next one is decoded, so one frame is held at a time. A grade outside 1
	 * to 3 leaves the image unchanged.
	 */
	private void onAniBitmap(int index) {
		switch (mAir_Grade) {
		case 1:
			if (mBmp_RGB != null)
				mBmp_RGB.recycle();
			mBmp_RGB = BitmapFactory.decodeResource(
					MainActivity.this.getResources(), idG[index]);
			mImage_updateAni.setImageBitmap(mBmp_RGB);
			break;
		case 2:
			if (mBmp_RGB != null)
				mBmp_RGB.recycle();
			mBmp_RGB = BitmapFactory.decodeResource(
					MainActivity.this.getResources(), idY[index]);
			mImage_updateAni.setImageBitmap(mBmp_RGB);
			break;
		case 3:
			if (mBmp_RGB != null)
				mBmp_RGB.recycle();
			mBmp_RGB = BitmapFactory.decodeResource(
					MainActivity.this.getResources(), idR[index]);
			mImage_updateAni.setImageBitmap(mBmp_RGB);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a 13-digit string: two digits each for year mod 100, month and day, one digit for the
	 * weekday, then two digits each for hour, minute and second. Calendar.MONTH counts from 0,
	 * hence the +1. Example: a Monday at 09:05:03 contributes "1" for the weekday, then "090503".
	 * The upload runs on its own thread.
	 */
	public void setDeviceTime(){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int week = c.get(Calendar.DAY_OF_WEEK);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		// Monday = 1 ... Sunday = 7
		week--;
		// Calendar numbers Sunday 1 through Saturday 7. After the decrement, Monday (2) becomes 1
		// and Sunday becomes 0, which is moved to 7.
		if(week == 0)
			week = 7;
		mStrTime = String.format("%02d%02d%02d%d%02d%02d%02d",
				year % 100,
				month + 1, day, week, 
				c.get(Calendar.HOUR_OF_DAY), 
				c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND));
		new Thread(){
			@Override
			public void run() {
				mHttp.onUpLoadDeviceTime(mStrTime);
			}
		}.start();
	}
	/**
	 * Handles three cases from mHttp. No device ID clears the screen. A device that is not
	 * connected clears the screen, shows the mLayout_fill2 cover and finishes the activity.
	 * Otherwise every label is filled from mHttp's fields. It runs from onResume, from onUpdateUI
	 * and on GET_TIME_LIST.
	 */
	public void initData() {
		if (TextUtils.isEmpty(mHttp.mDeviceID)) // 没有机器
		{
			onClearDeviceData();
		} else if(!mHttp.mIsConnect){
			onClearDeviceData();
			mLayout_fill2.setVisibility(View.VISIBLE);
			finish();
		}
		else {	//机器已连接正常
			mLayout_fill2.setVisibility(View.GONE);
			mSpeed = mHttp.mWindSpeed;
			mIntAirAuality = mHttp.mAirQuality;
			mFilterTime = mHttp.mFilterTime;// 滤网时间就不判断了。
			mDevicePower = mHttp.mBatterPower;
			isOpen = mHttp.mSwitchState==1?true:false;
			// Clamps an out-of-range speed to auto, so 0 or 4 becomes 3. The result is also
			// recorded in mCurWindSpeed as the value a failed speed upload rolls back to.
			mSpeed=(mSpeed<1||mSpeed>3)?SPEED_AUTO:mSpeed;
			mCurWindSpeed=mSpeed;
			if(mHttp.mIsDC==0)//表示为直流
			{
				TextView_PowerPrompt.setText(getResources().getString(R.string.pro_battery_dc));
			}else {
				showPower(mDevicePower);
			}
			onrefreshSpeed();
			// Runs before the open check, so mAir_Grade is current when onStartupdate starts the
			// frame timer.
			onRefreshAirShow(mIntAirAuality);
			if (mHttp.mIsConnect && isOpen) { 
				onRefreshAirShow(mIntAirAuality);
				onStartupdate();
				image_open.setImageDrawable(getResources().getDrawable(
						R.drawable.switch_on));
			} else {
				onStopUpdate();
				image_open.setImageDrawable(getResources().getDrawable(
						R.drawable.switch_off));
			}
			// mRunTime is split by 60 into two numbers, with the hour and minute strings after
			// each. For example, 125 gives "2", the hour text, "5", the minute text. Zero or a
			// negative value shows blanks.
			if (mHttp.mRunTime <= 0 ) {
				TextView_runTime.setText("  ");
			} else {
				String str = String.format("%d%s%d%s",
						mHttp.mRunTime / 60,
						getResources().getString(R.string.pro_run_hour),
						mHttp.mRunTime % 60,
						getResources().getString(R.string.pro_run_min));
				TextView_runTime.setText(str);
			}
			// Both branches show mStr_Start_Time; only the timer icon differs.
			if (mHttp.mModeTime.mIsOpen) {
				image_time.setImageDrawable(getResources().getDrawable(
						R.drawable.time_on));
				TextView_time.setText(mHttp.mModeTime.mStr_Start_Time);
			} else {
				image_time.setImageDrawable(getResources().getDrawable(
						R.drawable.time_off));
				TextView_time.setText(mHttp.mModeTime.mStr_Start_Time);
			}
		}
	}
	/**
	 * Restarts the frame timer at one tick per 200 ms with no initial delay. A fresh Task_Ani is
	 * needed because a cancelled task cannot be rescheduled, and the new task's counter starts
	 * again from 0.
	 */
	private void onScheduleTimer_Ani() {
		if (mTask_ani != null) {
			mTask_ani.cancel();
		}
		mTask_ani = new Task_Ani();
		mTimer_ani.schedule(mTask_ani, 0, 200);
	}
	private void onStopTimer_Ani() {
		if (mTask_ani != null) {
			mTask_ani.cancel();
		}
	}
	/**
	 * Redraws the icon and label for mSpeed. Any value other than the three codes leaves both as
	 * they are.
	 */
	public void onrefreshSpeed() {
		switch (mSpeed) {
		case SPEED_HIGH:
			image_speed.setImageDrawable(getResources().getDrawable(
					R.drawable.speed_high));
			TextView_speed.setText(getResources().getString(
					R.string.pro_speed_high));
			break;
		case SPEED_LOW:
			image_speed.setImageDrawable(getResources().getDrawable(
					R.drawable.speed_low));
			TextView_speed.setText(getResources().getString(
					R.string.pro_speed_low));
			break;
		case SPEED_AUTO:
			image_speed.setImageDrawable(getResources().getDrawable(
					R.drawable.speed_auto));
			TextView_speed.setText(getResources().getString(
					R.string.pro_speed_auto));
			break;
		default:
			break;
		}
	}
	/**
	 * When ret is true, reloads from mHttp and sets the prompt to disconnected, cleaning finished,
	 * or online. In every case, including ret false, the prompt is hidden 2 s later through
	 * MSG_PRO.
	 */
	private void onUpdateUI(boolean ret) {
			if (ret) {
				initData();
				if(!mHttp.mIsConnect){
					TextView_StatuPrompt.setText(getResources().getString(
							R.string.pro_device_dis));
					layout_prompt.setVisibility(View.VISIBLE);
				}
				else {
					if(mHttp.mCleanComplete == 1) {
						TextView_StatuPrompt.setText(getResources().getString(
								R.string.pro_clean_end));
						}
					else{
						TextView_StatuPrompt.setText(getResources().getString(
								R.string.pro_device_online));
					}
				}
			} 

		Message msg1 = new Message();
		msg1.what = MSG_PRO;
		mHandlerUpdate.removeMessages(msg1.what);
		mHandlerUpdate.sendMessageDelayed(msg1, 2000);
	}
	// 当前上下没有机器,做相应处理
	private void onClearDeviceData() {
		// Shows the no-device prompt, blanks every device label, stops the animation and shows the
		// switch as off. isOpen itself is not changed here.
		TextView_StatuPrompt.setText(getResources().getString(
				R.string.pro_nodevice));
		layout_prompt.setVisibility(View.VISIBLE);
		TextView_time.setText("  ");
		onStopUpdate();
		image_open.setImageDrawable(getResources().getDrawable(
				R.drawable.switch_off));
		TextView_runTime.setText("  ");
		TextView_PowerPrompt.setText(" ");
		TextView_speed.setText(" ");

	}

	/**
	 * 启动定时器，如果时间3s内没有效果则渐渐消失
	 */
	private void onScheduleTimer() {
		// A new Task_ShowPrompt is needed each time. It posts code 1 once after 3 s and then
		// cancels itself, so the 1 s period never repeats.
		if (mTask_ShowPrompt != null) {
			mTask_ShowPrompt.cancel();
		}
		mTask_ShowPrompt = new Task_ShowPrompt();
		mTimer_ShowPrompt.schedule(mTask_ShowPrompt, 3000, 1000);
	}

	/**
	 * Starts the frame animation and shows the switch as on. It does not change isOpen.
	 */
	private void onStartupdate() {
		onScheduleTimer_Ani();
		image_open.setImageDrawable(getResources().getDrawable(
				R.drawable.switch_on));
	}

	/**
	 * Removing queued MSG_UPDATEANI after cancelling the task stops a frame that was already
	 * posted from replacing the still image set on the next line.
	 */
	private void onStopUpdate() {
		onStopTimer_Ani();
		mHandlerUpdate.removeMessages(MSG_UPDATEANI);
		mImage_updateAni.setImageBitmap(mBmp_purify);
		image_open.setImageDrawable(getResources().getDrawable(
				R.drawable.switch_off));
	}
	/**
	 * Unregisters both receivers, cancels all three Timers and removes queued handler messages, so
	 * no timer thread or delayed message reaches the views after the activity is gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mConReceiver != null)
			unregisterReceiver(mConReceiver);
		if (obneniaReceiver != null)
			unregisterReceiver(obneniaReceiver);
		if(mTimer_ShowPrompt!=null)
			mTimer_ShowPrompt.cancel();
		mTimer_ani.cancel();
		mTimer_msg.cancel();
		mHandlerUpdate.removeMessages(MSG_PRO);
		mHandlerUpdate.removeMessages(MSG_OPEN);
		mHandlerUpdate.removeMessages(MSG_UPDATE);
		mHandlerUpdate.removeMessages(MSG_TIME);
		mHandlerUpdate.removeMessages(MSG_UPDATEANI);
		mHandlerUpdate.removeMessages(MSG_SPEED);
		Applicationwinext app = Applicationwinext
				.getApplication();
		app.removeActivity(this);
	 
	}
	/**
	 * Only results for the ACT_SET request are acted on; any other request or result code just
	 * reaches super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Act_Set's LOG_OUT closes the connection and unbinds before finishing; its DELETE_DEVICE
		// only drops mConService.
		if (requestCode == ACT_SET && resultCode == LOG_OUT) {
			Log.e("ACTMAIN", "LOGOUT");
			onExit();
			finish();
		}else if (requestCode == ACT_SET && resultCode == DELETE_DEVICE) {
			Log.e("ACTMAIN", "Delete");
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pass-through to Activity. The refresh gesture is handled by the touch listener on
	 * mLayout_pro, not here.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Dispatches on the view ID. Speed, switch and timer taps change the screen at once and queue
	 * the real command 1 s later on mHandlerUpdate. In try-out mode the command is not queued.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_back:
			// In try-out mode result code 1 is set before finishing; otherwise the result is left
			// unset.
			if(mTryOut)
				setResult(1);
			finish();
			break;
		case R.id.textview_set:
			 // Try-out mode offers the login dialog in place of settings. Otherwise Act_Set opens
			 // with ACT_SET, so its LOG_OUT or DELETE_DEVICE result comes back to
			 // onActivityResult.
			 if(mTryOut){
				onDialogLog();
			 }
			 else{
				 Intent intent = new Intent(this, Act_Set.class);
					startActivityForResult(intent, ACT_SET);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
			}
			break;
		case R.id.image_speed:
			// cycles low -> high -> auto -> low
			if(mHttp.mIsConnect&&isOpen){
				if (mSpeed == SPEED_LOW) {
					mSpeed = SPEED_HIGH;
					onrefreshSpeed();
					if (!mTryOut) {
						Message msg = new Message();
						msg.what = MSG_SPEED;
						Bundle data = new Bundle();
						data.putString("speed", "1");
						msg.setData(data);
						mHandlerUpdate.removeMessages(msg.what);
						mHandlerUpdate.sendMessageDelayed(msg, 1000);
					}
				} else if (mSpeed == SPEED_HIGH) {
					mSpeed = SPEED_AUTO;
					onrefreshSpeed();
					if (!mTryOut) {
						Message msg = new Message();
						msg.what = MSG_SPEED;
						Bundle data = new Bundle();
						data.putString("speed", "3");
						msg.setData(data);
						mHandlerUpdate.removeMessages(msg.what);
						mHandlerUpdate.sendMessageDelayed(msg, 1000);
					}
				} else if (mSpeed == SPEED_AUTO) {
					mSpeed = SPEED_LOW;
					onrefreshSpeed();
					if (!mTryOut) {
						Message msg = new Message();
						msg.what = MSG_SPEED;
						Bundle data = new Bundle();
						data.putString("speed", "2");
						msg.setData(data);
						mHandlerUpdate.removeMessages(msg.what);
						mHandlerUpdate.sendMessageDelayed(msg, 1000);
					}
				}
			}
			break;
		case R.id.image_open:
			if(mHttp.mIsConnect){
				// The switch flips on screen straight away. The command goes out after 1 s, and
				// the DEVICE_OPEN or DEVICE_CLOSE broadcast sets the state again from the reply:
				// kept if the device takes it, even after a status refresh in between, put back
				// if the device refuses it. In try-out mode nothing is sent and only the
				// animation changes.
				isOpen = isOpen == true ? false : true;
				if (isOpen) {
					mProgressBar_update.setVisibility(View.VISIBLE);
					TextView_StatuPrompt.setText(getResources().getString(
							R.string.pro_device_opening));
					layout_prompt.setVisibility(View.VISIBLE);
					image_open.setImageDrawable(getResources().getDrawable(
							R.drawable.switch_on));
					// MSG_PRO hides the opening prompt 2 s after the tap, whether or not a reply
					// has arrived by then.
					Message msg1 = new Message();
					msg1.what = MSG_PRO;
					mHandlerUpdate.removeMessages(msg1.what);
					mHandlerUpdate.sendMessageDelayed(msg1, 2000);
					if (!mTryOut){
						Message msg = new Message();
						msg.what = MSG_OPEN;
						Bundle data = new Bundle();
						data.putString("open", "1");
						msg.setData(data);
						mHandlerUpdate.removeMessages(msg.what);
						mHandlerUpdate.sendMessageDelayed(msg, 1000);
					}
					else{
						onStartupdate();
					}
				}
				else{
					mProgressBar_update.setVisibility(View.VISIBLE);
					TextView_StatuPrompt.setText(getResources().getString(
							R.string.pro_device_closeing));
					layout_prompt.setVisibility(View.VISIBLE);
					image_open.setImageDrawable(getResources().getDrawable(
							R.drawable.switch_off));
					Message msg1 = new Message();
					msg1.what = MSG_PRO;
					mHandlerUpdate.removeMessages(msg1.what);
					mHandlerUpdate.sendMessageDelayed(msg1, 2000);
					if (!mTryOut){
						Message msg = new Message();
						msg.what = MSG_OPEN;
						Bundle data = new Bundle();
						data.putString("open", "0");
						msg.setData(data);
						mHandlerUpdate.removeMessages(msg.what);
						mHandlerUpdate.sendMessageDelayed(msg, 1000);
					}
					else{
						onStopUpdate();
					}
				}
			}
			break;
		case R.id.image_time:
			if(mHttp.mIsConnect){
				// Flips the flag on the shared mHttp.mModeTime object itself, and MSG_TIME later
				// sends that object as it is at that moment. Two taps within 1 s flip it back and
				// replace the first message, so the unchanged state is uploaded once.
				mHttp.mModeTime.mIsOpen = mHttp.mModeTime.mIsOpen ? false : true;
				if (mHttp.mModeTime.mIsOpen) {
					image_time.setImageDrawable(getResources().getDrawable(
							R.drawable.time_on));
				} else {
					image_time.setImageDrawable(getResources().getDrawable(
							R.drawable.time_off));
				}
				if (!mTryOut) {
					Message msg = new Message();
					msg.what = MSG_TIME;
					mHandlerUpdate.removeMessages(msg.what);
					mHandlerUpdate.sendMessageDelayed(msg, 1000);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Maps level 0 to the low-battery text and 1 to 5 to steps of 20%; for example, 3 shows "60%".
	 * Any other value leaves strPro null, which is then passed to setText.
	 */
	private void showPower(int bytePower) {
		String strPro = null;
		switch (bytePower) {
		case 0:
			strPro = getResources().getString(R.string.battery_low);
			break;
		case 1:
			strPro = "20%";
			break;
		case 2:
			strPro = "40%";
			break;
		case 3:
			strPro = "60%";
			break;
		case 4:
			strPro = "80%";
			break;
		case 5:
			strPro = "100%";
			break;
		default:
			break;
		}
		TextView_PowerPrompt.setText(strPro);

	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes mHttp and unbinds the service. mConService is set to null after unbinding, so a
	 * second call skips the unbind step.
	 */
	public void onExit() {
		mHttp.onClose();
		if (mConService != null) {
			try {
				unbindService(mConService);
			} catch (IllegalArgumentException e) {
				// the bind in onCreate did not succeed
			}
			mConService = null;
		}
	}

	/**
	 * Returns a new ARGB_8888 bitmap the size of bit, drawn rotated by rotate degrees about its
	 * centre. The new canvas starts fully transparent. Parts rotated outside the original width
	 * and height are cut off. The source bitmap is not modified.
	 */
	public static Bitmap getRotatedBitmap(Bitmap bit, int rotate) {
		Bitmap bitmap = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawARGB(0, 0, 0, 0);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		canvas.rotate(rotate, bit.getWidth() / 2, bit.getHeight() / 2);
		canvas.clipRect(0, 0, bit.getWidth(), bit.getHeight());
		canvas.drawBitmap(bit, 0, 0, paint);

		return bitmap;
	}

	/**
	 * 通过空气质量的值显示空气状态；
	 */
	void onRefreshAirShow(int intAirAuality) {
		// Both 0 to 35 and 36 to 75 give grade 1, each with its own text. 76 to 150 gives grade 2
		// and 151 and up gives grade 3; for example, 100 gives grade 2. A negative value matches
		// no branch and leaves the text, colour and mAir_Grade unchanged.
		if (intAirAuality >= 0 && intAirAuality <= 35) {
			mAir_Grade = 1;
			TextView_AirShow.setTextColor(getResources().getColor(
					R.color.air_good));
			TextView_AirShow.setText(getResources()
					.getString(R.string.air_well));
		} else if (intAirAuality >= 36 && intAirAuality <= 75) {
			mAir_Grade = 1;
			TextView_AirShow.setTextColor(getResources().getColor(
					R.color.air_good));
			TextView_AirShow.setText(getResources()
					.getString(R.string.air_good));
		} else if (intAirAuality >= 76 && intAirAuality <= 150) {
			mAir_Grade = 2;
			TextView_AirShow.setTextColor(getResources().getColor(
					R.color.air_ordinary));
			TextView_AirShow.setText(getResources().getString(
					R.string.air_general));
		} else if (intAirAuality >= 151) {
			mAir_Grade = 3;
			TextView_AirShow.setTextColor(getResources().getColor(
					R.color.air_bad));
			TextView_AirShow.setText(getResources()
					.getString(R.string.air_bad));
		}
	}
	/**
	 * Asks a try-out user to log in. OK opens Act_RegisterOrLogin and then calls exit on the
	 * Applicationwinext instance. Cancel does nothing beyond the dialog's own dismissal.
	 */
	public void onDialogLog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.title_logpro))
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(
						getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(mContext,
										Act_RegisterOrLogin.class);
								startActivity(intent);
								Applicationwinext app = Applicationwinext
										.getApplication();
								app.exit();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create(); 		
		alertDialog.show();
	}

	/**
	 * Created on the main thread with no Looper argument, so it is bound to the main looper and
	 * every case runs on the UI thread. Timer tasks post here because they run on Timer threads,
	 * which must not touch views. The network cases hand off to AsyncTasks.
	 */
	public Handler mHandlerUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Code 1 from Task_ShowPrompt makes the prompt INVISIBLE, keeping its space, while
				// MSG_PRO below uses GONE.
				layout_prompt.setVisibility(View.INVISIBLE);
				break;
			case MSG_SPEED:
				String strSpeed = msg.getData().getString("speed");
				AsyncTaskSpeed taskSpeed = new AsyncTaskSpeed();
				taskSpeed.execute(strSpeed);
				break;
			case MSG_OPEN:
				String stropen = msg.getData().getString("open");
				AsyncTaskOpenDevice taskOpen = new AsyncTaskOpenDevice();
				taskOpen.execute(stropen);
				break;
			case MSG_UPDATE:
				MainActivity.this.onRefresh();
				break;
			case MSG_TIME:
				AsyncTaskSetTime task = new AsyncTaskSetTime();
				task.execute(mHttp.mModeTime);
				break;
			case MSG_UPDATEANI:
				// frames play forward then backward
				int cur = msg.getData().getInt("cur");
				// Task_Ani sends cur as 1 through 13, then 0. Values up to 7 are used as they are,
				// and 8 to 13 map to 6 down to 1. One 14-tick cycle therefore shows frames 0 to 7,
				// then 6 to 1, taking 2.8 s at 200 ms a tick.
				if (cur > 7) {
					onAniBitmap(14 - cur);
				} else {
					onAniBitmap(cur);
				}
				break;
			case MSG_PRO:
				layout_prompt.setVisibility(View.GONE);
				break;
			case MSG_KEEPALIVE:
				AsyncTaskKeepAlive taskAlive = new AsyncTaskKeepAlive();
				// AsyncTaskKeepAlive ignores its parameters, so an empty array is passed.
				taskAlive.execute(new CModeTime[0]);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Posts code 1 to hide the prompt. It first cancels and clears the task stored in
	 * mTask_ShowPrompt, which is this task when onScheduleTimer scheduled it, so the task fires
	 * once.
	 */
	class Task_ShowPrompt extends TimerTask {

		@Override
		public void run() {
			if (mTask_ShowPrompt != null) {
				mTask_ShowPrompt.cancel();
				mTask_ShowPrompt = null;
			}
			Message msg = new Message();
			msg.what = 1;
			mHandlerUpdate.sendMessage(msg);
		}
	}
	/**
	 * Runs on mTimer_msg's thread and only posts MSG_KEEPALIVE, replacing any keep-alive still
	 * queued. The handler then starts the AsyncTask from the main thread, as AsyncTask requires.
	 */
	class Task_msg extends TimerTask {

		@Override
		public void run() {
			Message msg= new Message();
			msg.what=MSG_KEEPALIVE;
			mHandlerUpdate.removeMessages(msg.what);
			mHandlerUpdate.sendMessageDelayed(msg, 10);
		}
	}
	/**
	 * The counter x starts at 0 and advances before use, so the first frame number posted is 1.
	 * The count wraps from 13 back to 0.
	 */
	class Task_Ani extends TimerTask {
		int x = 0;

		@Override
		public void run() {
			x = (++x) % 14;
			Message msg = new Message();
			msg.what = MSG_UPDATEANI;
			Bundle data = new Bundle();
			data.putInt("cur", x);
			msg.setData(data);
			mHandlerUpdate.sendMessage(msg);

		}

	}

	/**
	 * Sets the prompt from the mobile and Wi-Fi connection state. With neither connected, a
	 * no-network notice stays visible. With exactly one connected, the normal notice shows and is
	 * hidden after 2 s. With both connected, no branch matches and the prompt is left as it is.
	 */
	class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// a network type the device lacks is reported as null
			boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
			boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
			if (!mobConnected && !wifiConnected) {
				TextView_StatuPrompt.setText(getResources().getString(
						R.string.net_noline));
				mProgressBar_update.setVisibility(View.INVISIBLE);
				layout_prompt.setVisibility(View.VISIBLE);
			} else if (mobConnected && !wifiConnected) {
				TextView_StatuPrompt.setText(getResources().getString(
						R.string.net_normal));
				mProgressBar_update.setVisibility(View.INVISIBLE);
				layout_prompt.setVisibility(View.VISIBLE);
				Message msg1 = new Message();
				msg1.what = MSG_PRO;
				mHandlerUpdate.removeMessages(msg1.what);
				mHandlerUpdate.sendMessageDelayed(msg1, 2000);
			} else if (!mobConnected && wifiConnected) {
				TextView_StatuPrompt.setText(getResources().getString(
						R.string.net_normal));
				mProgressBar_update.setVisibility(View.INVISIBLE);
				layout_prompt.setVisibility(View.VISIBLE);
				Message msg1 = new Message();
				msg1.what = MSG_PRO;
				mHandlerUpdate.removeMessages(msg1.what);
				mHandlerUpdate.sendMessageDelayed(msg1, 2000);
			}
		}
	}

	/**
	 * Registered without a Handler, so onReceive runs on the main thread and writes views
	 * directly. Each action updates one field or one group of views. The extras' defaults decide
	 * what a missing value shows; for example, a DEVICE_POWER without "DevicePower" shows 60%.
	 */
	protected BroadcastReceiver obneniaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DEVICE_POWER)) {
				mDevicePower = intent.getIntExtra("DevicePower", 3);
				showPower(mDevicePower);
			} else if (action.equals(AIR_QUALITY)) {
				// Air readings are dropped while the device is treated as off.
				if (isOpen) {
					mIntAirAuality = intent.getIntExtra("AirQuality", 100);
					onRefreshAirShow(mIntAirAuality);
				}
			} else if (action.equals(FILTER_TIME)) {
				mFilterTime = intent.getIntExtra("FilterTime", 100);
			} else if (action.equals(NET_DISCONNECT)) {
				Toast.makeText(
						context,
						MainActivity.this.getResources().getString(
								R.string.net_disconnect), Toast.LENGTH_LONG)
						.show();
			} else if (action.equals(LOGIN_RET)) {
				Toast.makeText(context,
						"login success!", Toast.LENGTH_LONG).show();

			} else if (action.equals(WIND_SPEED)) {
				// This speed is not clamped. A value outside 1..3 leaves the speed icon and text
				// as they were. The reported speed is the confirmed one a failed upload rolls back to.
				mSpeed = intent.getIntExtra("WindSpeed", SPEED_AUTO);
				mCurWindSpeed = mSpeed;
				Log.e("wind speed", String.valueOf(mSpeed));
				onrefreshSpeed();
			} else if (action.equals(DEVICE_STATE)) {
				isOpen = intent.getBooleanExtra("DeviceOpen", false);
				Log.e("DeviceOpen", "DeviceOpen");
				if (isOpen) {
					Log.e("DeviceOpen", "Open");
					onRefreshAirShow(mIntAirAuality);
					onStartupdate();
				} else {
					Log.e("DeviceOpen", "Close");
					onStopUpdate();
				}
			} else if (action.equals(DEVICE_OPEN)) {
				// "state" defaults to false, so a reply without it counts as a failed open. The
				// switch goes back to off and the failure prompt shows for 2 s.
				image_open.setEnabled(true);
				boolean result = intent.getBooleanExtra("state", false);
				if (!result) {
					Log.e("device", "open fail");
					isOpen = false;
					image_open.setImageDrawable(getResources().getDrawable(
							R.drawable.switch_off));
					TextView_StatuPrompt.setText(getResources().getString(
							R.string.device_open_fail));
					mProgressBar_update.setVisibility(View.INVISIBLE);
					layout_prompt.setVisibility(View.VISIBLE);
					Message msg1 = new Message();
					msg1.what = MSG_PRO;
					mHandlerUpdate.removeMessages(msg1.what);
					mHandlerUpdate.sendMessageDelayed(msg1, 2000);
				}
				else {
					isOpen = true;
					image_open.setImageDrawable(getResources().getDrawable(
							R.drawable.switch_on));
					onStartupdate();
					onRefreshAirShow(mIntAirAuality);
					mProgressBar_update.setVisibility(View.INVISIBLE);
					layout_prompt.setVisibility(View.INVISIBLE);
				}
			} else if (action.equals(DEVICE_CLOSE)) {
				image_open.setEnabled(true);
				// Mirror of DEVICE_OPEN. A failed close sets isOpen back to true and the switch
				// icon to on; a successful one stops the animation.
				boolean result = intent.getBooleanExtra("state", false);
				if (!result) {
					Log.e("device", "close fail");
					isOpen = true;
					image_open.setImageDrawable(getResources().getDrawable(
							R.drawable.switch_on));
					TextView_StatuPrompt.setText(getResources().getString(
							R.string.device_close_fail));
					mProgressBar_update.setVisibility(View.INVISIBLE);
					layout_prompt.setVisibility(View.VISIBLE);
					Message msg1 = new Message();
					msg1.what = MSG_PRO;
					mHandlerUpdate.removeMessages(msg1.what);
					mHandlerUpdate.sendMessageDelayed(msg1, 2000);
				}
				else{
					isOpen = false;
					onStopUpdate();
					image_open.setImageDrawable(getResources().getDrawable(
							R.drawable.switch_off));
					mProgressBar_update.setVisibility(View.INVISIBLE);
					layout_prompt.setVisibility(View.INVISIBLE);
				}
			} else if(action.equals(UPDATE_MSG)){
				MainActivity.this.onUpdateUI(true);
			} else if(action.equals(REFRESH_MSG)){
				// A missing "ret" counts as success, so onUpdateUI reloads through initData.
				boolean ret = intent.getBooleanExtra("ret", true);
				MainActivity.this.onUpdateUI(ret);
			} else if(action.equals(GET_TIME_LIST)){
				MainActivity.this.initData();
				}
		}
	};
	/**
	 * Keeps the service's binder as mWinService while bound. onServiceDisconnected clears it when
	 * the connection to the service is lost.
	 */
	private ServiceConnection mConService = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mWinService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mWinService = IObneniaService.Stub.asInterface(service);
		}
	};
	/**
	 * Calls mHttp.onAlive on a background thread. The result is not used on the main thread.
	 */
	class AsyncTaskKeepAlive extends AsyncTask<CModeTime, Void, Boolean>{
		@Override
		protected Boolean doInBackground(CModeTime... params) {
			return mHttp.onAlive();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Sends "1" or "0" through mHttp.onUpLoadOpenDevice off the main thread. The return value is
	 * not acted on here; the switch is set in the DEVICE_OPEN and DEVICE_CLOSE branches of
	 * obneniaReceiver.
	 */
	class AsyncTaskOpenDevice extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return mHttp.onUpLoadOpenDevice(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Uploads the mHttp.mModeTime object that MSG_TIME passes in, with the timer state as it was
	 * when the message fired.
	 */
	class AsyncTaskSetTime extends AsyncTask<CModeTime, Void, Boolean> {

		@Override
		protected Boolean doInBackground(CModeTime... params) {
			return mHttp.onUpLoadTimeList(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * onPostExecute runs on the main thread, so it can change mSpeed and the views directly. The
	 * speed image is re-enabled after every upload, whatever the result.
	 */
	class AsyncTaskSpeed extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return mHttp.onUpLoadSpeedControl(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// roll back to the last confirmed speed on failure
			if (!result) {
				// Example: the confirmed speed is low (2), a tap moves it to high (1), and the
				// upload fails. mSpeed returns to 2 and the low icon is redrawn. On success, high
				// becomes the confirmed speed instead.
				mSpeed = mCurWindSpeed;
				onrefreshSpeed();
			} else {
				mCurWindSpeed = mSpeed;
			}
			image_speed.setEnabled(true);
			super.onPostExecute(result);
		}

	}
}
