/*
 * Runs the email sign-up screen: it loads the security questions in the background, checks the
 * form when register is tapped, registers the account, saves the credentials and then logs in with
 * them. The spinner's adapter and its selection listener both read the shared list
 * mHttp.mList_safeQue, so a spinner position maps directly onto a list entry, and that entry's id
 * is what the register request carries. The work runs through three chained AsyncTasks: the
 * question fetch at view creation, the register task on a valid tap, and the login task started
 * from the register task's success path. One progress dialog, mPro, spans both register and login
 * and is closed by whichever step ends the flow.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 文件描述：邮箱注册界面
 * </p>
 * 
 */
public class Fragement_register_email extends Fragment 
{


	/** 界面的监听事件 */
	public FragementListener myListener;

	/**
	 * Set to the host activity in onCreateView and used for toasts, intents, the network check and
	 * preferences.
	 */
	private Context 	mContext;
	private EditText    mEdit_email;
	private EditText    mEdit_pass1;
	private EditText    mEdit_pass2;
	private EditText    mEdit_answer;
	private TextView    textView_treaty;
	private CheckBox    mCheck1;

	/**
	 * Taken from the form on each valid register tap, then reused by the login task and
	 * onSaveUser.
	 */
	private String      mUserName;
	private String      mPassword;
	/**
	 * Filled from the spinner selection; mstrId is the value sent as the question parameter of the
	 * register request.
	 */
	private String      mstrQuestion;
	private String      mstrId;
	//HTTP请求类
	private httpRequest mHttp;
	//spinner适配器
	private Adapter_spinner adapter_spinner;
	/** 提示 */
	private ProgressDialog mPro;
	private Button  mBut_register;
	private Spinner mSpinner_que;
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// The host activity must implement FragementListener, or this cast throws
		// ClassCastException.
		myListener = (FragementListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragement_register_email, container, false);
		mContext = getActivity();
		
		// This one httpRequest object holds the question list and the last error code that the
		// tasks below read.
		mHttp = httpRequest.getInstance(mContext);
		
