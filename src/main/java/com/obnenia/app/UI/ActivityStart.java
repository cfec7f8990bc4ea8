/*
 * Entry screen that either logs in automatically with saved credentials or offers login and
 * try-out buttons. initData reads the username and password from ObneniaSharePreferences. When
 * both are non-empty, it hides the buttons and runs AsyncTaskLogin, whose result opens Act_one or
 * falls back to Act_RegisterOrLogin. The activity adds itself to the Applicationwinext list in
 * onCreate and removes itself in onDestroy.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

public class ActivityStart extends Activity{
	
	private Context mContext;
	private Button mBut_try;
	private Button mBut_login;
	
	private ObneniaSharePreferences mSharePer;
	private httpRequest mHttp;
	
	public final int ACT_LOGIN = 1;
	public final int ACT_REGISTER = 2;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_start);
		
		mContext = this;
		
		Applicationwinext app = Applicationwinext.getApplication();
	    // Paired with removeActivity in onDestroy, so this instance is dropped from the
	    // application's list when it is destroyed.
	    app.addActivity(this);
	    
        mHttp = httpRequest.getInstance(mContext);
        
        mBut_try = (Button)findViewById(R.id.button_try);
        mBut_login = (Button)findViewById(R.id.button_login);
        mBut_login.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(mContext,Act_RegisterOrLogin.class);
				startActivityForResult(intent, ACT_REGISTER);
			}
        });
        
        mBut_try.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(mContext,MainActivity.class);
				intent.putExtra("tryout", true);
				startActivity(intent);
			}
        });

        
        // 初始化数据
        initData();
        
        LogWriter.getInstance().log("start", "start");
    }
    
    public void initData(){
    	// Both buttons are shown first and hidden only when saved credentials exist, so an empty
    	// username or password leaves the manual choices on screen.
    	mBut_login.setVisibility(View.VISIBLE);
    	mBut_try.setVisibility(View.VISIBLE);
    	
    	mSharePer = new ObneniaSharePreferences(mContext);
    	String username = mSharePer.getUserName();
    	String password = mSharePer.getPassWord();
    	if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
    	{
    		mBut_login.setVisibility(View.INVISIBLE);
    		mBut_try.setVisibility(View.INVISIBLE);
    		
    		// The login runs on an AsyncTask; the buttons stay hidden until its result either
    		// replaces this screen with Act_one or with Act_RegisterOrLogin.
    		AsyncTaskLogin t = new AsyncTaskLogin();
	        t.execute(username,password);
    	}
    }
    
    @Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Applicationwinext app = Applicationwinext.getApplication();
		app.removeActivity(this);
	}
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
    	super.onActivityResult(requestCode, resultCode, data);
    	// Either request code finishes this screen when the child returns result code 10, the
    	// value ActivityRegister sets after a successful registration.
    	if (requestCode == ACT_LOGIN && resultCode == 10) 
    	{ 
    		finish();
    	}
    	
    	if (ACT_REGISTER == requestCode && 10 == resultCode)
    	{
    		finish();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	boolean flag = false;
		// Only the ACTION_DOWN of the back key is consumed, and it finishes the activity; other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) 
		{  
			finish();
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
    
    class AsyncTaskLogin extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return mHttp.onLoginEmail(params[0], params[1]);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(!result)
			{
				// Error code 402 gets login_fail2 and every other failure shows login_fail; then
				// this screen is replaced by Act_RegisterOrLogin.
				int code = mHttp.geErrorCode();
				if(402 == code)
				{
					Toast.makeText(mContext, getResources().getString(R.string.login_fail2), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mContext, getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
				}
				
				finish();
				
				Intent intent = new Intent(mContext,Act_RegisterOrLogin.class);
				startActivityForResult(intent, ACT_REGISTER);
			}
			else
			{
				Toast.makeText(mContext, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
				// On success, Act_one is started before finish, so the app moves straight to it.
				Intent intent = new Intent(mContext,Act_one.class);
				startActivity(intent);
				finish();
			}
			super.onPostExecute(result);
		}
    }
}
