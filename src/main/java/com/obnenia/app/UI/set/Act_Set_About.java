/*
 * Shows the user name and local version. It opens help, the registration agreement and
 * ActivityForgetPass with type 1, and runs app updates through CheckUpdate. onCreate sets this
 * activity as CheckUpdate's listener and calls onUpdate. onGetVersion shows the server version
 * when startUpate returns true for it. Tapping the version row checks mDesVersionName again and
 * opens the optional or the mandatory update dialog according to mIsupdate. Confirming starts the
 * download behind m_pDialog, and onDownLoadEnd closes that dialog and calls StartSetUpNewApk.
 */
package com.obnenia.app.UI.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.UI.Act_register_treaty;
import com.obnenia.app.manager.httpRequest;
import com.obnenia.app.update.CheckUpdate;
import com.melvavel.app.R;

public class Act_Set_About extends Activity implements View.OnClickListener,
		CheckUpdate.UpdateListener {
	private TextView TextView_help;
	private TextView TextView_register_treaty;
	private TextView TextView_checkversion;
	private TextView TextView_version;
	private LinearLayout linear_name;
	private LinearLayout linear_ver;
	private CheckUpdate mCheckupdate;
	private httpRequest mHttp;
	private TextView textview_name;
	private TextView textview_desver;
	private String mPath;
	private ProgressDialog mPro;
	public ProgressDialog m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.act_set_about);
		mHttp = httpRequest.getInstance(this);
		mPath = "/v1/version?t=android";

		linear_name = (LinearLayout) findViewById(R.id.linear_name);
		linear_ver = (LinearLayout) findViewById(R.id.linear_checkversion);

		TextView_version = (TextView) this.findViewById(R.id.textView_version);
		TextView_checkversion = (TextView) this
				.findViewById(R.id.TextView_checkversion);
		TextView_help = (TextView) findViewById(R.id.TextView_help);
		TextView_register_treaty = (TextView) findViewById(R.id.TextView_register_treaty);
		textview_name = (TextView) findViewById(R.id.textview_name);
		textview_desver = (TextView) findViewById(R.id.textview_desver);
		// Stays hidden until onGetVersion receives a version for which startUpate returns true.
		textview_desver.setVisibility(View.GONE);

		textview_name.setText(mHttp.mUserName);
		linear_ver.setOnClickListener(this);
		TextView_help.setOnClickListener(this);
		TextView_register_treaty.setOnClickListener(this);
		textview_name.setOnClickListener(this);
		linear_name.setOnClickListener(this);

		mCheckupdate = new CheckUpdate(this);
		mCheckupdate.setLstener(this);
		mCheckupdate.GetLocalVerName();
		// Starts the version check; this screen gets the result through its UpdateListener
		// methods, onGetVersion and onDownLoadEnd.
		mCheckupdate.onUpdate();
		TextView_version.setText(mCheckupdate.GetLocalVerName());
	}

	/**
	 * Returns false for a null context or when getActiveNetworkInfo gives null because no network
	 * is active; otherwise it returns isAvailable of the active network.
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The shared httpRequest state is written into the same bundle the framework saves, and
		// read back in onRestoreInstanceState, so it can be rebuilt after the activity is
		// recreated.
		mHttp.onSaveAllData(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mHttp.onRestoreAllData(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the progress window from outliving the activity.
		if (m_pDialog != null && m_pDialog.isShowing()) {
			m_pDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Help, the agreement and the version check need a network and return early with a toast
		// without one; the name row opens with no network check.
		switch (v.getId()) {
		case R.id.TextView_help:
			if (!isNetworkConnected(this)) {
				Toast.makeText(this,
						 this.getResources().getString(R.string.net_promptopen), Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				Intent intent = new Intent(this, act_set_help.class);
				startActivity(intent);
			}
			break;
		case R.id.TextView_register_treaty:
			if (!isNetworkConnected(this)) {
				Toast.makeText(this,
						 this.getResources().getString(R.string.net_promptopen), Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				Intent intent = new Intent(this, Act_register_treaty.class);
				startActivity(intent);
			}
			break;
		case R.id.linear_name: {
			Intent intent = new Intent(this, ActivityForgetPass.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		}
		case R.id.linear_checkversion:
			if (!isNetworkConnected(this)) {
				Toast.makeText(this,
						 this.getResources().getString(R.string.net_promptopen), Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				if (!TextUtils.isEmpty(mCheckupdate.mDesVersionName)) {
					// Underscores become dots before the comparison, so "1_2_3" is passed as
					// "1.2.3"; onGetVersion does the same.
					if (mCheckupdate.startUpate(mCheckupdate.mDesVersionName
							.replace('_', '.'))) {
						// An mIsupdate of 1 selects the mandatory dialog; any other value selects
						// the optional one.
						if (mCheckupdate.mIsupdate == 1) {
							onStartMustUpdate();
						} else {
							onStartUpdate();
						}

					} else {
						// Reached when startUpate returns false; the outer else covers an empty or
						// missing server version.
						Toast.makeText(this,
								 this.getResources().getString(R.string.version_new),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this,
							 this.getResources().getString(R.string.version_new), Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		}
	}

	/**
	 * Optional update: cancel only closes the prompt. During the download, back calls onStopUpdate
	 * before closing the progress dialog.
	 */
	private void onStartUpdate() {
		Dialog alertDialog = new AlertDialog.Builder(Act_Set_About.this)
				.setTitle( this.getResources().getString(R.string.title_update))
				.setMessage( this.getResources().getString(R.string.title_updateprompt))
				.setPositiveButton( this.getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mCheckupdate.onStartUpdate();
								m_pDialog = new ProgressDialog(
										Act_Set_About.this);
								m_pDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);

								m_pDialog.setTitle( getResources().getString(R.string.title_update));
								m_pDialog.setIndeterminate(false);
								m_pDialog.setCancelable(true);
								m_pDialog.setMessage( getResources().getString(R.string.update_ing));
								m_pDialog.setCanceledOnTouchOutside(false);

								m_pDialog.show();
								// raw window type value used by the app for the progress window
								m_pDialog
										.getWindow()
										.setType(2004);

								m_pDialog
										.setOnKeyListener(new DialogInterface.OnKeyListener() {

											@Override
											public boolean onKey(
													DialogInterface dialog,
													int keyCode,
													KeyEvent event) {
												if (keyCode == KeyEvent.KEYCODE_BACK
														&& event.getAction() == KeyEvent.ACTION_DOWN) {
													mCheckupdate.onStopUpdate();
													m_pDialog.dismiss();
												}
												return false;
											}
										});
							}
						})
				.setNegativeButton(this.getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * Mandatory update: the positive button does not dismiss the prompt itself, and the progress
	 * dialog gets no key listener, unlike in onStartUpdate.
	 */
	private void onStartMustUpdate() {
		Dialog alertDialog = new AlertDialog.Builder(Act_Set_About.this)
				.setTitle( this.getResources().getString(R.string.title_update))
				.setMessage( this.getResources().getString(R.string.title_updateprompt))
				.setPositiveButton( this.getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mCheckupdate.onStartUpdate();
								m_pDialog = new ProgressDialog(
										Act_Set_About.this);
								m_pDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								m_pDialog.setTitle( getResources().getString(R.string.title_update));
								m_pDialog.setIndeterminate(false);
								m_pDialog.setCancelable(true);
								m_pDialog.setMessage( getResources().getString(R.string.update_ing));
								m_pDialog.setCanceledOnTouchOutside(false);
								m_pDialog.show();
								m_pDialog
										.getWindow()
										.setType(2004);
							}
						})
				.setNegativeButton( this.getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// a mandatory update that is declined quits the app
								System.exit(0);

							}
						}).create();
		alertDialog.show();
	}

	@Override
	public void onGetVersion(String strVer) {
		// The text is shown unchanged, underscores included; only the compared copy has dots.
		if (mCheckupdate.startUpate(strVer.replace('_', '.'))) {
			textview_desver.setText(strVer);
			textview_desver.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDownLoadEnd() {
		// The null check covers a download that ends when no progress dialog was ever created.
		if (m_pDialog != null && m_pDialog.isShowing())
			m_pDialog.dismiss();
		// Called whether or not a dialog was showing.
		mCheckupdate.StartSetUpNewApk();
	}
}