		initView(view);
		//获取安全问题
		AsyncTaskGetQue task = new AsyncTaskGetQue();
		// Started after initView so the adapter already exists when onPostExecute refreshes it.
		task.execute();
		return view;
	}
	
	public void initView(View view)
	{
		mSpinner_que      = (Spinner) view.findViewById(R.id.spinner_que);
		mEdit_email       = (EditText)view.findViewById(R.id.edit_email);
		mEdit_pass1       = (EditText)view.findViewById(R.id.edit_password1); 
		mEdit_pass2       = (EditText)view.findViewById(R.id.edit_password2);
		mEdit_answer      = (EditText)view.findViewById(R.id.edit_answer);
		mBut_register	  = (Button)view.findViewById(R.id.but_register);
		textView_treaty	  = (TextView)view.findViewById(R.id.text_treaty);
		mCheck1			  = (CheckBox)view.findViewById(R.id.checkBox1);
		// The box starts checked and the button enabled; the listener below then keeps the
		// button's enabled state equal to the box.
		mCheck1.setChecked(true);
		mBut_register.setEnabled(true);
		adapter_spinner   = new Adapter_spinner(getActivity(), mHttp.mList_safeQue);
		mSpinner_que.setAdapter(adapter_spinner);
		mSpinner_que.setAdapter(adapter_spinner);
		mSpinner_que.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the same list the adapter shows, so position picks the entry the user
				// sees.
				mstrQuestion = mHttp.mList_safeQue.get(position).mStrQuestion;
				mstrId = mHttp.mList_safeQue.get(position).mStrId;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		mCheck1.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				if(isChecked)
				{
					mBut_register.setEnabled(true);
				}
				else
				{
					mBut_register.setEnabled(false);
				}
			}
		});
		
		textView_treaty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(mContext, Act_register_treaty.class);
				startActivity(intent);
			}
		});
		
		mBut_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Checks run in order and stop at the first failure, each showing one toast: empty
				// email, empty password, a password under 6 characters (a 5-character one fails
				// here), a second password that differs, an empty answer, then no network.
				if(mCheck1.isChecked())
				{
					mUserName  = mEdit_email.getText().toString();
					mPassword  = mEdit_pass1.getText().toString();
					if(TextUtils.isEmpty(mUserName))
					{
						Toast.makeText(mContext, getResources().getString(R.string.login_email),
								Toast.LENGTH_SHORT).show();						
					}
					else if(TextUtils.isEmpty(mPassword))
					{
						Toast.makeText(mContext, getResources().getString(R.string.login_password),
								Toast.LENGTH_SHORT).show();							
					}
					else if(mPassword.length() < 6)
					{
						Toast.makeText(mContext, getResources().getString(R.string.login_passlow),
								Toast.LENGTH_SHORT).show();	
					}
					else if(!mEdit_pass2.getText().toString().equals(mPassword))
					{
						Toast.makeText(mContext, getResources().getString(R.string.register_passwordnosame),
								Toast.LENGTH_SHORT).show();	
					}
					else if(TextUtils.isEmpty(mEdit_answer.getText().toString()))
					{
						Toast.makeText(mContext, getResources().getString(R.string.register_que),
								Toast.LENGTH_SHORT).show();	
					}
					else if(!isNetworkConnected(mContext))
					{
						Toast.makeText(mContext, getResources().getString(R.string.net_promptopen),
								Toast.LENGTH_SHORT).show();	
					}
					else
					{
						// Cleared on the shared httpRequest before every register attempt.
						mHttp.mStrSmsCheck = null;
						AsyncTaskRegister taskReg = new AsyncTaskRegister();
						// Passes email, password, the selected question id and the answer, in the
						// order onRegisterEmail takes them.
						taskReg.execute(mUserName,mPassword,mstrId,mEdit_answer.getText().toString());
						// The dialog stays open here; the register task closes it on failure, and
						// the login task closes it after a successful registration.
						mPro = ProgressDialog.show(mContext, null, null);
						mPro.setCancelable(true);// 设置是否可以通过点击Back键取消，false为不取消
						mPro.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
						mPro.setOnKeyListener(new DialogInterface.OnKeyListener()
						{

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event)
							{
								// Back dismisses the dialog and cancels the register task; after
								// cancel(true) AsyncTask skips onPostExecute, so no toast, save or
								// login follows. Returning false still lets the dialog's own back
								// handling run.
								if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
			                    {
									dialog.dismiss();
									taskReg.cancel(true);
							    }
								return false;
							}
						});
					}
					
				}
			}
		});
	}
	
	/**检测手机号的正确性
	 * @param mobiles
	 * @return
	 */
	public boolean isMobileNum(String mobiles)
	{  
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-1])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);  
	    System.out.println(m.matches()+"---");  
		return m.matches();  
	} 
	
	@Override
	public void onDestroy() 
	{
		// Closes a dialog that is still showing so it does not outlive the fragment's activity;
		// onDetach repeats the same check.
		if(mPro != null && mPro.isShowing())
		{
			mPro.dismiss();
		}
		super.onDestroy();
	}	
	
	/**
	 * 检测网络是否可用
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context) 
	{  
	      // Returns false for a null context or when there is no active network; otherwise it
	      // reports whether the active network is available.
	      if (context != null){  
	       ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	         .getSystemService(Context.CONNECTIVITY_SERVICE);  
	       NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	       if (mNetworkInfo != null){  
	        return mNetworkInfo.isAvailable();  
	       }  
	      }  
	      return false;  
	}
	
	@Override
	public void onDetach() 
	{
		super.onDetach();
		if(mPro != null && mPro.isShowing())
		{
			mPro.dismiss();
		}
	}
	
	public void onSaveUser()
	{
		// Stores the email and password taken at the last valid register tap, the same values the
		// login that follows uses.
		ObneniaSharePreferences mShare = new ObneniaSharePreferences(mContext);
		mShare.onSaveUser(mUserName);
		mShare.onSavePassWord(mPassword);
	}
	
	//获取安全问题
	class AsyncTaskGetQue extends AsyncTask<String, Void, Boolean> 
	{

		@Override
		protected Boolean doInBackground(String... params) 
		{			
			return mHttp.onGetSafeQue();
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			// On success the adapter is refreshed over the shared question list; on failure the
			// spinner keeps whatever that list already held.
			if(result)
			{
				adapter_spinner.notifyDataSetChanged();
				mstrQuestion = mSpinner_que.getItemAtPosition(0).toString();
			}
			super.onPostExecute(result);
		}
		
	}
	
	class AsyncTaskLogin extends AsyncTask<String, Void, Boolean> 
	{

		@Override
		protected Boolean doInBackground(String... params) 
		{			
			return mHttp.onLoginEmail(params[0],params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			// the screen was left meanwhile: the fragment has no activity or resources now
			if (!isAdded())
				return;
			// The dialog is closed on both outcomes; on success the main screen starts and the
			// host activity finishes, which ends the sign-up flow.
			if(!result)
			{
				Toast.makeText(mContext, getResources().getString(R.string.login_fail),
						Toast.LENGTH_SHORT).show();						
			}
			else
			{
				Toast.makeText(mContext, getResources().getString(R.string.login_success),
						Toast.LENGTH_SHORT).show();	
				//进入主界面
				Intent intent = new Intent(mContext, Act_one.class);
				startActivity(intent);
				getActivity().finish();
			}
			mPro.dismiss();
			super.onPostExecute(result);
		}
		
	}
	
	//用户注册
	class AsyncTaskRegister extends AsyncTask<String, Void, Boolean> 
	{

		@Override
		protected Boolean doInBackground(String... params) 
		{			
			return mHttp.onRegisterEmail(params[0],params[1],params[2],params[3]);
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			// the screen was left meanwhile: the fragment has no activity or resources now
			if (!isAdded())
				return;
			if(!result)
			{
				int errorCode = mHttp.geErrorCode();
				// Only codes 402 and 401 get their own toast; any other failure just closes the
				// dialog with no message.
				if(402 == errorCode)
				{
					Toast.makeText(mContext, getResources().getString(R.string.register_fail1),
							Toast.LENGTH_SHORT).show();						
				}
				else if(401 == errorCode)
				{
					Toast.makeText(mContext, getResources().getString(R.string.register_fail2),
							Toast.LENGTH_SHORT).show();						
				}				
				mPro.dismiss();
			}
			else
			{
				Toast.makeText(mContext, getResources().getString(R.string.register_success),
						Toast.LENGTH_SHORT).show();	
				//保存用户名
				onSaveUser();
				//登录
				AsyncTaskLogin task = new AsyncTaskLogin();
				// Login reuses the credentials just registered, and the dialog stays up until the
				// login task finishes.
				task.execute(mUserName,mPassword);
			}
			super.onPostExecute(result);
		}
		
	}	
	
	

	

}
