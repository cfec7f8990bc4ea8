/*
 * Gates a done button behind a check field: the button starts disabled, and each press of the
 * check button enables it only when the check field's text equals mStr_check, disabling it
 * otherwise. The back link closes the screen with a slide transition.
 */
package com.obnenia.app.UI.set;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvavel.app.R;

public class Act_device_about extends Activity{
	private TextView TextView_back;
	private EditText mEdit_id,mEdit_num,mEdit_check;
	private Button mBut_next,mBut_check;
	private Context mContext;
	/**
	 * Value the check field's text is compared with in the check button's listener.
	 */
	private String mStr_check = "12";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_device_about);
		mContext = this;
		TextView_back = (TextView) findViewById(R.id.open_back);
		mBut_next = (Button) findViewById(R.id.but_done);
		mBut_check = (Button) findViewById(R.id.but_check);
		mEdit_id = (EditText) findViewById(R.id.edit_id);
		mEdit_num = (EditText) findViewById(R.id.edit_num);
		mEdit_check = (EditText) findViewById(R.id.edit_check);
		// Stays disabled until a matching check is entered.
		mBut_next.setEnabled(false);
		
		TextView_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Act_device_about.this.finish();
				Act_device_about.this.overridePendingTransition(android.R.anim.slide_in_left,
	                    android.R.anim.slide_out_right);
			}
		});
		
		mBut_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strNum = mEdit_num.getText().toString();
				if (!TextUtils.isEmpty(strNum)) {
					
				}
			}
		});

		mBut_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String check = mEdit_check.getText().toString();
				// Empty text fails the first test and non-matching text fails the second; either
				// way the button is disabled again, so it always reflects the latest press.
				if(!TextUtils.isEmpty(check) && check.equals(mStr_check)){
					mBut_next.setEnabled(true);
				}else{
					mBut_next.setEnabled(false);
				}
			}
		});
	}
	
}
