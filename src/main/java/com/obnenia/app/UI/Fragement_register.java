/*
 * Runs phone-number registration: one button requests an SMS code for a validated number, and the
 * other checks the form and registers, then logs in. Network calls run in AsyncTask subclasses
 * through the shared httpRequest instance, and a ProgressDialog held in mPro covers each request
 * until onPostExecute dismisses it. After a code request, a java.util.Timer task counts 60 seconds
 * down and posts each step to mHandlerUpdate, which relabels the code button on the main thread. A
 * successful registration saves the credentials and starts a login; a successful login opens
 * Act_one and finishes the host activity.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fragement_register extends Fragment{
	private EditText mEdit_num,mEdit_check,mEdit_pass1,mEdit_pass2;
	private Button mBut_check,mBut_register;
	private TimeCount mTime;
	private ProgressDialog mPro;
	private httpRequest mHttp;
	private CheckBox mCheck1;
	/**
	 * Captured on each register click and read later by onSaveUser and the login task, so they
	 * always hold the values of the last submitted form.
	 */
	private String mPassword,mUserName;
	private Context mContext;
	private TextView textView_treaty;
	private String urlDate= "http://192.168.1.230:6001/AppServices/AppHttpServers.aspx";
	/**
	 * One Timer thread serves every countdown; onDestroy cancels it, and a cancelled Timer rejects
	 * any later schedule call.
	 */
	private Timer mTimer_check = new Timer();
	private Task_Check mTask_check;
	/**
	 * Cancelling the previous task first keeps one countdown alive when the code button is pressed
	 * again; the new task first runs after one second, then every second.
	 */
	private void onScheduleTimer(){
		if(mTask_check!=null){mTask_check.cancel();}
		mTask_check=new Task_Check();
		mTimer_check.schedule(mTask_check, 1000,1000);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("LeftFragment--->onAttach");
		// The cast throws ClassCastException if the host activity does not implement
		// FragementListener.
		myListener = (FragementListener) activity;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragement_register,
				container, false);
		mContext= this.getActivity();
		mHttp=httpRequest.getInstance(mContext);
		initView(view);
		mTime=new TimeCount(60000, 1000);
		return view;
	}

	public void initView(View view){
		mEdit_num = (EditText) view.findViewById(R.id.edit_num);
		mEdit_check= (EditText) view.findViewById(R.id.edit_check);
		mEdit_pass1= (EditText) view.findViewById(R.id.edit_password1);
		mEdit_pass2= (EditText) view.findViewById(R.id.edit_password2);
		mBut_check = (Button)view.findViewById(R.id.but_check);
		mBut_register= (Button) view.findViewById(R.id.but_register);
		textView_treaty= (TextView) view.findViewById(R.id.text_treaty);
		mCheck1= (CheckBox) view.findViewById(R.id.checkBox1);
		// The box starts checked with the button enabled; the listener below keeps the button's
		// enabled state equal to the box.
		mCheck1.setChecked(true);
		mBut_register.setEnabled(true);
		mCheck1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){  

			@Override  
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
				if(isChecked){
					
					mBut_register.setEnabled(true);
					
				}
				else{
					mBut_register.setEnabled(false);
					
				}
			}  
		});
		mBut_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strNum=mEdit_num.getText().toString();
				// The number must be non-empty and match isMobileNum before connectivity is
				// checked; either failure shows a toast and sends nothing.
				if(!TextUtils.isEmpty(strNum)&&isMobileNum(strNum)){
					if(!isNetworkConnected(mContext)){
						Toast.makeText(mContext, getResources().getString(R.string.net_promptopen), Toast.LENGTH_SHORT).show();
						return;
					}		
					AsyncTaskcheck taskcheck =new AsyncTaskcheck();
					taskcheck.execute(strNum);
					// The dialog is stored in mPro so onPostExecute can dismiss it.
					mPro=ProgressDialog.show(mContext, null,null);
					mPro.setCancelable(true);
					mPro.setCanceledOnTouchOutside(false);
					mPro.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							// Back closes the dialog and cancels the task; AsyncTask then skips
							// onPostExecute. Returning false leaves the key to default handling
							// too.
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
								dialog.dismiss();
								taskcheck.cancel(true);
							}
							return false;
						}
					});
					// The countdown starts as soon as the request is sent, whatever its result.
					onScheduleTimer();
				}else{
					Toast.makeText(mContext, getResources().getString(R.string.register_phone), Toast.LENGTH_SHORT).show();
				}
			}
		});
		textView_treaty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(mContext,Act_register_treaty.class);
				startActivity(intent);
			}
		});
		mBut_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Guards the click even though unchecking the box already disables the button.
				if(!mCheck1.isChecked()){
					return;
				}
				mUserName=mEdit_num.getText().toString();
				mPassword=mEdit_pass1.getText().toString();
				if(TextUtils.isEmpty(mUserName)){
					Toast.makeText(mContext, getResources().getString(R.string.register_phone), Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(mPassword)){
					Toast.makeText(mContext, getResources().getString(R.string.login_password), Toast.LENGTH_SHORT).show();
					return;
				}
				String strPass2=mEdit_pass2.getText().toString();
				
				if(!strPass2.equals(mPassword)){
					Toast.makeText(mContext, getResources().getString(R.string.register_passwordnosame), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!isNetworkConnected(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.net_promptopen), Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(mEdit_check.getText().toString())){
					Toast.makeText(mContext, getResources().getString(R.string.check_null), Toast.LENGTH_SHORT).show();
					return;
				}
				// The typed code must equal mHttp.mStrSmsCheck; on a match it is set to null, so
				// equals(null) fails every later attempt until a new code is stored there.
				if(!mEdit_check.getText().toString().equals(mHttp.mStrSmsCheck)){
					Toast.makeText(mContext, getResources().getString(R.string.check_error), Toast.LENGTH_SHORT).show();
					return;
				}else{
					mHttp.mStrSmsCheck=null;
				}
				AsyncTaskRegister  taskReg =new AsyncTaskRegister();
				// Only number and password go to onRegister; the code has been checked locally
				// above.
				taskReg.execute(mUserName,mPassword);
				mPro=ProgressDialog.show(mContext, null,null);
				mPro.setCancelable(true);
				mPro.setCanceledOnTouchOutside(false);
				mPro.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
							dialog.dismiss();
							taskReg.cancel(true);
						}
						return false;
					}
				});	
			}
		});
	}
	
	public FragementListener myListener;
	
	public boolean isMobileNum(String mobiles){
		// Accepts exactly 11 digits: 13x, 14x, 15x except 154, 170, 171 or 18x, then eight digits.
		// [^4,\D] matches any digit except 4. "13812345678" matches; "15412345678" and
		// "1381234567" do not.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-1])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches()+"---");
		return m.matches();
	}

	/**
	 * Created on the thread that builds the fragment, so Task_Check, which runs on the Timer
	 * thread, updates the button only through messages. 0 restores the label and drops the task; 1
	 * shows label, seconds and suffix, e.g. time 59 gives check_get + "59" + check_second.
	 */
	public Handler mHandlerUpdate =new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:		
				mBut_check.setEnabled(true);
				mBut_check.setText(getResources().getString(R.string.check_get));
				if(mTask_check!=null){
					mTask_check.cancel();
					mTask_check=null;
				}
				break;
			case 1:
				Bundle bun=msg.getData();
				if(getResources()!=null){
					String str=String.format("%s%d%s",getResources().getString(R.string.check_get),bun.getInt("time"),getResources().getString(R.string.check_second));
					mBut_check.setText(str);
					mBut_check.setEnabled(false);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * A 60-second countdown in one-second ticks that drives the same button label as Task_Check.
	 */
	class TimeCount extends CountDownTimer {
	
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			
			mBut_check.setEnabled(true);
			mBut_check.setText(getResources().getString(R.string.check_get));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			 
			// Integer division truncates; 59500 ms left shows 59.
			String str=String.format("%s%d%s",getResources().getString(R.string.check_get),millisUntilFinished/1000,getResources().getString(R.string.check_second));
			mBut_check.setText(str);
			mBut_check.setEnabled(false);
		}
	}
	// Counts the resend button down once a second; message 0 ends the countdown
	class Task_Check extends TimerTask{
		/**
		 * Decremented before each send, so the first message carries 59 and the sixtieth carries
		 * 0.
		 */
		int time=60;
		public void run(){
			time--;
			Message msg =new Message();
			msg.what=1;
			Bundle bun=new Bundle();
			bun.putInt("time", time);
			// At zero the message becomes 0 and the task cancels itself and clears the shared
			// field from the Timer thread.
			if(time<=0){
				msg.what=0;
				if(mTask_check!=null){
					mTask_check.cancel();
					mTask_check=null;
				}
			}
			msg.setData(bun);
			mHandlerUpdate.sendMessage(msg);
		}
	};
	
	/**
	 * False for a null context or when no active network exists; otherwise the result of
	 * isAvailable.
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
	@Override
	public void onDestroy() {
		
		// Stops the timers and drops queued 0 and 1 messages so no update reaches the views after
		// destruction.
		mTime.cancel();
		if(mPro!=null && mPro.isShowing()){
			mPro.dismiss();
		}
		if(mTask_check!=null){
			mTask_check.cancel();
		}
		mTimer_check.cancel();
		mHandlerUpdate.removeMessages(0);
		mHandlerUpdate.removeMessages(1);
		super.onDestroy();
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(mPro!=null && mPro.isShowing()){
			mPro.dismiss();
		}
	    
	}
	
	/**
	 * Stores the number and password from the last register click.
	 */
	public void onSaveUser(){
		ObneniaSharePreferences sharePre =new ObneniaSharePreferences(mContext);
		sharePre.onSaveUser(mUserName);
		sharePre.onSavePassWord(mPassword);
	}
	
	/**
	 * Builds a form body, e.g. "13812345678" gives "actionType=authCode&mobileno=13812345678".
	 */
	public String onSendCheck(String strNum){
		String temp1 = "actionType=authCode";
		String temp2 = String.format("mobileno=%s", strNum);
		return String.format("%s&%s", temp1,temp2);
	}
	/**
	 * Joins four key=value pairs with '&', e.g.
	 * "actionType=regist&mobileNo=138...&code=1234&pwd=abc".
	 */
	public String onSendRegister(String strNum,String PassWord,String strCheck){
		String temp1 = "actionType=regist";
		String temp2 = String.format("mobileNo=%s", strNum);
		String temp3 = String.format("code=%s", strCheck);
		String temp4 = String.format("pwd=%s", PassWord);
		return String.format("%s&%s&%s&%s", temp1,temp2,temp3,temp4);
	}
	/**
	 * POSTs the data as the request body and returns the response lines joined without separators,
	 * or null when any IOException occurs.
	 */
	public String onHttpNet(String data){
        HttpURLConnection mConn=null;
        InputStream mIs = null;
        OutputStream mOs=null;
        try {
            URL mUrl = new URL(urlDate);
            try {
                mConn = (HttpURLConnection) mUrl.openConnection();
                mConn.setDoOutput(true);
                mConn.setDoInput(true);
                mConn.setRequestMethod("POST");
                mConn.setUseCaches(false);
                mConn.connect();
                
                mOs = mConn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(mOs);
                // writeBytes writes only the low byte of each char.
                dos.writeBytes(data);
                dos.close();
               
                mIs = mConn.getInputStream();
                BufferedReader br=new BufferedReader(new InputStreamReader(mIs));
                StringBuffer sb =new StringBuffer();
                String line = null;
                while((line = br.readLine()) != null){
                	sb.append(line);
                }
                br.close();
                // The finally block still runs after this return and closes the streams and the
                // connection.
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (mIs != null) {
                    try {
                        mIs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (mOs != null) {
                    try {
                        mOs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (mConn != null) {
                    mConn.disconnect();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
		return null;
	}

	 class AsyncTaskcheck extends AsyncTask<String, Void, Boolean>{
		 
			@Override
			protected Boolean doInBackground(String... params) {
				
				// The Boolean from onGetSmsCheck decides which toast appears.
				return mHttp.onGetSmsCheck(params[0]);
				
			}
			@Override
			protected void onPostExecute(Boolean result) {
				
				// the screen was left meanwhile: the fragment has no activity or resources now
				if (!isAdded())
					return;
				mPro.dismiss();
				if(result){
					Toast.makeText(mContext, getResources().getString(R.string.send_sccess), Toast.LENGTH_SHORT).show();
					
				}else{
					Toast.makeText(mContext, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
					
				}
				super.onPostExecute(result);
			}
		}
	class AsyncTaskRegister extends AsyncTask<String, Void, Boolean>{
	
		@Override
		protected Boolean doInBackground(String... params) {
			
			return mHttp.onRegister(params[0], params[1]);
			
		}
		@Override
		protected void onPostExecute(Boolean result) {
		
			// the screen was left meanwhile: the fragment has no activity or resources now
			if (!isAdded())
				return;
			// On failure, codes 402 and 401 get their own toasts; any other code only closes the
			// dialog.
			if(!result){
			int errorCode=mHttp.geErrorCode();
			if(402== errorCode){
			Toast.makeText(mContext, getResources().getString(R.string.register_fail1), Toast.LENGTH_SHORT).show();
			}else if(401==errorCode){
				Toast.makeText(mContext, getResources().getString(R.string.register_fail2), Toast.LENGTH_SHORT).show();
			}
				mPro.dismiss();
			}else{
				// On success the dialog stays open while the login task runs; that task dismisses
				// it.
				Toast.makeText(mContext, getResources().getString(R.string.register_success), Toast.LENGTH_SHORT).show();
				onSaveUser();
				AsyncTaskLogin  task = new AsyncTaskLogin();
				task.execute(mUserName,mPassword);
			}
			super.onPostExecute(result);
		}
	}
	
	class AsyncTaskLogin extends AsyncTask<String, Void, Boolean>{
		
			@Override
			protected Boolean doInBackground(String... params) {
				return mHttp.onLogin(params[0], params[1]);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				// the screen was left meanwhile: the fragment has no activity or resources now
				if (!isAdded())
					return;
				if(!result){
					Toast.makeText(mContext, getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
				}else{
					 Toast.makeText(mContext, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
					 Intent intent1=new Intent(mContext,Act_one.class);
					 startActivity(intent1);
					 // Finishing the host activity removes it from the back stack, so Back does
					 // not return to this form.
					 getActivity().finish();
				}
				mPro.dismiss();
				super.onPostExecute(result);
			}
		}
}
