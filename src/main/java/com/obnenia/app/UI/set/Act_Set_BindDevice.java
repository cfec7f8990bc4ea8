/*
 * Lets the user bind a device by typing or scanning its ID and an optional display name, then
 * sending the ID to the server on a background task. The Done handler checks the size of the
 * shared httpRequest instance's ID list against a cap of six, disables Done, starts
 * AsyncTaskBindDone and shows a progress dialog that Back can cancel. onPostExecute re-enables
 * Done, dismisses the dialog and reports the outcome. On success it uploads the name, sets the
 * instance's isBind flag, returns result code 1 and finishes. While the screen is open, devicebind
 * broadcasts are also shown as toasts.
 */
package com.obnenia.app.UI.set;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.UI.ObneniaLocation;
import com.obnenia.app.manager.httpRequest;
import com.obnenia.zxing.CaptureActivity;
import com.melvavel.app.R;

//输入设备ID以后http访问服务器请求绑定，如果设备已绑定则弹出提示：设备已绑定

public class Act_Set_BindDevice extends Activity
{
    private TextView TextView_back;
    private EditText mEdit_id;
    private EditText mEdit_name;
    private Button mBut_done,mBut_scan;
    private ProgressDialog mPro;

    private String mStrDeivce;
    private int mIntIndex = -1;
    /**
     * Obtained through httpRequest.getInstance; this screen reads its mList_id size and error
     * code, calls its bind and name-upload requests, and sets its isBind flag.
     */
    public httpRequest mHttp;
    private BroadcastReceiver locationReceiver;
    private ObneniaLocation location;
    /**
     * Chosen in the Done handler and read again in onPostExecute, which uploads it after a
     * successful bind; it holds the ID itself when the name field is empty.
     */
    private String mName;
    /**
     * Action matched by the location receiver's filter; it is public and static, so other classes
     * can refer to the same action string.
     */
    public static String LOCATION = "com.obnenia.app.location";

