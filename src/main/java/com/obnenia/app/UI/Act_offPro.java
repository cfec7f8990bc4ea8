/*
 * Shows the offline prompt text from resources, with a back control that closes the screen and
 * plays a slide animation.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.melvavel.app.R;

public class Act_offPro  extends Activity {


	private TextView TextView_back;
	private TextView TextView_pro; 	
	private TextView TextView_Done;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.act_offpro);
		TextView_back = (TextView) findViewById(R.id.open_back);
		TextView_pro = (TextView) findViewById(R.id.TextView_pro);
		TextView_pro.setText(getResources().getString(R.string.offline_prompt));

		TextView_back.setOnClickListener(new OnClickListener() {
			@Override  
	        public void onClick(View arg0) {  
				finish();
				// Called right after finish so the closing screen uses the platform slide
				// animations: the screen beneath slides in from the left and this one slides out
				// to the right.
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	            
	        }  
	    });  

	}

}
