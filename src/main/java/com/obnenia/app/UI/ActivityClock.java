/*
 * Lists timer entries held in mHttp.mList_Time, each with start and end times, an open flag and
 * flags mIs1 to mIs7, and lets the user add or edit them in Act_Set_time. When the list is empty
 * at creation, entries are first read from a local SQLite table, and then a background server
 * fetch runs whose completion broadcast redraws the list. Results from Act_Set_time change the
 * list, rewrite the whole table and upload entries flagged mIsUpdate. The adapter, the receiver
 * and every method here read and write that same list object.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.UI.set.Act_Set_time;
import com.obnenia.app.data.DBHelper;
import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

public class ActivityClock extends Activity{
	/**
	 * Request codes for Act_Set_time, also sent to it as the "type" extra; onActivityResult tells
	 * the two kinds of result apart by them.
	 */
	public static final int ACT_ADD=1;
	public static final int ACT_EDIT=2;
	private httpRequest mHttp;
	private Context mContext;
	private TextView TextView_back;
	private TextView TextView_add;
	private ListView mListview_Time;
	private Adapter_Mode_SetTime mAdapterTime;
	private ProgressDialog mPro;
	private int mPosition=0;
	private boolean mIsAuto;
	private boolean mIsTimer;
	private RelativeLayout layout_Set;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.act_clock);
		mContext = this;
		mHttp=httpRequest.getInstance(ActivityClock.this);
		IntentFilter mif = new IntentFilter();
		mif.addAction("com.obnenia.app.gettimelist");
		this.registerReceiver(obneniaReceiver, mif);
		layout_Set=(RelativeLayout) super.findViewById(R.id.layout_set);
		TextView_back=(TextView) super.findViewById(R.id.open_back);
		TextView_add=(TextView) super.findViewById(R.id.TextView_add);
		mListview_Time=(ListView) findViewById(R.id.listView_mode);
		// The adapter is given mHttp.mList_Time itself, and every change to that list below is
		// followed by notifyDataSetChanged.
		mAdapterTime=new Adapter_Mode_SetTime(mHttp.mList_Time,ActivityClock.this);
		mListview_Time.setAdapter(mAdapterTime);
		TextView_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityClock.this.finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		TextView_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mintent=new Intent(mContext,Act_Set_time.class);
				mintent.putExtra("type", ActivityClock.ACT_ADD);
				startActivityForResult(mintent, ActivityClock.ACT_ADD);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);

			}
		});
		mListview_Time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped entry, its position and ACT_EDIT go to Act_Set_time. The position key
				// is spelled "postion" here and in onActivityResult, so both spellings must change
				// together.
				CModeTime item=mHttp.mList_Time.get(position);
				Intent _Intent = new Intent(mContext,Act_Set_time.class);
				Bundle _bundle = new Bundle();

				_bundle.putInt("postion",position);
				_bundle.putSerializable("item", item);
				_bundle.putInt("type", ActivityClock.ACT_EDIT);
				_Intent.putExtras(_bundle);

				startActivityForResult(_Intent, ActivityClock.ACT_EDIT);
			}
		});
		// Tapping this layout opens the same add screen as the add button.
		layout_Set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,Act_Set_time.class);
				Bundle _bundle = new Bundle();
				_bundle.putInt("type", ActivityClock.ACT_ADD);
				intent.putExtras(_bundle);
			
				startActivityForResult(intent, ActivityClock.ACT_ADD);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});
		// Rows kept in the database are loaded once; rows already in the shared list stay as
		// they are.
		if (mHttp.mList_Time.size() == 0)
			LoadDataTime();
		initData();
		mAdapterTime.notifyDataSetChanged();
		 // The fetch runs off the UI thread. The view refreshes when the receiver below sees
		 // "com.obnenia.app.gettimelist".
		 new Thread() {  
	            public void run() {
	        		mHttp.onGetTimeList();
	            }
	        }.start(); 

	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(obneniaReceiver);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_FIRST_USER counts as a saved entry; any other result, such as a cancel,
		// leaves the list alone. An added entry is appended at the end of the list.
		if (requestCode == ACT_ADD && resultCode == RESULT_FIRST_USER) {
			CModeTime _Item = (CModeTime) data.getExtras()
					.getSerializable("item");
			mHttp.mList_Time.add(_Item);
			mAdapterTime.notifyDataSetChanged();
			saveDataTime();
		}
		else if (requestCode == ACT_EDIT && resultCode == RESULT_FIRST_USER) {
			// The edited entry replaces the one at the position that was sent with the request,
			// using the value from getModeTime().
			int postion = data.getExtras().getInt("postion");
			CModeTime _Item = (CModeTime) data.getExtras()
					.getSerializable("item");

			mHttp.mList_Time.set(postion, _Item.getModeTime());
			mAdapterTime.notifyDataSetChanged();
			saveDataTime();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean compareItem(int postion, CModeTime arg) {
		boolean rets = false;
		if (mHttp.mList_Time.size() == 0) {
			rets = false;
			return rets;
		} else {
			CModeTime _item = mHttp.mList_Time.get(postion);
			if (_item.compareToOther(arg)) {
				rets = true;
			}
			return rets;
		}

	}

	private void initData() {
		mAdapterTime.notifyDataSetChanged();
	}

	/**
	 * Reads every row of the table into new CModeTime objects appended to mHttp.mList_Time. With a
	 * null or empty cursor it closes what was opened and returns without adding anything. The
	 * isopen and mIs1 to mIs7 columns become true only when they hold 1.
	 */
	private void LoadDataTime() {

		DBHelper winextdb = new DBHelper(this, "winextapp.db", null, 1);
		Cursor cursor_obnenia = winextdb.queryAll();
		if (cursor_obnenia != null && cursor_obnenia.getCount() != 0) {
			cursor_obnenia.moveToFirst();
		} else {
			if (cursor_obnenia != null)
				cursor_obnenia.close();
			winextdb.close();
			return;
		}

		do {
			CModeTime _modetime = new CModeTime();
			_modetime.mInt_Start_Hour = cursor_obnenia.getInt(cursor_obnenia
					.getColumnIndex("start_hour"));
			_modetime.mInt_Start_Min = cursor_obnenia.getInt(cursor_obnenia
					.getColumnIndex("start_min"));
			_modetime.mInt_End_Hour = cursor_obnenia.getInt(cursor_obnenia
					.getColumnIndex("end_hour"));
			_modetime.mInt_End_Min = cursor_obnenia.getInt(cursor_obnenia
					.getColumnIndex("end_min"));
			// The setters receive the same hour and minute values just read into the raw fields.
			_modetime.SetStartTime(_modetime.mInt_Start_Hour,
					_modetime.mInt_Start_Min);
			_modetime.SetEndTime(_modetime.mInt_End_Hour,
					_modetime.mInt_End_Min);
			_modetime.mNo = cursor_obnenia.getInt(cursor_obnenia
					.getColumnIndex("no"));
			_modetime.mIsOpen = cursor_obnenia.getInt(cursor_obnenia
					.getColumnIndex("isopen")) == 1;
			_modetime.mIs1 = cursor_obnenia.getInt(cursor_obnenia
					.getColumnIndex("mIs1")) == 1;
			_modetime.mIs2 = cursor_obnenia.getInt(cursor_obnenia
					.getColumnIndex("mIs2")) == 1;
			_modetime.mIs3 = cursor_obnenia.getInt(cursor_obnenia
					.getColumnIndex("mIs3")) == 1;
			_modetime.mIs4 = cursor_obnenia.getInt(cursor_obnenia
					.getColumnIndex("mIs4")) == 1;
			_modetime.mIs5 = cursor_obnenia.getInt(cursor_obnenia
					.getColumnIndex("mIs5")) == 1;
			_modetime.mIs6 = cursor_obnenia.getInt(cursor_obnenia
					.getColumnIndex("mIs6")) == 1;
			_modetime.mIs7 = cursor_obnenia.getInt(cursor_obnenia
					.getColumnIndex("mIs7")) == 1;
			mHttp.mList_Time.add(_modetime);
		} while (cursor_obnenia.moveToNext());
		// Cursor and database are closed here after the loop, just as on the early return above.
		if (cursor_obnenia != null)
			cursor_obnenia.close();
		winextdb.close();

	}

	/**
	 * An empty list returns before deleteAll, so stored rows are kept. Otherwise the table is
	 * rewritten from the list. Items flagged mIsUpdate are uploaded, each on its own thread.
	 */
	private void saveDataTime() {
		if (this.mHttp.mList_Time.size() == 0)
			return;
		DBHelper winextdb = new DBHelper(this, "winextapp.db", null, 1);
		// Every row is deleted before the list is inserted again, so the table ends up matching
		// the list: three entries give exactly three rows, in list order.
		winextdb.deleteAll();
		for (int i = 0; i < this.mHttp.mList_Time.size(); i++) {
			ContentValues cValue = new ContentValues();
			// Declared final so the upload thread below can capture it.
			final CModeTime item = this.mHttp.mList_Time.get(i);
			cValue.put("start_hour", item.mInt_Start_Hour);
			cValue.put("start_min", item.mInt_Start_Min);
			cValue.put("end_hour", item.mInt_End_Hour);
			cValue.put("end_min", item.mInt_End_Min);
			// Boolean values are stored as 1 or 0, which is what the == 1 checks in LoadDataTime
			// read back.
			cValue.put("isopen", item.mIsOpen);
			cValue.put("no", item.mNo);
			cValue.put("mIs1", item.mIs1);
			cValue.put("mIs2", item.mIs2);
			cValue.put("mIs3", item.mIs3);
			cValue.put("mIs4", item.mIs4);
			cValue.put("mIs5", item.mIs5);
			cValue.put("mIs6", item.mIs6);
			cValue.put("mIs7", item.mIs7);
			winextdb.insert(cValue);
			if (item.mIsUpdate) {
				new Thread() {
					public void run() {
						mHttp.onUpLoadTimeList(item);
					}
				}.start();
			}
		}
		winextdb.close();

	}


	/**
	 * doInBackground uploads the given entry off the UI thread. onPostExecute, back on the UI
	 * thread, shows a success or failure toast based on the result, calls onGetTimeList, redraws
	 * the list and closes mPro if it is showing.
	 */
	class AsyncTaskDelete extends AsyncTask<CModeTime, Void, Boolean> {
		CModeTime item;

			@Override
			protected Boolean doInBackground(CModeTime... params) {
				item = params[0];

				return mHttp.onUpLoadTimeList(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (!result) {
					Toast.makeText(
							mContext,
							ActivityClock.this.getResources().getString(
									R.string.operate_fail), Toast.LENGTH_SHORT)
					.show();
				}else{
				Toast.makeText(
						mContext,
						ActivityClock.this.getResources().getString(
								R.string.operate_success), Toast.LENGTH_SHORT)
						.show();
				}
				mHttp.onGetTimeList();
				mAdapterTime.notifyDataSetChanged();

					if (mPro != null && mPro.isShowing()) {
						mPro.dismiss();
					}
				super.onPostExecute(result);
			}

		}
	
	/**
	 * Registered in onCreate for the time-list action only and unregistered in onDestroy.
	 */
	protected BroadcastReceiver obneniaReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// Any other action returns without touching the adapter.
			if (!intent.getAction().equals("com.obnenia.app.gettimelist")) {
				return;
			}
			mAdapterTime.notifyDataSetChanged();
		}

	};
}