    /**
     * Handles bind results broadcast under "com.obnenia.app.devicebind". Only a BindDevice extra of
     * 1 counts as bound; a missing extra reads as 0 and shows the failure text.
     */
    protected BroadcastReceiver obneniaReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The filter registered in onCreate admits only the devicebind and getnobindlist
            // actions, so getAction returns one of the two here.
            if (action.equals("com.obnenia.app.devicebind"))// 绑定设备相应
            {
                int bindDevice = intent.getIntExtra("BindDevice", 0);
                if (bindDevice == 1)
                {
                    Toast.makeText(context, getResources().getString(R.string.device_bindend), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(context, getResources().getString(R.string.device_bindfail), Toast.LENGTH_SHORT).show();
                }
            }
            else if (action.equals("com.obnenia.app.getnobindlist"))// 获取未绑定设备
            {

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_set_binddevice);
        mHttp=httpRequest.getInstance(this);
        TextView_back = (TextView) findViewById(R.id.open_back);

        mEdit_id=(EditText) findViewById(R.id.edit_id );
        mEdit_name=(EditText) findViewById(R.id.edit_name);
        mBut_done=(Button) findViewById(R.id.but_done);
        mBut_scan=(Button) findViewById(R.id.but_scan);

        // 注册广播接受者
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction("com.obnenia.app.devicebind");
        intentToReceiveFilter.addAction("com.obnenia.app.getnobindlist");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(obneniaReceiver, intentToReceiveFilter);

        TextView_back.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                finish();
                // Called after finish so the closing screen slides out to the right instead of
                // using the default exit animation.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        

        

        mBut_done.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                String strID=mEdit_id.getText().toString();
                // An empty ID returns without a toast and without a request; an ID of only spaces
                // is not empty and passes this check.
                if (TextUtils.isEmpty(strID))
                {
                    return ;
                }
                // With six or more IDs already in the shared list, the bind is refused with a long
                // toast and no request is sent; with five, the request proceeds.
                if (mHttp.mList_id.size()>= 6)// 数量已达6个
                {
                    Toast.makeText(Act_Set_BindDevice.this, getResources().getString(R.string.device_bind_out), Toast.LENGTH_LONG).show();
                }
                else
                {
               
             
                            // 未填写名称时使用设备ID作为名称
                            if (TextUtils.isEmpty(mEdit_name.getText().toString()) )
                            {
                                mName = strID;
                            }
                            else
                            {
                                mName = mEdit_name.getText().toString();
                            }
                            
                            // Done stays disabled until onPostExecute, or back on the dialog,
                            // re-enables it, so repeated taps cannot start parallel bind requests.
                            mBut_done.setEnabled(false);
                            // 连接服务器绑定该设备
                            final AsyncTaskBindDone taskbind=new AsyncTaskBindDone();
                            // mPro is assigned right after execute on the UI thread, and
                            // onPostExecute is also posted to the UI thread and cannot run before
                            // this click handler returns, so mPro is set by the time the task
                            // dismisses it.
                            taskbind.execute(strID,mName);
                            mPro = ProgressDialog.show(Act_Set_BindDevice.this, null, null);
                            // Cancelable so Back reaches the key listener below; touches outside
                            // the dialog are ignored, so Back is the only way to abort.
                            mPro.setCancelable(true);
                            mPro.setCanceledOnTouchOutside(false);
                            mPro.setOnKeyListener(new OnKeyListener()
                            {

                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                {

                                    // Back on key-down closes the dialog, cancels the task and
                                    // enables Done again. Returning false lets the dialog's own
                                    // key handling run as well.
                                    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
                                    {
                                        dialog.dismiss();
                                        // After cancel(true), AsyncTask calls onCancelled instead
                                        // of onPostExecute, so Done has to be re-enabled here or
                                        // it would stay disabled.
                                        taskbind.cancel(true);
                                        mBut_done.setEnabled(true);
                                    }
                                    return false;
                                }
                            });
             
                }
            }
        });
        //打开二维码界面
        mBut_scan.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                Intent intent=new Intent(Act_Set_BindDevice.this,CaptureActivity.class);
                // Request code 1; onActivityResult accepts the scan only when both the request
                // code and the result code are 1.
                startActivityForResult(intent, 1);
             
                
            }
        });
        if (getIntent() == null)
        {
        }
    }
    private void registerBroadCastReceiver()
    {
        locationReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                String msg = intent.getStringExtra("address");
                msg += intent.getDoubleExtra("altitude", 0f);
                msg += "---";
                msg += intent.getDoubleExtra("longtitude", 0f);
            }
        };

        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(LOCATION);
        registerReceiver(locationReceiver, intentToReceiveFilter);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The scanner has to return result code 1, not RESULT_OK, together with an Intent; the
		// resultString extra is trimmed before it fills the ID field, so leading or trailing
		// whitespace in a scan is dropped.
		if(requestCode==1&& resultCode==1 && data!=null)
		{
			String strId=data.getStringExtra("resultString");
		    strId = strId.trim();
		    mEdit_id.setText(strId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (obneniaReceiver != null)
        {
            unregisterReceiver(obneniaReceiver);
        }
        // A dialog still showing when the activity is destroyed is dismissed here so that its
        // window is not leaked.
        if (mPro != null && mPro.isShowing())
        {
            mPro.dismiss();
        }
        
	}
	
	/**
	 * Inner, non-static task, so it reaches mHttp, the Done button, mPro and mName of the activity
	 * that started it.
	 */
	class AsyncTaskBindDone extends AsyncTask<String, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(String... params)
        {
            // Runs on a worker thread; a false result makes onPostExecute look up the error code
            // that the request left on the shared instance.
            return mHttp.onBindDeviceID(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            mBut_done.setEnabled(true);
            mPro.dismiss();
            // On failure, error code 402 gets the already-bound message and any other code gets
            // the generic failure text; the screen stays open so the user can try again.
            if (!result)
            {
                if (mHttp.geErrorCode() == 402)
                {
                    Toast.makeText(Act_Set_BindDevice.this, getResources().getString(R.string.device_binded), Toast.LENGTH_LONG).show();
                    
                }
                else
                {
                    Toast.makeText(Act_Set_BindDevice.this, getResources().getString(R.string.device_bindfail), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(Act_Set_BindDevice.this, getResources().getString(R.string.device_bindend), Toast.LENGTH_LONG).show();   
                // The ID is read from the field again, trimmed as the bind trimmed it, and
                // lowercased for the name upload.
                mHttp.onUpLoadDeviceName(mEdit_id.getText().toString().trim().toLowerCase(), mName);
                mHttp.isBind = true;
                // Result code 1 tells a caller that opened this screen for a result that a device
                // was bound; finishing right after returns control to it.
                Act_Set_BindDevice.this.setResult(1);
               
                Act_Set_BindDevice.this.finish();

            }
            super.onPostExecute(result);
        }

    }
}
