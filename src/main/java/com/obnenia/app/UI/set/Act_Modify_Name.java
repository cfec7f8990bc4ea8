/*
 * Lets the user rename the device whose id is in mHttp.mDeviceID. Done rejects an empty field with
 * a toast. Otherwise it starts AsyncTaskModifyName with the id and the entered name and shows a
 * cancelable progress dialog. The task's Boolean result picks between a failure toast and a
 * success toast that also closes the screen.
 */
package com.obnenia.app.UI.set;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

public class Act_Modify_Name extends Activity
{
	private TextView TextView_back;
	private TextView TextView_Done;
	private httpRequest mHttp;
	private ProgressDialog mPro;
	private EditText mEdit_name;
	private TextView TextView_id;

	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.act_modify_name);

		mHttp = httpRequest.getInstance(this);
		TextView_back = (TextView) this.findViewById(R.id.open_back);
		TextView_Done = (TextView) this.findViewById(R.id.TextView_done);
		TextView_id = (TextView) this.findViewById(R.id.textview_id);
		mEdit_name = (EditText) findViewById(R.id.edit_name);
		


		// Shows the id the rename is sent for; the same mHttp.mDeviceID value is passed to the
		// task.
		TextView_id.setText(mHttp.mDeviceID);

		TextView_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
				Act_Modify_Name.this.overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});

		TextView_Done.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// TextUtils.isEmpty is true only for null or zero length, so a name made only of
				// spaces passes and is uploaded as typed.
				if (TextUtils.isEmpty(mEdit_name.getText().toString()))
				{
					Toast.makeText(Act_Modify_Name.this,
							Act_Modify_Name.this.getResources().getString(R.string.device_null_name),
							Toast.LENGTH_LONG).show();
				} else
				{
					final AsyncTaskModifyName task = new AsyncTaskModifyName();

					// Parameter order matters: doInBackground reads params[0] as the device id and
					// params[1] as the new name.
					task.execute(mHttp.mDeviceID, mEdit_name.getText()
							.toString());
					mPro = ProgressDialog.show(Act_Modify_Name.this, null, null);
					// Cancelable so that the key listener can react to back; touches outside the
					// dialog are ignored.
					mPro.setCancelable(true);
					mPro.setCanceledOnTouchOutside(false);
					// back key closes the dialog and cancels the upload
					mPro.setOnKeyListener(new DialogInterface.OnKeyListener()
					{
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event)
						{
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getAction() == KeyEvent.ACTION_DOWN)
							{
								dialog.dismiss();
								// cancel(true) interrupts the worker thread, and a cancelled
								// AsyncTask calls onCancelled instead of onPostExecute, so no
								// result toast appears.
								task.cancel(true);
							}
							// Returning false also passes the key event on to the dialog's default
							// handling.
							return false;
						}
					});

				}

			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}



	class AsyncTaskModifyName extends AsyncTask<String, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(String... params)
		{
			return mHttp.onUpLoadDeviceName(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Dismissed before either toast, so the dialog is already gone when finish runs on
			// success.
			mPro.dismiss();
			if (!result)
			{
				Toast.makeText(Act_Modify_Name.this, 
						Act_Modify_Name.this.getResources().getString(R.string.operate_fail), Toast.LENGTH_LONG)
						.show();
			} else
			{
				Toast.makeText(Act_Modify_Name.this, 
						Act_Modify_Name.this.getResources().getString(R.string.operate_success), Toast.LENGTH_LONG).show();
				// Only success closes the screen; on failure the typed name stays in the field for
				// another try.
				finish();
			}
			super.onPostExecute(result);

		}
	}
}
