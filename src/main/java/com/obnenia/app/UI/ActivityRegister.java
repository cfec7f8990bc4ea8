/*
 * Runs phone-number registration. The register button stays disabled until the agreement checkbox
 * is ticked; a click then checks that both password fields match and that the number is non-empty,
 * and calls httpRequest.onRegister on an AsyncTask behind a progress dialog. On success it opens
 * Activitylogin with the new credentials as extras and sets result code 10; on failure it maps
 * error codes 402 and 401 to messages. Helper methods build form-encoded request bodies and post
 * them with HttpURLConnection to urlDate.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ActivityRegister extends Activity{
	
	private String mUserName;
	private String mPassword;
	
	private CheckBox mCheck1;
	private EditText mEdit_num;
	private EditText mEdit_check;
	private EditText mEdit_pass1;
	private EditText mEdit_pass2;

	private Button mBut_register;
	private Button mBut_check;
	private TextView textView_treaty;
	
	private TextView textview_User;
	private TextView TextView_back;	
	
	/**
	 * Created when a registration starts. It is dismissed in onPostExecute, or in onDestroy if the
	 * activity goes away while the dialog is still showing.
	 */
	private ProgressDialog mPro;
	private Context mContext;
	private httpRequest mHttp;	
	private String urlDate = "http://192.168.1.230:6001/AppServices/AppHttpServers.aspx";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		mContext = this;
        mHttp = httpRequest.getInstance(mContext);
        setContentView(R.layout.act_register);
        mEdit_num = (EditText)findViewById(R.id.edit_num);
        mEdit_check = (EditText)findViewById(R.id.edit_check);
        mEdit_pass1 = (EditText)findViewById(R.id.edit_password1);
        mEdit_pass2 = (EditText)findViewById(R.id.edit_password2);
        
        mBut_check = (Button)findViewById(R.id.but_check);
        mBut_register = (Button)findViewById(R.id.but_register);
        
        textview_User = (TextView)findViewById(R.id.textview_user);
        textView_treaty = (TextView)findViewById(R.id.text_treaty);
        mCheck1 = (CheckBox)findViewById(R.id.checkBox1);
        TextView_back = (TextView)findViewById(R.id.open_back);
        
        // Disabled at first so the agreement checkbox must be ticked; the listener below keeps the
        // enabled state equal to the checked state.
        mBut_register.setEnabled(false);
       
        // 返回按键
        TextView_back.setOnClickListener(new OnClickListener()
        {

			@Override
			public void onClick(View v) 
			{
				finish();
			}
        	
        });
        
        mCheck1.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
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
        
        
        textview_User.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(mContext,Activitylogin.class);
		        startActivity(intent);
			}
        });
        
        // 请求验证码
        mBut_check.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				// Only checks that a number was entered; an empty one shows the register_phone
				// toast and stops.
				String strNum = mEdit_num.getText().toString();
				if(TextUtils.isEmpty(strNum))
				{
					Toast.makeText(mContext, getResources().getString(R.string.register_phone), Toast.LENGTH_SHORT).show();
					return;
				}
			}
        });
        
        
        // 使用协议
        textView_treaty.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(mContext, Act_register_treaty.class);
		        startActivity(intent);
			}
        });
        
        mBut_register.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				if(mCheck1.isChecked())
				{
					mUserName = mEdit_num.getText().toString();
					mPassword = mEdit_pass1.getText().toString();
					// 两次输入密码不一致
					String temp = mEdit_pass2.getText().toString();
					// Passwords are compared before the username check, so two empty password
					// fields pass this test. A mismatch shows register_passwordnosame and stops.
					if(!temp.equals(mPassword))
					{
						Toast.makeText(mContext, getResources().getString(R.string.register_passwordnosame), Toast.LENGTH_SHORT).show();
						return;
					}
					
					if(TextUtils.isEmpty(mUserName))
					{
						Toast.makeText(mContext, getResources().getString(R.string.register_name), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The dialog is shown before execute so it covers the whole request;
					// onPostExecute is responsible for dismissing it.
					mPro = ProgressDialog.show(mContext, null, null);
			        AsyncTaskRegister t = new AsyncTaskRegister();
			        t.execute(new String[]{mUserName,mPassword});
				}
			}
        });
    }
    
    class AsyncTaskRegister extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Runs on a worker thread. params carries the number and the password in that order,
			// as passed by the register click.
			return mHttp.onRegister(params[0], params[1]);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			mPro.dismiss();
			if(!result)
			{
				// Only 402 and 401 get a message; any other failure code just closes the dialog.
				int code = mHttp.geErrorCode();
				if(402 == code)
				{
					Toast.makeText(mContext, getResources().getString(R.string.register_fail1), Toast.LENGTH_SHORT).show();
				}
				else if(401 == code)
				{
					Toast.makeText(mContext, getResources().getString(R.string.register_fail2), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(mContext, getResources().getString(R.string.register_success), Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent(mContext,Activitylogin.class);
				intent.putExtra("username", mUserName);
				intent.putExtra("password", mPassword);
		        startActivity(intent);
		        // Result code 10 is the value that ActivityStart's onActivityResult checks before
		        // finishing itself.
		        setResult(10);
			}
			super.onPostExecute(result);
		}
    }

    @Override
	protected void onDestroy() 
	{
		super.onDestroy();
		if(mPro != null && mPro.isShowing())
		{
			mPro.dismiss();
		}
	}
	
    public String onSendCheck(String strNum){
    	// Builds an authCode form body with the value inserted as given. For example, strNum 123
    	// gives actionType=authCode&mobileno=123.
    	String temp1 = "actionType=authCode";
		String temp2 = String.format("mobileno=%s", strNum);
		return String.format("%s&%s", temp1, temp2);
    }
    
    public String onSendRegister(String strNum,String PassWord,String strCheck){
    	// Arguments arrive as number, password, code, but the body orders them as mobileNo, code,
    	// pwd. For example, ("123", "p", "9") gives actionType=regist&mobileNo=123&code=9&pwd=p.
    	String temp1 = "actionType=regist";
		String temp2 = String.format("mobileNo=%s", strNum);
		String temp3 = String.format("code=%s", strCheck);
		String temp4 = String.format("pwd=%s", PassWord);
		return String.format("%s&%s&%s&%s", temp1,temp2,temp3,temp4);
    }
    
  //	Post请求发送请求
  	public String onHttpNet(String data){
  		// A blocking POST to urlDate that returns the whole response body, or null if the URL is
  		// malformed or any IOException occurs. On Android it must run off the main thread.
  		HttpURLConnection mConn = null;
  		InputStream mIs = null;
  		OutputStream mOs = null;
  		
  		try 
  		{
  			URL mUrl = new URL(urlDate);
			try 
			{
				mConn = (HttpURLConnection) mUrl.openConnection();
				mConn.setDoOutput(true);  
	            mConn.setDoInput(true);  
	            mConn.setRequestMethod("POST");    
	            mConn.setUseCaches(false);    
	            mConn.connect();  
	            
	            mOs = mConn.getOutputStream();
	            DataOutputStream mDos = new DataOutputStream(mOs);     

				// DataOutputStream.writeBytes keeps only the low eight bits of each char, so the
				// body is sent as one byte per character. Closing mDos also closes mOs.
				mDos.writeBytes(data);//写入要传送的数据并关闭         
				mDos.close();  
				
				mIs = mConn.getInputStream();
				BufferedReader mIstr = new BufferedReader(new InputStreamReader(mIs));
				
				StringBuffer sb=new StringBuffer();
				String strTemp;
	            // Lines are joined without separators, so a multi-line response comes back as a
	            // single line.
	            while((strTemp=mIstr.readLine())!=null)
	                sb.append(strTemp);
	            mIstr.close();
	            
	            return sb.toString();
			} 
  			catch (IOException e)
  			{
				e.printStackTrace();
			}
			finally{
				// The finally block runs even after the return above, closing both streams and
				// disconnecting on success and failure alike.
				if(mIs!=null){
					 try {
						 mIs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				 }
				if(mOs!=null){
					try {
						mOs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				 }
				if (mConn != null){
					mConn.disconnect();
				}
			}
		} 
  		catch (MalformedURLException e) 
  		{
			e.printStackTrace();
		}
  		return null;
  	}
}
