/*
 * Runs the login screen. On create it fills the user and password fields from saved preferences,
 * and intent extras override those values. The login button checks the input and the network,
 * shows a progress dialog and runs AsyncTaskLogin, which calls mHttp.onLogin off the UI thread. On
 * success that task saves the fields, sets result 10, opens MainActivity and finishes. A broadcast
 * receiver gives a second success path when a login broadcast carries loginRet 1. Both paths share
 * the dialog in mPro, which onDestroy also dismisses.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.UI.set.ActivityForgetPass;
import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

public class Activitylogin extends Activity{
	private Context mContext;
	private ProgressDialog mPro;
	private EditText mEdit_user, mEdit_password;
	private Button mBut_login;
	private httpRequest mHttp;
	private TextView TextView_back, TextView_forget;

	private final String DEBUG_TAG = "Activitylogin";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_login);
		mContext = this;
		initView();
		mHttp = httpRequest.getInstance(mContext);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obnenia.app.login");
		// Only senders holding MainActivity.LOGIN_PERMISSION can reach this receiver, and
		// onDestroy must unregister it.
		registerReceiver(obneniaReceiver, filter, MainActivity.LOGIN_PERMISSION, null);
		ObneniaSharePreferences mSharePer = new ObneniaSharePreferences(mContext);
		String userName = mSharePer.getUserName();
		String passWord = mSharePer.getPassWord();
		mEdit_user.setText(userName);
		mEdit_password.setText(passWord);
		// Any extras bundle replaces the stored values, even one without these keys, because
		// getString then returns null for the fields.
		if (getIntent() != null && getIntent().getExtras() != null) {
			String username = getIntent().getExtras().getString("username");
			String password = getIntent().getExtras().getString("password");
			mEdit_user.setText(username);
			mEdit_password.setText(password);
		}
	}

	/**
	 * Saves whatever the fields hold now, not the values sent to the task; both success paths call
	 * it.
	 */
	public void onSaveUser() {
		ObneniaSharePreferences sharePre = new ObneniaSharePreferences(mContext);
		sharePre.onSaveUser(mEdit_user.getText().toString());
		sharePre.onSavePassWord(mEdit_password.getText().toString());
	}

	public void initView() {
		mEdit_user = (EditText) findViewById(R.id.edit_user);
		mEdit_password = (EditText) findViewById(R.id.edit_password);
		mBut_login = (Button) findViewById(R.id.but_login);
		TextView_back = (TextView) findViewById(R.id.open_back);
		TextView_forget = (TextView) findViewById(R.id.textView_forgetpass);

		mBut_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The checks run in order (empty user, empty password, no network), and only the
				// first one that fails shows a toast.
				if (TextUtils.isEmpty(mEdit_user.getText().toString())) {
					Toast.makeText(mContext,
							getResources().getString(R.string.login_name),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(mEdit_password.getText().toString())) {
					Toast.makeText(mContext,
							getResources().getString(R.string.login_password),
							Toast.LENGTH_SHORT).show();
				} else if (!isNetworkConnected(mContext)) {
					Toast.makeText(mContext,
							getResources().getString(R.string.net_promptopen),
							Toast.LENGTH_SHORT).show();
				} else {
					// mPro is assigned before the task starts, because onPostExecute dismisses it
					// without a null check.
					mPro = ProgressDialog.show(mContext, null, null);
					AsyncTaskLogin taskLog = new AsyncTaskLogin();
					// The order of the arguments matters: doInBackground reads params[0] as the
					// user and params[1] as the password.
					taskLog.execute(mEdit_user.getText().toString(),
							mEdit_password.getText().toString());
				}
			}
		});

		TextView_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Activitylogin.this.finish();
			}
		});

		TextView_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent1 = new Intent(mContext,
						ActivityForgetPass.class);
				startActivity(intent1);
			}
		});
	}

	/**
	 * doInBackground runs on a worker thread, so only onPostExecute, on the UI thread, touches
	 * views and the dialog.
	 */
	class AsyncTaskLogin extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return mHttp.onLogin(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(mContext,
						getResources().getString(R.string.login_fail),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext,
						getResources().getString(R.string.login_success),
						Toast.LENGTH_SHORT).show();
				onSaveUser();
				// The result is set before finish so the caller receives code 10.
				setResult(10);
				finish();
				Intent intent1 = new Intent(mContext, MainActivity.class);
				startActivity(intent1);
			}
			// The dialog is dismissed on both outcomes, after the success branch has already
			// started MainActivity.
			mPro.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns true only when the context is non-null, an active network exists, and that network
	 * reports itself available.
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

	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog still shown by an unfinished task from outliving the
		// activity window.
		if (mPro != null && mPro.isShowing()) {
			mPro.dismiss();
		}
		if (obneniaReceiver != null) {
			unregisterReceiver(obneniaReceiver);
		}
	}

	protected BroadcastReceiver obneniaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obnenia.app.login")) {
				// A missing extra reads as 0; only the value 1 is acted on, and any other value is
				// ignored.
				int loginRet = intent.getByteExtra("loginRet", (byte) 0x00);
				if (loginRet == 1) {
					Toast.makeText(context, "login success!", Toast.LENGTH_LONG)
							.show();
					Log.e(DEBUG_TAG, "login success!");
					if (mPro != null && mPro.isShowing()) {
						mPro.dismiss();
					}
					// This path saves the credentials like the task path does, but it sets no
					// result code.
					onSaveUser();
					Intent intent1 = new Intent(mContext, MainActivity.class);
					startActivity(intent1);
					Activitylogin.this.finish();
				}
			}
		}
	};
}
