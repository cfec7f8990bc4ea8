/*
 * Shows the account's bound devices and lets the user add, unbind or switch the main device.
 * onCreate registers the list receiver and starts a plain thread that calls mHttp.onGetBindDevice.
 * When the broadcast arrives, initData copies mHttp.mList_id into lists_user, which backs the
 * adapter, and sets the id label from mHttp.mDeviceID. Coming back from the bind screen with
 * result code 1 starts the same fetch again. mPro holds whichever progress dialog the last unbind
 * or switch opened, and the task's onPostExecute dismisses it.
 */
package com.obnenia.app.UI.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

import java.util.ArrayList;

/**
 * Lists the devices bound to the account. Rows are rebuilt from mHttp.mList_id whenever the
 * "com.obnenia.app.getdevicelist" broadcast arrives. Unbind and switch requests each run in an
 * AsyncTask behind a progress dialog.
 */
public class Act_Device_manage extends Activity {
	private TextView TextView_back;
	private TextView TextView_id;
	private Button mBut_adddevice;
	private ListView mListview_user;
	private Context mContext;
	private TextView text_user_show1;
	private httpRequest mHttp;
	/**
	 * The adapter was built on this exact list, so it is cleared and refilled in place; assigning
	 * a new list would leave the adapter showing the old rows.
	 */
	private ArrayList<user> lists_user = new ArrayList<user>();
	private Adapter_bindDeviceList mAdapterbindList;
	private ProgressDialog mPro;
	/**
	 * Set in onCreate to the most recently created instance of this screen.
	 */
	public static Act_Device_manage mInstance;

	/**
	 * onReceive runs on the main thread, so initData can update the views directly.
	 */
	protected BroadcastReceiver obneniaReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obnenia.app.getdevicelist")) {
				Log.e("Act_Device_manage", "GET_DEVICE_LIST");
				initData();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.act_device_manage);
		mContext = this;
		mHttp = httpRequest.getInstance(this);

		mInstance = this;

		mAdapterbindList = new Adapter_bindDeviceList(lists_user, mContext);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.obnenia.app.getdevicelist");
		// Registered before the fetch thread below is started, so the receiver is already
		// listening while the list request runs.
		registerReceiver(obneniaReceiver, myIntentFilter);

		TextView_back = (TextView) this.findViewById(R.id.open_back);
		TextView_id = (TextView) this.findViewById(R.id.textview_id);
		mBut_adddevice = (Button) this.findViewById(R.id.but_addevice);
		mListview_user = (ListView) this.findViewById(R.id.list_user);
		text_user_show1 = (TextView) this.findViewById(R.id.text_user_show1);

		mListview_user.setAdapter(mAdapterbindList);
		mListview_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		TextView_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Act_Device_manage.this.overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
		mBut_adddevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Act_Set_BindDevice.class);
				// Request code 1 is matched in onActivityResult, which fetches again only when the
				// bind screen also returns result code 1.
				startActivityForResult(intent, 1);
			}
		});

		// The placeholder label stays until initData finds at least one bound device.
		text_user_show1.setText("\u672a\u63a7\u5236");

		// The network call runs on a plain thread, off the main thread; the list on screen changes
		// only through the broadcast receiver.
		new Thread() {
			@Override
			public void run() {
				mHttp.onGetBindDevice();
			}
		}.start();

	}

	/**
	 * Copies each entry of mHttp.mList_id into lists_user in order and notifies the adapter, so
	 * three entries give three rows. With entries, the label becomes the device_main_id string, a
	 * space and mHttp.mDeviceID, and the placeholder is blanked. With none, the label shows only
	 * the string and the placeholder returns. It touches views, so it must run on the main thread.
	 */
	public void initData() {
		if (lists_user != null) {
			lists_user.clear();
		}
		if (mHttp.mList_id != null && mHttp.mList_id.size() > 0) {
			for (int i = 0; i < mHttp.mList_id.size(); i++) {
				user nUser = mHttp.mList_id.get(i);
				lists_user.add(nUser);
			}
		}
		mAdapterbindList.notifyDataSetChanged();

		if (mHttp.mList_id.size() > 0) {
			text_user_show1.setText("");
			TextView_id.setText(getResources().getString(R.string.device_main_id)+" "
					+ mHttp.mDeviceID);
		} else {
			TextView_id.setText(getResources().getString(R.string.device_main_id));
			text_user_show1.setText("\u672a\u63a7\u5236");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 1) {
			Log.e("binddevice", "ok");
			new Thread() {
				@Override
				public void run() {
					mHttp.onGetBindDevice();
				}
			}.start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(obneniaReceiver);
	}

	/**
	 * Asks for confirmation first. Only the positive button shows the progress dialog and starts
	 * AsyncTaskshiftBind with deviceId. The negative button adds nothing to the default dismissal.
	 */
	public void onShiftBinddialog(final String deviceId) {
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("\u5207\u6362\u8bbe\u5907")
				.setMessage("\u60a8\u786e\u5b9a\u8981\u5207\u6362\u5f53\u524d\u8bbe\u5907\u5417?")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("\u7acb\u5373\u5207\u6362", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPro = ProgressDialog.show(mContext, null, null);
						AsyncTaskshiftBind taskLog = new AsyncTaskshiftBind();
						taskLog.execute(deviceId);
					}
				}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}
	/**
	 * Row index of the pending unbind; it is kept here because AsyncTaskDeleteBind is given only
	 * the device id, and onPostExecute reads it to know which row to drop.
	 */
	public int mPosition;
	/**
	 * position must be the index of deviceId in both lists_user and mHttp.mList_id, because the
	 * same index is removed from each of them on success.
	 */
	public void onDeleteDevice(String deviceId, int position) {
		Log.e("delete id", deviceId);
		// the main device cannot be unbound
		if(deviceId.equals(mHttp.mDeviceID))
		{
			Toast.makeText(mContext, "\u4e3b\u8bbe\u5907\u4e0d\u80fd\u89e3\u9664\u7ed1\u5b9a", Toast.LENGTH_SHORT).show();
		}
		else
		{
			mPosition=position;
			mPro = ProgressDialog.show(mContext, null, null);
			AsyncTaskDeleteBind task = new AsyncTaskDeleteBind();
			task.execute(deviceId);
			
		}
	}


	class AsyncTaskDeleteBind extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs on a worker thread; the Boolean it returns is handed to onPostExecute on the
			// main thread.
			return mHttp.onDeleteBind(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(mContext, "\u89e3\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(mContext, "\u89e3\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
				// On success, the row is removed here and from the shared mHttp.mList_id, which
				// the bind screen counts, without fetching the list again.
				lists_user.remove(mPosition);
				mHttp.mList_id.remove(mPosition);
				mAdapterbindList.notifyDataSetChanged();
			}
			// Dismissed after either outcome.
			mPro.dismiss();
			super.onPostExecute(result);
		}
	}
	class AsyncTaskshiftBind extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return mHttp.onUpLoadShiftDevice(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(mContext, "\u5207\u6362\u5931\u8d25", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "\u5207\u6362\u6210\u529f", Toast.LENGTH_SHORT).show();
			}
			// The label is refreshed after a failure too, using whatever mHttp.mDeviceID holds at
			// that moment.
			TextView_id.setText(getResources().getString(R.string.device_main_id)+" "
					+ mHttp.mDeviceID);
			mPro.dismiss();
			super.onPostExecute(result);

		}
	}
	

}
