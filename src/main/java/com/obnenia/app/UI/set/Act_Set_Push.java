/*
 * Shows the push settings screen in a window with no title bar; the only handler wired up is the
 * back text, which closes the screen.
 */
package com.obnenia.app.UI.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.melvavel.app.R;

public class Act_Set_Push extends Activity
{
	private TextView TextView_back;
	private TextView TextView_Person,TextView_device;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_set_push);
		TextView_back=(TextView) findViewById(R.id.open_back);
		TextView_back.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				finish();
				// Applied after finish so the closing screen slides out to the right, the same as
				// the back handling in Act_Set_BindDevice.
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		
			}
		});
		
		
	}
}
