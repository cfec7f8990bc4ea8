/*
 * Collects a device name and a device ID from two text fields and closes once both are non-empty.
 * A back control also closes the screen, with a slide animation. A broadcast receiver for the
 * devicepower action is registered in onCreate and unregistered in onDestroy, so the two calls
 * stay paired over the activity's lifetime.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavel.app.R;

public class ActivityDevice extends Activity{
	private TextView TextView_back;						/*返回按钮*/
	private TextView mTextView_done;      	/*完成*/
	private EditText mEdit_Device_Name;
	private EditText mEdit_Device_ID;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_device);
		
        // initView must run after setContentView, because findViewById only finds views of the
        // inflated act_device layout.
        initView();
        
		IntentFilter ifilter = new IntentFilter(); //生成过滤器  
        ifilter.addAction("com.obnenia.app.devicepower");        
		this.registerReceiver(obneniaReceiver, ifilter); 
    }
	
	public void initView(){
		mEdit_Device_ID = (EditText)findViewById(R.id.edit_device_id);
		mEdit_Device_Name = (EditText)findViewById(R.id.edit_device_name);
		mTextView_done = (TextView)findViewById(R.id.TextView_done);
		TextView_back = (TextView)findViewById(R.id.open_back);
		TextView_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				ActivityDevice.this.finish();
				// Called right after finish so that the closing activity leaves with the platform
				// slide-in-left and slide-out-right animations instead of the default transition.
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		
		mTextView_done.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String name = null;
				String id = null;
				
				// The checks run name first, then ID. The first empty field shows its own long
				// toast and stops, so with both fields empty only the name message appears.
				name = mEdit_Device_Name.getText().toString();
				if(TextUtils.isEmpty(name)){
					Toast.makeText(ActivityDevice.this, getResources().getString(R.string.device_null_name), Toast.LENGTH_LONG).show();
					return;
				}
				
				id = mEdit_Device_ID.getText().toString();
				if(TextUtils.isEmpty(id)){
					Toast.makeText(ActivityDevice.this, getResources().getString(R.string.device_null_id), Toast.LENGTH_LONG).show();
					return;
				}
				
				// Reached only when both fields hold text.
				ActivityDevice.this.finish();
			}
		});
	}
	
	 protected BroadcastReceiver obneniaReceiver = new BroadcastReceiver() {  
	        @Override  
	        public void onReceive(Context context, Intent intent) 
	        {  
	            String action = intent.getAction();  
	            if(action.equals("com.obnenia.app.devicepower"))
	            {	            	
	            	intent.getByteExtra("DevicePower",(byte)0x3);
	            }
	        }  
	 }; 
	
	 @Override
		protected void onDestroy() 
		{
			super.onDestroy();
			if(obneniaReceiver != null)
			{
				this.unregisterReceiver(obneniaReceiver);
			}
		}	
}
