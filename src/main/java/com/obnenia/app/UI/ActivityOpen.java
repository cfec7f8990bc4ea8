/*
 * Shows a screen whose back control closes it with a slide animation and whose open button only
 * flips the in-memory mIsOpen flag.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melvavel.app.R;

/*开关机*/
public class ActivityOpen extends Activity{
	
	private Button mBut_open;
	private TextView mTextView_back;
	
	/**
	 * Starts as false on every creation and lives only in this instance, so it is not kept across
	 * restarts.
	 */
	private boolean mIsOpen = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_open);
		
        mBut_open = (Button)findViewById(R.id.btnOpen);
        mTextView_back = (TextView)findViewById(R.id.open_back);
        
        mTextView_back.setOnClickListener(new OnClickListener()
        {

			@Override
			public void onClick(View v) 
			{
				ActivityOpen.this.finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
        });
        mBut_open.setOnClickListener(new OnClickListener()
        {

			@Override
			public void onClick(View v) 
			{
				mIsOpen = !mIsOpen;
			}
        });
    }
}
