/*
 * Collects an account name plus a chosen security question and answer, and checks them with the
 * server through the shared httpRequest object; on success it opens ActivityForgetPass2. onCreate
 * binds the views, fills the spinner from mHttp.mList_safeQue, wires the listeners and finally
 * starts AsyncTaskGetQue to load the questions. The spinner listener records the selected question
 * id in mstrId, and the Next click passes name, id and answer to AsyncTaskCheckQue behind a
 * progress dialog. The intent's "type" extra picks the title and is forwarded to step two.
 */
package com.obnenia.app.UI.set;

import android.app.Activity;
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.UI.Adapter_spinner;
import com.obnenia.app.UI.Applicationwinext;
import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

public class ActivityForgetPass extends Activity{
	
	private TextView TextView_back,TextView_title;
	private EditText mEdit_num,mEdit_check;
	private Button mBut_next;
	private httpRequest mHttp;
	private Context mContext;
	private ProgressDialog mPro;
	private String mStrName;
	private Spinner mSpinner_que;
	private Adapter_spinner adapter_spinner;
	/**
	 * mstrId is written only by the spinner listener and is sent as the question id in the check.
	 */
	private String mstrQuestion,mstrId;
	private String mStrPass;
	/**
	 * A value of 1 means the modify-password flow; any other value shows the forget-password
	 * title.
	 */
	private int mType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_forget1);
		mContext = this;
		mHttp = httpRequest.getInstance(mContext);
		TextView_back = (TextView) findViewById(R.id.open_back);
		mBut_next = (Button) findViewById(R.id.but_next);
		mEdit_num = (EditText) findViewById(R.id.edit_check);
		mEdit_check = (EditText) findViewById(R.id.edit_check2);
		TextView_title=(TextView) findViewById(R.id.TextView1);
		mSpinner_que=(Spinner) findViewById(R.id.spinner_que);
		// The spinner reads from mHttp.mList_safeQue; AsyncTaskGetQue, started at the end of
		// onCreate, loads the questions and then notifies this adapter.
		adapter_spinner=new Adapter_spinner(this, mHttp.mList_safeQue);
		mSpinner_que.setAdapter(adapter_spinner);
		mSpinner_que.setAdapter(adapter_spinner);
		mBut_next.setEnabled(true);
	
		mSpinner_que.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position is used directly as an index into mList_safeQue, so the spinner
				// rows must follow that list's order.
				mstrQuestion=mHttp.mList_safeQue.get(position).mStrQuestion;
				mstrId=mHttp.mList_safeQue.get(position).mStrId;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		// A missing "type" extra defaults to 1. In that case the "name" extra is immediately
		// replaced by mHttp.mUserName below.
		if(getIntent()!=null){
			mType=getIntent().getIntExtra("type", 1);
			mEdit_num.setText(getIntent().getStringExtra("name"));
		}
		if(mType==1){
			TextView_title.setText(getResources().getString(R.string.modifypassword));
			mEdit_num.setText(mHttp.mUserName);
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
				// Checks run in order: an empty name first, then no network. Only when both pass
				// does the check start; the answer is sent exactly as typed, even if empty.
				mStrName = mEdit_num.getText().toString();
				if(TextUtils.isEmpty(mStrName)){
					Toast.makeText(mContext, getResources().getString(R.string.register_phone), Toast.LENGTH_SHORT).show();
				}else if(!isNetworkConnected(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.net_promptopen), Toast.LENGTH_SHORT).show();
				}
				else{
					mHttp.mStrSmsCheck=null;
					// Kept final so the dialog's key listener below can cancel this same task. The
					// argument order is name, question id, answer, which is the order onCheckQue
					// reads params[0..2] in.
					final AsyncTaskCheckQue task=new AsyncTaskCheckQue();
					task.execute(mStrName,mstrId,mEdit_check.getText().toString());
					// The dialog is shown after execute and is closed in
					// AsyncTaskCheckQue.onPostExecute. Back can close it, but a touch outside
					// cannot.
					mPro=ProgressDialog.show(mContext, null, null);
					mPro.setCancelable(true);
    				mPro.setCanceledOnTouchOutside(false);
    				// Back key closes the dialog and cancels the pending check
    				mPro.setOnKeyListener(new DialogInterface.OnKeyListener() {
    							@Override   
       							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
    								if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
    									dialog.dismiss();
    									task.cancel(true);
    								}
    									// Returning false leaves the key unconsumed, so the
    									// dialog's normal cancel handling still runs.
    									return false;   
    							}
    						});
				}
			}
		});
		// The question list is fetched once per onCreate, after every listener is in place.
		AsyncTaskGetQue task=new AsyncTaskGetQue();
		task.execute();
	}
	
	/**
	 * Fetches the security questions off the main thread. On failure the spinner keeps whatever it
	 * already showed.
	 */
	class AsyncTaskGetQue extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			return mHttp.onGetSafeQue();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				adapter_spinner.notifyDataSetChanged();
				mstrQuestion=mSpinner_que.getItemAtPosition(0).toString();
			}
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 * On success, opens step two with type, name and mStrPass. If the task was cancelled with
	 * Back, AsyncTask calls onCancelled instead of onPostExecute, so neither the dismiss nor the
	 * navigation happens.
	 */
	class AsyncTaskCheckQue extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			return mHttp.onCheckQue(params[0], params[1], params[2]);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			mPro.dismiss();
			if(result){
				Intent intent=new Intent(mContext, ActivityForgetPass2.class);
				intent.putExtra("type", mType);
				intent.putExtra("name", mStrName);
				intent.putExtra("pass", mStrPass);
				startActivity(intent);
			}else{
				Toast.makeText(mContext, getResources().getString(R.string.forgetpass_text1), Toast.LENGTH_SHORT).show();
			}	
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Requests an SMS code for the number in params[0] and toasts the outcome. It dismisses mPro,
	 * so a dialog must be showing before it is executed.
	 */
	class AsyncTaskcheck extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			return mHttp.onGetSmsCheck(params[0]);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			mPro.dismiss();
			if(result){
				Toast.makeText(mContext, getResources().getString(R.string.send_sccess), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
			}	
			super.onPostExecute(result);
		}
		
	}
	
	
	@Override
	public void onDestroy() {
		// Dismissing a still-showing dialog avoids leaking its window when the activity goes away
		// mid-request.
		if(mPro!=null&&mPro.isShowing()){
			mPro.dismiss();
		}
		Applicationwinext app = Applicationwinext.getApplication();
    	app.removeActivity(this);
		super.onDestroy();
	}
	
	 /**
	  * Returns true only for a non-null context with an active network that reports itself
	  * available; otherwise it returns false.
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
}
