/*
 * Second step of the password flow: the user enters a new password twice, and the account name
 * from step one is sent with it through mHttp.onForgetPassEmail in AsyncTaskForet. Two
 * TextWatchers keep the Next button enabled only while both fields are non-empty and equal, and
 * the click handler checks the same rules again. On success it shows a dialog whose OK clears the
 * saved password, opens Act_RegisterOrLogin and calls Applicationwinext.exit(). The activity
 * registers with Applicationwinext in onCreate and unregisters in onDestroy.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.UI.Act_RegisterOrLogin;
import com.obnenia.app.UI.Applicationwinext;
import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

public class ActivityForgetPass2 extends Activity{

	private TextView TextView_back,TextView_title;
	private EditText mEdit_pass1,mEdit_pass2;
	private Button mBut_next;
	private httpRequest mHttp;
	private Context mContext;
	private ProgressDialog mPro;
	/**
	 * Both values come from the intent extras; mStrName is the account sent with the new password.
	 */
	private String mStrName,mStrPass;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_forget2);
		mContext = this;
		Applicationwinext app = Applicationwinext.getApplication();
		// Paired with removeActivity in onDestroy.
		app.addActivity(this);
		mHttp = httpRequest.getInstance(mContext);
		mBut_next = (Button) findViewById(R.id.but_done);
		TextView_back = (TextView) findViewById(R.id.open_back);
		mEdit_pass1 = (EditText) findViewById(R.id.edit_pass1);
		mEdit_pass2 = (EditText) findViewById(R.id.edit_pass2);
		// Starts enabled; the watchers below turn it off as soon as an edit leaves the fields
		// empty or different.
		mBut_next.setEnabled(true);
		TextView_title=(TextView) findViewById(R.id.TextView1);
		if(getIntent()!=null){
			// A missing "type" extra defaults to 1, the modify flow, which decides the title here
			// and the dialog shown after success.
			mType=getIntent().getIntExtra("type", 1);
			mStrName=getIntent().getStringExtra("name");
			mStrPass=getIntent().getStringExtra("pass");
		}
		if(mType==1){
			TextView_title.setText(getResources().getString(R.string.modifypassword));
		}else{
			TextView_title.setText(getResources().getString(R.string.forgetpassword));
		}
		TextView_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});

		mBut_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Validation order: either field empty, first shorter than six characters,
				// mismatch, then no network. For example, "abc12" (5 chars) is rejected, while
				// "abc123" typed twice passes. str2 is sent because it equals str1 at that point.
				String str1=mEdit_pass1.getText().toString();
				String str2=mEdit_pass2.getText().toString();
				if(TextUtils.isEmpty(str1)||TextUtils.isEmpty(str2)){
					Toast.makeText(mContext, getResources().getString(R.string.login_password), Toast.LENGTH_SHORT).show();
				}else if(str1.length()<6){
					Toast.makeText(mContext, "请输入至少6位密码", Toast.LENGTH_SHORT).show();
			}
				else if(!str1.equals(str2)){
					Toast.makeText(mContext, getResources().getString(R.string.register_passwordnosame), Toast.LENGTH_SHORT).show();
				}else if(!isNetworkConnected(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.net_promptopen), Toast.LENGTH_SHORT).show();
				}else{
					// ProgressDialog.show without a cancelable flag creates a dialog that Back
					// cannot close, so the user waits for the result.
					mPro=ProgressDialog.show(mContext, null, null);
					AsyncTaskForet task=new AsyncTaskForet();
					task.execute(mStrName,str2);
				}
			}
		});
		mEdit_pass1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: first "abc" and second "ab" differ, so the button is disabled. When
				// both are empty, the strings are equal but str1 is empty, so the button also
				// stays disabled.
				String str1=mEdit_pass1.getText().toString();
				String str2=mEdit_pass2.getText().toString();
				if(TextUtils.isEmpty(str1)||!str1.equals(str2)){
					mBut_next.setEnabled(false);
				}else{
					mBut_next.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEdit_pass2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str1=mEdit_pass1.getText().toString();
				String str2=mEdit_pass2.getText().toString();
				// This watcher tests str2 for emptiness, unlike the first watcher; because
				// equality is also required, either test rules out both fields being empty.
				if(TextUtils.isEmpty(str2)||!str1.equals(str2)){
					mBut_next.setEnabled(false);
				}else{
					mBut_next.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Sends the account name (params[0]) and the new password (params[1]).
	 */
	class AsyncTaskForet extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			return mHttp.onForgetPassEmail(params[0], params[1]);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is always closed first. On success the re-login prompt follows the toast,
			// with the modify message for type 1 and the reset message otherwise.
			mPro.dismiss();
			if(result){
				Toast.makeText(mContext, getResources().getString(R.string.send_sccess), Toast.LENGTH_SHORT).show();
				if(mType==1)
					onDialogLogOut();
				else
					onDialogReLogin();
			}else{
				Toast.makeText(mContext, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}
	@Override
	public void onDestroy() {
		// Here super.onDestroy runs first and the dialog cleanup after it; step one does it the
		// other way round.
		super.onDestroy();
		if(mPro!=null&&mPro.isShowing()){
			mPro.dismiss();
		}
		Applicationwinext app = Applicationwinext.getApplication();
    	app.removeActivity(this);
	}
	 /**
	  * Returns true only for a non-null context whose active network reports itself available.
	  */
	 public boolean isNetworkConnected(Context context) {  
		   if (context != null) {  
			   ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
			     .getSystemService(Context.CONNECTIVITY_SERVICE);  
			   NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
			   if (mNetworkInfo != null) {  
				   return mNetworkInfo.isAvailable();  
			   }  
		   }  
		   return false;  
   }  
	 /**
	  * Used when type is not 1. The dialog has only a positive button. Closing it with Back leaves
	  * the saved password untouched, because the AlertDialog is cancelable by default.
	  */
	 public void onDialogReLogin(){
			Dialog alertDialog = new AlertDialog.Builder(this). 					
			setMessage(getResources().getString(R.string.title_forgetpass)).
			setPositiveButton(getResources().getString(R.string.button_ok),new DialogInterface.OnClickListener() { 							
					public void onClick(DialogInterface dialog, int which){
						// The saved password is cleared before the login screen opens, so the old
						// password is not reused.
						ObneniaSharePreferences mSharePerference = new ObneniaSharePreferences(mContext);
						mSharePerference.onSavePassWord(null);
							Intent intent=new Intent(mContext,Act_RegisterOrLogin.class);
							startActivity(intent);
							Applicationwinext app = Applicationwinext.getApplication();
							app.exit();				
					}
			}).create();
			alertDialog.show();
	}
	 /**
	  * Same flow as onDialogReLogin but with the modify-password message; used when type is 1.
	  */
	 public void onDialogLogOut(){
			Dialog alertDialog = new AlertDialog.Builder(this). 					
			setMessage(getResources().getString(R.string.title_modifypass)).
			setPositiveButton(getResources().getString(R.string.button_ok),new DialogInterface.OnClickListener() { 							
					public void onClick(DialogInterface dialog, int which){
						ObneniaSharePreferences mSharePerference = new ObneniaSharePreferences(mContext);
						mSharePerference.onSavePassWord(null);
							Intent intent=new Intent(mContext,Act_RegisterOrLogin.class);
							startActivity(intent);
							Applicationwinext app = Applicationwinext.getApplication();
							app.exit();				
					}
			}).create();
			alertDialog.show();
	}
}
