/*
 * Shows the remaining filter life, starting from the value held by the shared httpRequest instance
 * and then updating from filtertime broadcasts. Every incoming value is clamped at zero and passed
 * to onCalculateTime, which picks the normal or exhausted icon, prompt colour and text; the number
 * itself is written to TextView_time. A bottom dialog lets the user pick one of three lifetime
 * options, which is stored in the Filter_time preferences and mapped to a total count. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

/*滤芯寿命*/
public class ActivityFilter extends Activity{
	
	private TextView TextView_back;					/*返回按钮*/
	private TextView TextView_prompt;
	private TextView TextView_time;
	private ImageView image_icon;
	
	private String[] mFilterString;
	private int mFilter_time;						/*剩余检测寿命*/
	private int mFilter_countTime;					/*总共寿命*/
	
	private httpRequest mHttp;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_filter);
		
        iniView();
        // Filled after iniView and before showSelectTime can run. Its order, index 0 to 2, must
        // match the cases in onSetFilterTime, because the chosen row index is stored directly.
        mFilterString = new String[]{getResources().getString(R.string.filter_time1),getResources().getString(R.string.filter_time2),getResources().getString(R.string.filter_time3)};
       
        mHttp = httpRequest.getInstance(this);
        
        // 注册滤芯寿命广播	
		IntentFilter ifilter = new IntentFilter(); //生成过滤器  
        ifilter.addAction("com.obnenia.app.filtertime");
		this.registerReceiver(obneniaReceiver, ifilter); 

		mFilter_countTime = 180;
		mFilter_time = mHttp.mFilterTime;
        // A negative starting value is shown as 0, which onCalculateTime treats as exhausted.
        if(mFilter_time < 0){
        	mFilter_time = 0;
        }
        onCalculateTime(mFilter_time);
        TextView_time.setText(String.valueOf(mFilter_time));
    }
	
	public void iniView(){
		TextView_back = (TextView)findViewById(R.id.open_back);
		TextView_prompt = (TextView)findViewById(R.id.textView_prompt);
		TextView_time = (TextView)findViewById(R.id.textview_time);
		image_icon = (ImageView)findViewById(R.id.image_filter_icon);
		
		TextView_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				ActivityFilter.this.finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});

	}
	 private void getLocalFilterTime()
	{
		int time = 0;

		SharedPreferences data = getSharedPreferences("Filter_time",Context.MODE_PRIVATE);
		if(data != null)
		{
			time = data.getInt("time", 0);
		}

		switch(time)
		{
		case 0:
			mFilter_countTime = 129600;
			break;
		case 1:
			mFilter_countTime = 259200;
			break;
		case 2:
			mFilter_countTime = 388800;
			break;
		default:
			break;
		}
	}
	
	private void onSetFilterTime(int index)
	{
		// Persists the index with commit, which writes synchronously, before mapping it. An index
		// outside 0 to 2 is still stored but leaves mFilter_countTime unchanged; for example,
		// index 1 sets it to 259200.
		SharedPreferences data = getSharedPreferences("Filter_time",Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = data.edit();//获取编辑器   
		editor.putInt("time", index);
		editor.commit();//提交修改 
		
		switch(index)
		{
		case 0:
			mFilter_countTime = 129600;
			break;
		case 1:
			mFilter_countTime = 259200;
			break;
		case 2:
			mFilter_countTime = 388800;
			break;
		default:
			break;
		}
	}
	
	 public void showSelectTime() {
		 android.app.AlertDialog mClearDialog =new android.app.AlertDialog.Builder(this)   
		.setTitle("选择")     
		.setItems(mFilterString, new DialogInterface.OnClickListener() {     

		 		// Runs on the UI thread, with which as the row index into mFilterString. After
		 		// saving the choice, the prompt is refreshed from the current remaining value,
		 		// since onCalculateTime reads only that value and not the new total.
		 		public void onClick(DialogInterface dialog, int which) {      
		 				Log.e("haha",mFilterString[which]);
		 				onSetFilterTime(which);
		 				onCalculateTime(mFilter_time);
		 				}     
		}).create();
		 
		 	Window window = mClearDialog.getWindow();
	        // The dialog window is anchored to the bottom of the screen and given the dialogstyle
	        // animations before it is shown.
	        window.setGravity(Gravity.BOTTOM);
	        window.setWindowAnimations(R.style.dialogstyle);
	        mClearDialog.show();
	}     
	  
	public void onCalculateTime(int time)
	{
		Log.e("read filterTime",String.valueOf(time));
		// Only a strictly positive value counts as normal. Zero, including negatives that the
		// callers clamp to zero, switches to the img_rosebox_2 icon and the abnormal prompt.
		if(time > 0)
		{
			image_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_rosebox_1));
			TextView_prompt.setTextColor(getResources().getColorStateList(R.color.text_filter_normal));
			TextView_prompt.setText(getResources().getString(R.string.filter_prompt));
		}
		else
		{
			image_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_rosebox_2));
			TextView_prompt.setTextColor(getResources().getColorStateList(R.color.text_filter_abnormal));
			TextView_prompt.setText(getResources().getString(R.string.filter_prompt_no));
		}
	}
	
	protected BroadcastReceiver obneniaReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) 
        {  
            String action = intent.getAction();  
            // A receiver registered this way runs on the main thread, so the views can be updated
            // directly here.
            if(action.equals("com.obnenia.app.filtertime"))
            {	            	
            	// 滤芯寿命
        		mFilter_time = intent.getIntExtra("FilterTime",0);
        		Log.e("filterTime", String.valueOf(mFilter_time));
        		// A broadcast without a FilterTime extra yields 0. For example, FilterTime = -5 is
        		// clamped to 0, shown as "0" and rendered as exhausted.
        		if(mFilter_time < 0){
                	mFilter_time = 0;
                }
        		// 更新提示
        		onCalculateTime(mFilter_time);
        		TextView_time.setText(String.valueOf(mFilter_time));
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
