/*
 * Shows the devices bound to the account in a pull-to-refresh list and lets the user open, add,
 * switch or unbind one, with the shared httpRequest instance holding the device data and doing the
 * network calls. initData copies mHttp.mList_id into the adapter's list; it runs on every resume
 * and on each "com.obnenia.app.getdevicelist" broadcast. A 30-second TimerTask and the pull
 * gesture post messages to the main-thread handler, which starts fetches only while mHttp.mIsNet
 * is true. A connectivity receiver keeps that flag current and shows a short status banner. Unbind
 * and switch run as AsyncTasks behind the ProgressDialog kept in mPro.
 */
package com.obnenia.app.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.UI.set.Act_Set_BindDevice;
import com.obnenia.app.UI.set.Adapter_bindDeviceList;
import com.obnenia.app.UI.set.user;
import com.obnenia.app.manager.httpRequest;
import com.obnenia.app.view.ObneniaPullRefreshView;
import com.melvavel.app.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class Act_DeviceList extends Activity implements ObneniaPullRefreshView.RefreshListener{
	private Context mContext;
	private ObneniaPullRefreshView mRefreshableView;
	private Button mBut_adddevice;
	private ListView mListview_user;
	private Adapter_bindDeviceList mAdapterbindList;
	private ProgressDialog mPro;
	/**
	 * The adapter is built on this list, so initData clears and refills this same object instead
	 * of assigning a new one.
	 */
	private ArrayList<user> lists_user = new ArrayList<user>();
	/**
	 * Row index of the unbind in progress; AsyncTaskDeleteBind.onPostExecute uses it to remove
	 * that row from both lists.
	 */
	public int mPosition;
	private httpRequest mHttp;
	/**
	 * Static, and reassigned to the newest instance in each onCreate.
	 */
	public static Act_DeviceList mInstance;
	private ConnectionChangeReceiver mConReceiver;
	private Task_device mTask_device;
	private Timer mTimer_device = new Timer();
	private TextView textview_pro;
	/**
	 * Stops AsyncTaskGetBindList fetches from overlapping: a task that starts while another is
	 * fetching returns false without calling the server.
	 */
	private boolean mIsGetBindList = false;

	/**
	 * The old task is cancelled and a new one is made because a cancelled TimerTask cannot be
	 * scheduled again, and onResume calls this every time. The first run comes after 50 ms, then
	 * one run every 30000 ms.
	 */
	private void onScheduleTimerGetDevice() {
		if (mTask_device != null) {
			mTask_device.cancel();
		}
		mTask_device = new Task_device();
		mTimer_device.schedule(mTask_device, 50, 30000);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_devicelist);
		mContext = this;
		mHttp = httpRequest.getInstance(this);
		mInstance = this;
		mAdapterbindList = new Adapter_bindDeviceList(lists_user, mContext);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnenia.app.getdevicelist");
		// Both receivers registered here are unregistered in onDestroy.
		registerReceiver(obneniaReceiver, filter);
		IntentFilter filter1 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mConReceiver = new ConnectionChangeReceiver();
		registerReceiver(mConReceiver, filter1);
		mRefreshableView = (ObneniaPullRefreshView) findViewById(R.id.linear_refresh);
		mRefreshableView.setRefreshListener(this);
		mBut_adddevice = (Button) findViewById(R.id.but_addevice);
		textview_pro = (TextView) findViewById(R.id.textview_pro);
		textview_pro.setVisibility(View.GONE);
		mListview_user = (ListView) findViewById(R.id.list_user);
		mListview_user.setAdapter(mAdapterbindList);

		mListview_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The tapped device's id, name, online state, speed and switch state go into the
				// shared mHttp fields before any navigation. An offline row still updates these
				// fields but does not open MainActivity.
				mHttp.mDeviceID = lists_user.get(arg2).getNum();
				mHttp.mDeviceName = lists_user.get(arg2).getName();
				mHttp.mIsConnect = lists_user.get(arg2).mIsonline;
				mHttp.mWindSpeed = lists_user.get(arg2).mSpeed;
				mHttp.mSwitchState = lists_user.get(arg2).mIsopen;
				if (lists_user.get(arg2).mIsonline) {
					Intent intent1 = new Intent(mContext, MainActivity.class);
					startActivity(intent1);
				}
			}

		});
		mBut_adddevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, Act_Set_BindDevice.class);
				// onActivityResult matches request code 1 and refetches the bound devices whatever
				// result code the add screen returns.
				startActivityForResult(intent,1);	
			}
		});
	}
	

	/*************** 广播:接收命令，做出 行为 反馈 ***************/
	protected BroadcastReceiver obneniaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obnenia.app.getdevicelist")) {// 获取到设备列表
				Log.e("Act_Device_manage", "GET_DEVICE_LIST");
				initData();
			}
		}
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
	protected void onResume() {
		super.onResume();
		// Restarts the periodic fetch and shows the cached list at once, without waiting for the
		// first fetch.
		onScheduleTimerGetDevice();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing cancels the current TimerTask and removes pending handler messages, so nothing
		// refreshes or toasts while the screen is hidden. The Timer thread stays alive until
		// onDestroy.
		if(mTask_device != null){
			mTask_device.cancel();
		}
		mRefreshableView.finishRefresh();
		handler.removeMessages(REFRESH_DATA);
		handler.removeMessages(REFRESH_WIFILINK);
		handler.removeMessages(TIME_FINISH);
	}

	public void initData() {
		if (lists_user != null) {
			lists_user.clear();
		}
		// If mList_id is null or empty the list stays empty, and the adapter is still notified so
		// stale rows disappear.
		if (mHttp.mList_id != null) {
			if (mHttp.mList_id.size() > 0) {
				for (int i = 0; i < mHttp.mList_id.size(); i++) {
					user nUser = mHttp.mList_id.get(i);
					lists_user.add(nUser);
				}
			}
		}
		mAdapterbindList.notifyDataSetInvalidated();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			new Thread() {
				@Override
				public void run() {
					mHttp.onGetBindDevice();
				}
			}.start();
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPro != null) {
			if (mPro.isShowing()) {
				mPro.dismiss();
			}
		}
		unregisterReceiver(obneniaReceiver);
		unregisterReceiver(mConReceiver);
		if(mTask_device != null){
			mTask_device.cancel();
		}
		// Timer.cancel ends the timer thread. The Timer cannot take tasks after this, which is
		// fine because onResume does not run after onDestroy.
		mTimer_device.cancel();
	}
	
	// 切换绑定设备
	public void onShiftBinddialog(String deviceId) {
		// AsyncTaskshiftBind.onPostExecute dismisses this dialog after the server answers.
		mPro = ProgressDialog.show(mContext, null,null);
		AsyncTaskshiftBind taskLog = new AsyncTaskshiftBind();
		taskLog.execute(deviceId);
	}
	
	// 离线提示页面
	public void onDialogOffPro(){
		Intent intent = new Intent(mContext, Act_offPro.class);
		startActivity(intent);
	}
	// 取消绑定设备
	public void onDeleteDevice(String deviceId, int position) {
		mPosition = position;
		AsyncTaskDeleteBind task = new AsyncTaskDeleteBind();
		task.execute(deviceId);
		mPro = ProgressDialog.show(mContext, null,null);
		mPro.setCancelable(true);  //物理按键可取消
		mPro.setCanceledOnTouchOutside(false); //点击屏幕不可以取消
		// The dialog is cancelable, so this listener makes the back key also cancel the delete
		// task.
		mPro.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK
		                && event.getAction() == KeyEvent.ACTION_DOWN) {
		        	dialog.dismiss();
		        	// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
		        	// list is left unchanged. Returning false lets the dialog still handle the key
		        	// itself.
		        	task.cancel(true);
		        }
		        return false;
		    }
		});
	}
	
	// 刪除設備對話框
	public void onDialogDeleteDevice(final String deviceId, final int position) {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.title_removebind))
				.setPositiveButton(
						getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// 刪除設備
								onDeleteDevice(deviceId, position);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int whichButton) {
							}
						}).create();
		alertDialog.show();
	}

	class AsyncTaskDeleteBind extends AsyncTask<String, Void, Boolean> {
		String deviceid; 
		@Override
		protected Boolean doInBackground(String... params) {
			deviceid = params[0];
			return mHttp.onDeleteBind(params[0]);
		}
		
		@Override  
	    protected void onPostExecute(Boolean result) {
			if(result == false){
				Toast.makeText(mContext, getResources().getString(R.string.remove_fail), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext,getResources().getString(R.string.remove_success), Toast.LENGTH_SHORT).show();
				// The same index is removed from the shared list too. This keeps the two lists
				// aligned, since initData copied mList_id into lists_user in the same order.
				lists_user.remove(mPosition);
				mHttp.mList_id.remove(mPosition);
				mAdapterbindList.notifyDataSetChanged();
			}
			mPro.dismiss();
	        super.onPostExecute(result);  
	    } 
	}
	class AsyncTaskshiftBind extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return mHttp.onUpLoadShiftDevice(params[0]);
		}
		
		@Override  
	    protected void onPostExecute(Boolean result) {
			if(result == false){
				Toast.makeText(mContext, getResources().getString(R.string.change_fail), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext,getResources().getString(R.string.change_success), Toast.LENGTH_SHORT).show();
			}
			// 跳转到主页面
			Intent intent1 = new Intent(mContext, MainActivity.class);
			startActivity(intent1);
			mPro.dismiss();
	        super.onPostExecute(result);  
	    } 
	}
	/**************** 刷新UI ****************/
	private static final int TIME_FINISH = 1; // 定时完成
	private static final int REFRESH_DATA = 2; // 刷新数据
	private static final int REFRESH_WIFILINK = 3; // 隐藏网络状态提示

	@Override
	public void onRefresh(ObneniaPullRefreshView view) {
		// Each pull replaces any pending TIME_FINISH message. Only one finish is due, 2 seconds
		// after the latest pull.
		Message msg = new Message();
		msg.what = TIME_FINISH;
		handler.removeMessages(msg.what);
		handler.sendMessageDelayed(msg, 2 * 1000);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			switch (msg.what) {
			case TIME_FINISH:
				// Ends the pull animation and hides the banner first, then fetches only if the
				// network flag is set.
				mRefreshableView.finishRefresh();
				textview_pro.setVisibility(View.GONE);
				if(mHttp.mIsNet){
					AsyncTaskGetBindList task = new AsyncTaskGetBindList();
					task.execute();	
				}else{
					Toast.makeText(Act_DeviceList.this,getResources().getString(R.string.net_noline), Toast.LENGTH_SHORT).show();
				}
				break;
			case REFRESH_DATA:
				if (mHttp.mIsNet) {
					// Timer refreshes use a plain thread instead of AsyncTaskGetBindList, so the
					// mIsGetBindList guard does not apply to them.
					new Thread() {
						@Override
						public void run() {
							mHttp.onGetBindDevice();		
						}
					}.start();
				} else {
					Toast.makeText(Act_DeviceList.this,getResources().getString(R.string.net_noline), Toast.LENGTH_SHORT).show();
				}
				break;
			case REFRESH_WIFILINK:
				textview_pro.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The fetch result is not shown here; new data reaches the list only when initData runs again.
	 */
	class AsyncTaskGetBindList extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			if(mIsGetBindList){
				return false;
			}
			mIsGetBindList = true;
			boolean ret = mHttp.onGetBindDevice();
			mIsGetBindList = false;
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
	
	class Task_device extends TimerTask{
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = REFRESH_DATA;
			// TimerTask.run runs on the Timer's thread. Posting REFRESH_DATA to the handler moves
			// the work to the main thread, where the views and toasts are used.
			handler.removeMessages(msg.what);// 删除原有定时
			handler.sendMessageDelayed(msg, 10);
		}
	}
	
	// 网络状态监听
	class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager	.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// a network type the device lacks is reported as null
			boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
			// None connected sets mIsNet false and shows the offline text. Mobile only, or Wi-Fi
			// only, sets it true and shows the normal text. When both are connected, no branch
			// matches: for example, mobile=true and wifi=true skips all three, leaving the flag
			// and the banner unchanged.
			if (!mobConnected && !wifiNetInfo.isConnected()) {
				if (mHttp != null) {
					mHttp.mIsNet = false;
				}
				textview_pro.setText(getResources().getString(R.string.net_noline));
				textview_pro.setVisibility(View.VISIBLE);
				Message msg = new Message();
				msg.what = REFRESH_WIFILINK;
				handler.removeMessages(msg.what);// 删除原有定时
				// The banner hides itself 2 seconds later through REFRESH_WIFILINK. A newer change
				// replaces the pending hide, so the banner stays up for 2 seconds after the latest
				// change.
				handler.sendMessageDelayed(msg, 2 * 1000);
			} else if (mobConnected && !wifiNetInfo.isConnected()) {
				if (mHttp != null) {
					mHttp.mIsNet = true;
				}
				
				textview_pro.setText(getResources().getString(R.string.net_normal));
				textview_pro.setVisibility(View.VISIBLE);
				Message msg = new Message();
				msg.what = REFRESH_WIFILINK;
				handler.removeMessages(msg.what);// 删除原有定时
				handler.sendMessageDelayed(msg, 2 * 1000);
			} else if (!mobConnected && wifiNetInfo.isConnected()) {
				if (mHttp != null) {
					mHttp.mIsNet = true;
				}
				textview_pro.setText(getResources().getString(R.string.net_normal));
				textview_pro.setVisibility(View.VISIBLE);
				Message msg = new Message();
				msg.what = REFRESH_WIFILINK;
				handler.removeMessages(msg.what);// 删除原有定时
				handler.sendMessageDelayed(msg, 2 * 1000);
			}
		}
	}

}
