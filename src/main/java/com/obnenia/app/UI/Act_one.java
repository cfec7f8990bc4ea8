/*
 * Runs the main screen as a TabActivity with three tabs, each an embedded activity for the device
 * list, user grant and about pages. Three custom TextViews switch the tabs, recolor themselves and
 * set the title text. At creation it registers a broadcast receiver and starts a version check
 * through CheckUpdate, whose UpdateListener callbacks offer an optional or mandatory update dialog
 * and later install the downloaded package. The selected tab index is kept across state saving in
 * mCurTab and re-applied in onResume. The user leaves through a double back press or the logout
 * dialog, and both paths run onExit first.
 */
package com.obnenia.app.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.UI.set.Act_Set_About;
import com.obnenia.app.UI.set.Act_Set_UserGrent;
import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;
import com.obnenia.app.update.CheckUpdate;
import com.melvavel.app.R;

public class Act_one extends TabActivity implements View.OnClickListener,
		CheckUpdate.UpdateListener {
	/**
	 * The three tab buttons handled in onClick, where each one selects the tab at its own index
	 * and swaps between focused and normal backgrounds.
	 */
	private TextView mText_device;
	private TextView mText_grant;
	private TextView mText_about;
	private CheckUpdate mCheckupdate;
	private TabHost tabHost;
	private TextView mText_logout;
	private TextView mText_name;
	/**
	 * Spinner shown while an update downloads; it is created anew on each confirmed update and
	 * closed by onDownLoadEnd, onExit or the back key.
	 */
	public ProgressDialog m_pDialog;
	/**
	 * Time of the first back press of a pair. It starts at 0, so the first press after launch is
	 * always far more than 2000 ms after it and only shows the toast.
	 */
	private long exitTime;
    /**
     * Tab index re-selected by onResume, set by onSaveInstanceState and onRestoreInstanceState;
     * until then it is 0, the device list.
     */
    private int mCurTab = 0;
	public httpRequest mHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.act_one);
		// Registers this activity with the application object; onDestroy removes it again.
		Applicationwinext app = Applicationwinext.getApplication();
		app.addActivity(this);
		mHttp=httpRequest.getInstance(Act_one.this);

		// Tabs are added in a fixed order (device list, grant, about), so their indices 0, 1 and 2
		// are the ones onClick and onResume rely on.
		tabHost = getTabHost();
		Intent intent_devicelist = new Intent().setClass(this,
				Act_DeviceList.class);
		TabHost.TabSpec spec_devicelist = tabHost
				.newTabSpec(getResources().getString(R.string.tab_device))
				.setIndicator(getResources().getString(R.string.tab_device))
				.setContent(intent_devicelist);

		tabHost.addTab(spec_devicelist);

		Intent intent_grant = new Intent().setClass(this,
				Act_Set_UserGrent.class);
		TabHost.TabSpec spec_grant = tabHost
				.newTabSpec(getResources().getString(R.string.tab_grant))
				.setIndicator(getResources().getString(R.string.tab_grant))
				.setContent(intent_grant);

		tabHost.addTab(spec_grant);

		Intent intent_message = new Intent().setClass(this,
				Act_Set_About.class);
		TabHost.TabSpec spec_message = tabHost
				.newTabSpec(getResources().getString(R.string.tab_about))
				.setIndicator(getResources().getString(R.string.tab_about))
				.setContent(intent_message);
		tabHost.addTab(spec_message);

		mText_device = (TextView) super.findViewById(R.id.imageView_device);
		mText_grant = (TextView) super.findViewById(R.id.imageView_grant);
		mText_about = (TextView) super.findViewById(R.id.imageView_about);
		mText_logout = (TextView) super.findViewById(R.id.open_logout);
		mText_name = (TextView) super.findViewById(R.id.TextView_name);
		mText_logout.setOnClickListener(this);

		mText_device.setOnClickListener(this);
		mText_grant.setOnClickListener(this);
		mText_about.setOnClickListener(this);
		// All twelve actions go to one receiver, which is unregistered in onExit or in onDestroy.
		IntentFilter mif = new IntentFilter();
		mif.addAction("com.obnenia.app.devicepower");
		mif.addAction("com.obnenia.app.airquality");
		mif.addAction("com.obnenia.app.filtertime");
		mif.addAction("com.obnenia.app.login");
		mif.addAction("com.obnenia.app.disconnect");
		mif.addAction("com.obnenia.app.forgetpassword");
		mif.addAction("com.obnenia.app.devicestate");
		mif.addAction("com.obnenia.app.windspeed");
		mif.addAction("com.obnenia.app.deviceopen");
		mif.addAction("com.obnenia.app.deviceclose");
        mif.addAction("com.obnenia.app.updatemsg");
        mif.addAction("com.obnenia.app.refreshmsg");
  
		this.registerReceiver(obneniaReceiver, mif);
		

		// The listener must be set before onUpdate so that the version result reaches
		// onGetVersion; the local version name is read before the check starts.
		mCheckupdate = new CheckUpdate(this);
		mCheckupdate.setLstener(this);
		mCheckupdate.GetLocalVerName();
		mCheckupdate.onUpdate();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reuses onClick to select the tab and refresh the button backgrounds and title.
		// onRestoreInstanceState runs before onResume, so after a rotation on the About tab,
		// curtab 2 is restored and onClick(mText_about) selects it again.
		switch(mCurTab){
		case 0:
			onClick(mText_device);
			break;
		case 1:
			onClick(mText_grant);
			break;
		case 2:	
			onClick(mText_about);
			break;
		default:
			onClick(mText_device);
			break;
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onExit may already have unregistered the receiver and set it to null; the check keeps it
		// from being unregistered twice, which would throw IllegalArgumentException.
		if (obneniaReceiver != null)
			unregisterReceiver(obneniaReceiver);
		Applicationwinext app = Applicationwinext.getApplication();
		app.removeActivity(this);

	}

	// Back must be pressed twice within two seconds to leave the app
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back event is consumed, because true is returned for it whatever its action, but
		// only a first, non-repeated key-down is acted on. All other keys go to the default
		// dispatch.
		boolean evat = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (event.getRepeatCount() == 0)) {

				// Example: a press at time t shows the toast and stores t. A second press at
				// t+1500 ms is within 2000 ms and exits, while one at t+2500 ms only shows the
				// toast again and stores the new time.
				if ((System.currentTimeMillis() - exitTime) > 2000) {

					Toast.makeText(this,
							getResources().getString(R.string.exit_keydown),
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();

				} else {
					// The dialog, the network object and the receiver are released before the
					// activity finishes and the application's exit is called.
					this.onExit();
					this.finish();
					Applicationwinext app = Applicationwinext.getApplication();
					app.exit();
				}
			}
		} else {
			evat = super.dispatchKeyEvent(event);
		}

		return evat;

	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent keyEvent) {
		return super.onKeyDown(KeyCode, keyEvent);
	}

	@Override
	public void onClick(View v) {
		// The logout button opens a confirmation. Each tab case selects its tab by index, gives
		// its own button the focused drawable and the other two the normal one, and shows the tab
		// name as the title.
		switch (v.getId()) {
		case R.id.open_logout:
			onDialogLogOut();
			break;
		case R.id.imageView_device:
			this.tabHost.setCurrentTab(0);
			mText_device.setBackgroundDrawable(super.getResources().getDrawable(
					R.drawable.tab_device_focu));
			mText_grant.setBackgroundDrawable(super.getResources().getDrawable(
					R.drawable.tab_grant_nor));
			mText_about.setBackgroundDrawable(super.getResources().getDrawable(
					R.drawable.tab_about_nor));
			mText_name.setText(getResources().getString(R.string.tab_device));
			break;
		case R.id.imageView_grant:
			this.tabHost.setCurrentTab(1);
			mText_device.setBackgroundDrawable(super.getResources().getDrawable(
					R.drawable.tab_device_nor));
			mText_grant.setBackgroundDrawable(super.getResources().getDrawable(
					R.drawable.tab_grant_focu));
			mText_about.setBackgroundDrawable(super.getResources().getDrawable(
					R.drawable.tab_about_nor));
			mText_name.setText(getResources().getString(R.string.tab_grant));
			break;
		case R.id.imageView_about:
			this.tabHost.setCurrentTab(2);
			mText_device.setBackgroundDrawable(super.getResources().getDrawable(
					R.drawable.tab_device_nor));
			mText_grant.setBackgroundDrawable(super.getResources().getDrawable(
					R.drawable.tab_grant_nor));
			mText_about.setBackgroundDrawable(super.getResources().getDrawable(
					R.drawable.tab_about_focu));
			mText_name.setText(getResources().getString(R.string.tab_about));
			break;
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		mHttp.onSaveAllData(outState);
        // The index is kept in the bundle for a recreated activity and in mCurTab for one that is
        // only paused and resumed.
        outState.putInt("curtab", this.tabHost.getCurrentTab());
        mCurTab = this.tabHost.getCurrentTab();
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mHttp.onRestoreAllData(savedInstanceState);
        // getInt returns 0 when the key is missing, which selects the device tab.
        mCurTab= savedInstanceState.getInt("curtab");
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void onExit() {
		if (m_pDialog != null && m_pDialog.isShowing()) {
			m_pDialog.dismiss();
		}
		mHttp.onClose();
		// The receiver registered in onCreate is unregistered here, on both exit paths, or in
		// onDestroy when the activity ends otherwise (a rotation).
		if (obneniaReceiver != null)
			unregisterReceiver(obneniaReceiver);
		// With the field set to null, the null checks here and in onDestroy skip any later
		// unregister call.
		obneniaReceiver = null;

	}

	public void onDialogLogOut() {
		Dialog alertDialog = new AlertDialog.Builder(Act_one.this)
				.setTitle(getResources().getString(R.string.title_logout))
				.setMessage(
						getResources().getString(R.string.title_logoutprompt))
				.setPositiveButton(
						getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Cleanup runs before finish; then null is saved as the password
								// and the login screen is started.
								onExit();
								Act_one.this.finish();
								ObneniaSharePreferences _sharefer = new ObneniaSharePreferences(
										Act_one.this);
								_sharefer.onSavePassWord(null);
								Intent intent = new Intent(Act_one.this,
										Act_RegisterOrLogin.class);
								startActivity(intent);
							}

						})
				.setNegativeButton(
						getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {

							// Cancel only closes the dialog.
							public void onClick(DialogInterface dialog,
									int which) {
							}

						}).create();
		alertDialog.show();
	}

	/**
	 * Offers an optional update. When the user confirms, the download starts through mCheckupdate
	 * and a cancelable spinner stays up until onDownLoadEnd closes it.
	 */
	private void onStartUpdate() {
		Dialog alertDialog = new AlertDialog.Builder(Act_one.this)
				.setTitle(getResources().getString(R.string.title_update))
				.setMessage(
						getResources().getString(R.string.title_updateprompt))
				.setPositiveButton(
						getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mCheckupdate.onStartUpdate();
								m_pDialog = new ProgressDialog(Act_one.this);

								m_pDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								m_pDialog
										.setTitle(getResources().getString(
												R.string.title_update));
								m_pDialog.setIndeterminate(false);
								m_pDialog.setCancelable(true);
								m_pDialog.setMessage(getResources().getString(R.string.update_ing));
								m_pDialog.setCanceledOnTouchOutside(false);
								m_pDialog.show();
								// window type 2004 (keyguard layer)
								m_pDialog.getWindow().setType(2004);
								m_pDialog
										.setOnKeyListener(new DialogInterface.OnKeyListener() {

											@Override
											public boolean onKey(
													DialogInterface dialog,
													int keyCode, KeyEvent event) {
												// back key cancels the download
												if (keyCode == KeyEvent.KEYCODE_BACK
														&& event.getAction() == KeyEvent.ACTION_DOWN) {
													mCheckupdate
															.onStopUpdate();
													m_pDialog.dismiss();
												}
												// Returning false also leaves the key to the
												// dialog's default handling.
												return false;
											}

										});

							}

						})
				.setNegativeButton(
						getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
							}

						}).create();
		alertDialog.show();
	}
	/**
	 * Mandatory variant: confirming follows the same path as onStartUpdate but adds no back-key
	 * listener, and declining ends the process.
	 */
	private void onStartMustUpdate() {
		Dialog alertDialog = new AlertDialog.Builder(Act_one.this)
				.setTitle(getResources().getString(R.string.title_update))
				.setMessage(
						getResources().getString(R.string.title_updateprompt))
				.setPositiveButton(
						getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mCheckupdate.onStartUpdate();
								m_pDialog = new ProgressDialog(Act_one.this);

								m_pDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								m_pDialog
										.setTitle(getResources().getString(
												R.string.title_update));
								m_pDialog.setIndeterminate(false);
								m_pDialog.setCancelable(true);
								m_pDialog.setMessage(getResources().getString(R.string.update_ing));
								m_pDialog.setCanceledOnTouchOutside(false);
								m_pDialog.show();
								m_pDialog.getWindow().setType(2004);
								
							}

						})
				.setNegativeButton(
						getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							
							// a mandatory update that is declined closes the app
							public void onClick(DialogInterface dialog,
									int which) {
								System.exit(0);
							}
							
						}).create();
		alertDialog.show();
	}
   @Override
public void onGetVersion(String strVer) {
	// Underscores in the remote version name become dots before the comparison, so "2_1_0" is
	// passed as "2.1.0". When startUpate returns true, an mIsupdate of 1 picks the mandatory
	// dialog and any other value picks the optional one.
	if(mCheckupdate.startUpate(mCheckupdate.mDesVersionName.replace('_', '.')))
	{
		if(mCheckupdate.mIsupdate==1){
			onStartMustUpdate();
		}
		else
			onStartUpdate();
	}
}
   @Override
public void onDownLoadEnd() {
	// The spinner is closed first, and then installation of the downloaded package starts.
	if (m_pDialog != null && m_pDialog.isShowing()) {
		m_pDialog.dismiss();
	}
	mCheckupdate.StartSetUpNewApk();
	
}

   
	/**
	 * Registered in onCreate for the twelve actions listed there; onExit unregisters it and sets
	 * it to null, or onDestroy unregisters it when the activity ends otherwise.
	 */
	protected BroadcastReceiver obneniaReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
		}

	};
}
