/*
 * Settings screen for the bound device: it shows the version and device name, switches a light,
 * unbinds the device, logs out, and opens the name, push, filter and time sub-screens. The device
 * state shown here (light status, device ID, version, name) is read from the shared httpRequest
 * object on create and resume, and the light toggle writes back to it. Network work runs in
 * AsyncTask subclasses. Light uploads pass through mHandlerUpdate with a one-second delay.
 * Unbinding shows a ProgressDialog until its task reports back. Outcomes reach the caller through
 * MainActivity result codes set before finish.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.UI.set.Act_Modify_Name;
import com.obnenia.app.UI.set.Act_Set_Push;
import com.obnenia.app.UI.set.Act_Set_time;
import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

public class Act_Set extends Activity implements OnClickListener {
	private Context mContext;
	private TextView TextView_back;
	private TextView TextView_device;
	private TextView TextView_version;
	private TextView TextView_deviceName;
	private TextView TextView_PushMsg;
	private TextView TextView_Time;
	private TextView TextView_Filter;
	private ImageView mImage_light;
	private LinearLayout linear_name;
	private ProgressDialog mPro;
	/**
	 * Obtained through httpRequest.getInstance; the light status, device ID, version and name used
	 * by this screen are read from its fields rather than kept locally.
	 */
	private httpRequest mHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_set);
		mContext = this;
		// Registers this activity with the application object; onDestroy removes it again, so the
		// two calls must stay paired.
		Applicationwinext app = Applicationwinext.getApplication();
		app.addActivity(this);

		mHttp = httpRequest.getInstance(this);
		linear_name = (LinearLayout) findViewById(R.id.linear_name);
		TextView_deviceName = (TextView) findViewById(R.id.textview_name); // device
		TextView_back = (TextView) findViewById(R.id.open_back);
		TextView_device = (TextView) findViewById(R.id.TextView_EqMange);
		TextView_PushMsg = (TextView) findViewById(R.id.TextView_PushMsg);
		TextView_version = (TextView) findViewById(R.id.textview_root);
		TextView_Filter = (TextView) findViewById(R.id.TextView_filter);
		TextView_Time = (TextView) findViewById(R.id.TextView_time);
		mImage_light = (ImageView) findViewById(R.id.ImageView_light);

		mImage_light.setOnClickListener(this);
		TextView_Filter.setOnClickListener(this);
		TextView_Time.setOnClickListener(this);
		TextView_back.setOnClickListener(this);
		TextView_device.setOnClickListener(this);
		TextView_PushMsg.setOnClickListener(this);
		findViewById(R.id.open_logout).setOnClickListener(this);
		linear_name.setOnClickListener(this);
		// Copies the version and device name from the request object into the application object
		// when the screen is created.
		app.mVersion = mHttp.mVersion;
		app.mDeviceName = mHttp.mDeviceName;
		initData();
	}

	@Override
	protected void onResume() {
		Applicationwinext app = Applicationwinext.getApplication();
		// The labels are filled here rather than in onCreate. onResume follows every onCreate and
		// every return from a sub-screen, so the labels show mHttp's current values each time.
		TextView_version.setText(mHttp.mVersion);
		TextView_deviceName.setText(mHttp.mDeviceName);
		initData();
		super.onResume();
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Lets the request object put its own state into the same bundle; onRestoreInstanceState
		// hands that bundle back to onRestoreAllData.
		mHttp.onSaveAllData(outState);
		Log.e("act_set", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mHttp.onRestoreAllData(savedInstanceState);
		Log.e("act_set", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Picks the icon from mHttp.mLightStatu: exactly 1 shows the on image, and any other value,
	 * such as 0, shows the off image.
	 */
	public void initData() {
		if (mHttp.mLightStatu == 1) {
			mImage_light.setImageDrawable(getResources().getDrawable(
					R.drawable.settime_on));
		} else {
			mImage_light.setImageDrawable(getResources().getDrawable(
					R.drawable.settime_off));
		}

	}

	/**
	 * Runs on the main thread. Message 1 carries the wanted light state under "statu" and starts
	 * one AsyncTaskLight, so the upload runs off the UI thread.
	 */
	public Handler mHandlerUpdate = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String statu = msg.getData().getString("statu");
				AsyncTaskLight task = new AsyncTaskLight();
				task.execute(new String[] { statu });
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An unbind may still be running when the activity is destroyed; dismissing here keeps its
		// progress dialog from outliving the window.
		if (mPro != null && mPro.isShowing()) {
			mPro.dismiss();
		}
		Applicationwinext app = Applicationwinext.getApplication();
		app.removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_back:
			finish();
			break;

		case R.id.linear_name:
			Intent intent0 = new Intent(Act_Set.this, Act_Modify_Name.class);
			startActivity(intent0);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case  R.id.TextView_PushMsg:
			Intent intent1 = new Intent(Act_Set.this, Act_Set_Push.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.TextView_EqMange:
			// Unbinding needs a network; without one only a toast is shown, and no dialog or task
			// starts.
			if (isNetworkConnected(mContext) == false) {
				Toast.makeText(
						mContext,
						getResources().getString(R.string.net_promptopen),
						Toast.LENGTH_SHORT).show();
			} else {
				onDeleteDevice(mHttp.mDeviceID);
			}
			break;
		case R.id.open_logout:
			onDialogLogOut();
			break;
		case R.id.TextView_filter:
			Intent intent2 = new Intent(Act_Set.this, ActivityFilter.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.TextView_time:
			Intent intent3 = new Intent(Act_Set.this, Act_Set_time.class);
			startActivity(intent3);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.ImageView_light:
			if (isNetworkConnected(mContext) == false) {
				Toast.makeText(
						mContext,
						getResources().getString(R.string.net_promptopen),
						Toast.LENGTH_SHORT).show();
			} else {
				Message msg;
				// The icon and mLightStatu change at once, before any upload; the upload's outcome
				// is never used to change them back.
				if (mHttp.mLightStatu == 1) {
					mHttp.mLightStatu = 0;
					mImage_light.setImageDrawable(getResources().getDrawable(
							R.drawable.settime_off));
					msg = new Message();
					msg.what = 1;
					Bundle data = new Bundle();
					data.putString("statu", "0");
					msg.setData(data);
				} else {
					mHttp.mLightStatu = 1;
					mImage_light.setImageDrawable(getResources().getDrawable(
							R.drawable.settime_on));
					msg = new Message();
					msg.what = 1;
					Bundle data = new Bundle();
					data.putString("statu", "1");
					msg.setData(data);
				}
				// upload the light state after a short delay, dropping any pending one
				mHandlerUpdate.removeMessages(msg.what);
				// Example: tapping on, off, on within one second leaves only the last message
				// queued, so a single upload with "1" is sent about a second after the final tap.
				mHandlerUpdate.sendMessageDelayed(msg, 1000);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when a context is given, an active network exists and that network reports
	 * itself available; a null context or no active network gives false.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/*
	 * StartShareApp:(开始分享). void
	 */
	public static void StartShareApp(Context context, String szChooserTitle,
			String title, String msg) {
		// Builds a plain-text share intent with the given subject and body and wraps it in a
		// chooser titled szChooserTitle, so the user picks the receiving app each time.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		context.startActivity(Intent.createChooser(intent, szChooserTitle));
	}

	public void onDialogLogOut() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.title_logout))
				.setMessage(
						getResources().getString(R.string.title_logoutprompt))
				.setPositiveButton(
						getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming opens the login screen, clears the saved password by
								// storing null, then returns LOG_OUT to the caller and closes this
								// screen.
								Intent intent = new Intent(mContext,
										Act_RegisterOrLogin.class);
								startActivity(intent);
								ObneniaSharePreferences sp = new ObneniaSharePreferences(mContext);
								sp.onSavePassWord(null);
								setResult(MainActivity.LOG_OUT);
								finish();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							// Cancel needs no action; the dialog button dismisses the dialog on
							// its own.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();

		alertDialog.show();
	}

	public void onDeleteDevice(String deviceID) {
		// The dialog is shown before the task starts and is dismissed in onPostExecute on either
		// outcome; deviceID must be non-null because it is lowercased before being sent.
		mPro = ProgressDialog.show(mContext, null, null);
		AsyncTaskDeleteBind task = new AsyncTaskDeleteBind();
		task.execute(new String[] { deviceID.toLowerCase() });
	}

	class AsyncTaskDeleteBind extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Runs on a worker thread; params[0] is the lowercased device ID from onDeleteDevice.
			return mHttp.onDeleteBind(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the screen stays open and shows a toast; on success it reports
			// DELETE_DEVICE to the caller and finishes. The progress dialog is dismissed
			// afterwards in both cases.
			if (result == false) {
				Toast.makeText(mContext,
						getResources().getString(R.string.remove_fail),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext,
						getResources().getString(R.string.remove_success),
						Toast.LENGTH_SHORT).show();
				Applicationwinext app = Applicationwinext.getApplication();
				setResult(MainActivity.DELETE_DEVICE);
				finish();
			}
			mPro.dismiss();
			super.onPostExecute(result);
		}
	}

	class AsyncTaskLight extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is "0" or "1" from the handler message. The returned flag is not acted on,
			// so the icon keeps the state chosen at tap time.
			return mHttp.onUpLoadLightControl(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
}
