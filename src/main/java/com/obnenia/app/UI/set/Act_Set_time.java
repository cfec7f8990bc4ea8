/*
 * Lets the user edit one time schedule: a start and end time of day, an on/off switch and seven
 * independent toggles, which are then uploaded. onCreate wires the views and calls onInitData,
 * which loads the httpRequest singleton's mModeTime into the controls. The same method runs again
 * whenever the "com.obnenia.app.gettimelist" broadcast arrives. Every picker change and toggle
 * click is applied to that shared object at once, before anything is sent. Pressing OK runs
 * AsyncTaskSetTime, which uploads the object off the main thread and, on success, finishes with
 * RESULT_FIRST_USER and the edited item.
 */
package com.obnenia.app.UI.set;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.UI.CModeTime;
import com.obnenia.app.manager.httpRequest;
import com.obnenia.app.view.CustomNumberPicker;
import com.melvavel.app.R;

/**
 * Implements View.OnClickListener itself, so one onClick switch handles the back link, OK, the
 * open switch and all seven toggles by view id.
 */
public class Act_Set_time extends Activity implements View.OnClickListener {

    private TextView TextView_back, TextView_OK;

    /**
     * Instance from httpRequest.getInstance; it both holds the schedule shown here and performs
     * the upload in AsyncTaskSetTime.
     */
    private httpRequest mHttp;
    private Context mContext;
    /**
     * Progress dialog shown while an upload runs; kept in a field so EditTime and onPostExecute
     * can dismiss it.
     */
    private ProgressDialog mPro;
    /**
     * The schedule being edited, assigned from mHttp.mModeTime by reference, so setting its flags
     * or calling its setters changes the singleton's state directly.
     */
    private CModeTime mModeitem;

    /**
     * The start and end times are each split into an hour picker and a minute picker, and each
     * listener recombines its picker with the other half stored in mModeitem.
     */
    private CustomNumberPicker Time_Start_Hour, Time_Start_Min;
    private CustomNumberPicker Time_End_Hour, Time_End_Min;

    /**
     * Seven toggle labels matched one to one with mModeitem.mIs1 to mIs7; selected ones use
     * settime_bg_select and main_head_text, others settime_bg_nor and main_content_text.
     */
    private TextView mTime1, mTime2, mTime3, mTime4, mTime5, mTime6, mTime7;

    /**
     * mPos_list is the "postion" extra from the starting Intent (0 if absent) and is only echoed
     * back in the result Intent.
     */
    private int mType, mPos_list;

    /**
     * Shows settime_on or settime_off according to mModeitem.mIsOpen.
     */
    private ImageView mImage_open;

    /**
     * Registered in onCreate and unregistered in onDestroy; reloads the screen from
     * mHttp.mModeTime, which also picks up a different object if the singleton's field now points
     * elsewhere.
     */
    protected BroadcastReceiver obneniaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            // Only action added to the filter, checked again before refreshing.
            if (i.getAction().equals("com.obnenia.app.gettimelist")) {
                onInitData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_set_time);
        mContext = this;

        mHttp = httpRequest.getInstance(this);
        // The key is spelled "postion" as the caller sends it, and the same key is used in the
        // result Intent.
        mPos_list = getIntent().getIntExtra("postion", 0);

        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.obnenia.app.gettimelist");
        // Registration lasts until onDestroy, so a broadcast can arrive mid-edit, and onInitData
        // then resets every control from mHttp.mModeTime.
        registerReceiver(obneniaReceiver, ifilter);

        TextView_back = (TextView) findViewById(R.id.open_back);
        TextView_OK = (TextView) findViewById(R.id.TextView_OK);

        Time_Start_Hour = (CustomNumberPicker) findViewById(R.id.timePicker_start_hour);
        // Ranges are set here, before onInitData calls setValue, so stored hours 0 to 23 and
        // minutes 0 to 59 display directly.
        Time_Start_Hour.setMinValue(0);
        Time_Start_Hour.setMaxValue(23);

        Time_Start_Min = (CustomNumberPicker) findViewById(R.id.timePicker_start_min);
        Time_Start_Min.setMinValue(0);
        Time_Start_Min.setMaxValue(59);

        Time_End_Hour = (CustomNumberPicker) findViewById(R.id.timePicker_end_hour);
        Time_End_Hour.setMinValue(0);
        Time_End_Hour.setMaxValue(23);

        Time_End_Min = (CustomNumberPicker) findViewById(R.id.timePicker_end_min);
        Time_End_Min.setMinValue(0);
        Time_End_Min.setMaxValue(59);

        mImage_open = (ImageView) findViewById(R.id.image_open);

        mTime1 = (TextView) findViewById(R.id.textview_time1);
        mTime2 = (TextView) findViewById(R.id.textview_time2);
        mTime3 = (TextView) findViewById(R.id.textview_time3);
        mTime4 = (TextView) findViewById(R.id.textview_time4);
        mTime5 = (TextView) findViewById(R.id.textview_time5);
        mTime6 = (TextView) findViewById(R.id.textview_time6);
        mTime7 = (TextView) findViewById(R.id.textview_time7);

        // All clickable views share this activity as their listener; onClick tells them apart by
        // id.
        mImage_open.setOnClickListener(this);
        TextView_back.setOnClickListener(this);
        TextView_OK.setOnClickListener(this);

        mTime1.setOnClickListener(this);
        mTime2.setOnClickListener(this);
        mTime3.setOnClickListener(this);
        mTime4.setOnClickListener(this);
        mTime5.setOnClickListener(this);
        mTime6.setOnClickListener(this);
        mTime7.setOnClickListener(this);

        // Runs last, once every view field is assigned, since onInitData dereferences all of them.
        onInitData();
    }

    /**
     * Pushes mModeitem into every control (open icon, seven toggle styles, four picker values) and
     * then attaches the picker listeners. It is called from onCreate and from the receiver, so it
     * must tolerate repeated runs; setOnValueChangedListener replaces any earlier listener rather
     * than adding a second one.
     */
    private void onInitData() {
        // Reference assignment; later edits on this screen mutate mHttp.mModeTime itself.
        mModeitem = mHttp.mModeTime;

        if (mModeitem.mIsOpen) {
            mImage_open.setImageDrawable(getResources().getDrawable(
                    R.drawable.settime_on));
        } else {
            mImage_open.setImageDrawable(getResources().getDrawable(
                    R.drawable.settime_off));
        }

        // Each of the seven blocks applies the same selected or unselected styling that onClick
        // applies after a toggle, keeping both paths visually identical.
        if (mModeitem.mIs1) {
            mTime1.setTextColor(getResources().getColor(R.color.main_head_text));
            mTime1.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_select));
        } else {
            mTime1.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_nor));
            mTime1.setTextColor(getResources()
                    .getColor(R.color.main_content_text));
        }

        if (mModeitem.mIs2) {
            mTime2.setTextColor(getResources().getColor(R.color.main_head_text));
            mTime2.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_select));
        } else {
            mTime2.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_nor));
            mTime2.setTextColor(getResources()
                    .getColor(R.color.main_content_text));
        }

        if (mModeitem.mIs3) {
            mTime3.setTextColor(getResources().getColor(R.color.main_head_text));
            mTime3.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_select));
        } else {
            mTime3.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_nor));
            mTime3.setTextColor(getResources()
                    .getColor(R.color.main_content_text));
        }

        if (mModeitem.mIs4) {
            mTime4.setTextColor(getResources().getColor(R.color.main_head_text));
            mTime4.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_select));
        } else {
            mTime4.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_nor));
            mTime4.setTextColor(getResources()
                    .getColor(R.color.main_content_text));
        }

        if (mModeitem.mIs5) {
            mTime5.setTextColor(getResources().getColor(R.color.main_head_text));
            mTime5.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_select));
        } else {
            mTime5.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_nor));
            mTime5.setTextColor(getResources()
                    .getColor(R.color.main_content_text));
        }

        if (mModeitem.mIs6) {
            mTime6.setTextColor(getResources().getColor(R.color.main_head_text));
            mTime6.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_select));
        } else {
            mTime6.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_nor));
            mTime6.setTextColor(getResources()
                    .getColor(R.color.main_content_text));
        }

        if (mModeitem.mIs7) {
            mTime7.setTextColor(getResources().getColor(R.color.main_head_text));
            mTime7.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_select));
        } else {
            mTime7.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.settime_bg_nor));
            mTime7.setTextColor(getResources()
                    .getColor(R.color.main_content_text));
        }

        // Values are set before the listeners below are attached.
        Time_Start_Hour.setValue(mModeitem.mInt_Start_Hour);
        Time_Start_Min.setValue(mModeitem.mInt_Start_Min);
        Time_End_Hour.setValue(mModeitem.mInt_End_Hour);
        Time_End_Min.setValue(mModeitem.mInt_End_Min);

        // Each listener takes the moved picker's value and pairs it with the other half already
        // held in mModeitem; for example, moving the start hour to 8 while mInt_Start_Min is 30
        // calls SetStartTime(8, 30).
        Time_Start_Hour
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker,
                            int oldVal, int newVal) {
                        // Time_Start_Hour.getValue() equals newVal here, since this listener
                        // belongs only to that picker.
                        mModeitem.SetStartTime(Time_Start_Hour.getValue(),
                                mModeitem.mInt_Start_Min);
                    }
                });
        Time_Start_Min
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker,
                            int oldVal, int newVal) {
                        // The hour comes from mModeitem rather than Time_Start_Hour, so the pair
                        // is right only while the hour listener has stored each hour change.
                        mModeitem.SetStartTime(mModeitem.mInt_Start_Hour,
                                Time_Start_Min.getValue());
                    }
                });
        Time_End_Hour
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker,
                            int oldVal, int newVal) {
                        // Same pattern for the end time: the new hour with the stored end minute.
                        mModeitem.SetEndTime(Time_End_Hour.getValue(),
                                mModeitem.mInt_End_Min);
                    }
                });
        Time_End_Min
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker,
                            int oldVal, int newVal) {
                        // New end minute with the stored end hour; for example, end hour 22 with
                        // the minute moved to 45 gives SetEndTime(22, 45).
                        mModeitem.SetEndTime(mModeitem.mInt_End_Hour,
                                Time_End_Min.getValue());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the Activity would leak the
        // receiver.
        unregisterReceiver(obneniaReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.open_back:
            finish();
            // The slide animations replace the default close transition and take effect only when
            // called right after finish().
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            break;
        case R.id.image_open:
            // Flips the flag in the shared object at once; nothing is sent until OK is pressed.
            mModeitem.mIsOpen = !mModeitem.mIsOpen;
            if (mModeitem.mIsOpen) {
                mImage_open.setImageDrawable(getResources().getDrawable(
                        R.drawable.settime_on));
            } else {
                mImage_open.setImageDrawable(getResources().getDrawable(
                        R.drawable.settime_off));
            }
            break;

        case R.id.TextView_OK:
            // Uploads the current mModeitem, including every change made since the screen opened
            // or was last refreshed.
            EditTime();
            break;

        case R.id.textview_time1:
            // Each toggle case flips its own flag, then restyles its label with the same resources
            // onInitData uses.
            mModeitem.mIs1 = !mModeitem.mIs1;
            if (mModeitem.mIs1) {
                mTime1.setTextColor(getResources().getColor(
                        R.color.main_head_text));
                mTime1.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_select));
            } else {
                mTime1.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_nor));
                mTime1.setTextColor(getResources()
                        .getColor(R.color.main_content_text));
            }
            break;
        case R.id.textview_time2:
            mModeitem.mIs2 = !mModeitem.mIs2;
            if (mModeitem.mIs2) {
                mTime2.setTextColor(getResources().getColor(
                        R.color.main_head_text));
                mTime2.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_select));
            } else {
                mTime2.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_nor));
                mTime2.setTextColor(getResources()
                        .getColor(R.color.main_content_text));
            }
            break;
        case R.id.textview_time3:
            mModeitem.mIs3 = !mModeitem.mIs3;
            if (mModeitem.mIs3) {
                mTime3.setTextColor(getResources().getColor(
                        R.color.main_head_text));
                mTime3.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_select));
            } else {
                mTime3.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_nor));
                mTime3.setTextColor(getResources()
                        .getColor(R.color.main_content_text));
            }
            break;
        case R.id.textview_time4:
            mModeitem.mIs4 = !mModeitem.mIs4;
            if (mModeitem.mIs4) {
                mTime4.setTextColor(getResources().getColor(
                        R.color.main_head_text));
                mTime4.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_select));
            } else {
                mTime4.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_nor));
                mTime4.setTextColor(getResources()
                        .getColor(R.color.main_content_text));
            }
            break;
        case R.id.textview_time5:
            mModeitem.mIs5 = !mModeitem.mIs5;
            if (mModeitem.mIs5) {
                mTime5.setTextColor(getResources().getColor(
                        R.color.main_head_text));
                mTime5.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_select));
            } else {
                mTime5.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_nor));
                mTime5.setTextColor(getResources()
                        .getColor(R.color.main_content_text));
            }
            break;
        case R.id.textview_time6:
            mModeitem.mIs6 = !mModeitem.mIs6;
            if (mModeitem.mIs6) {
                mTime6.setTextColor(getResources().getColor(
                        R.color.main_head_text));
                mTime6.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_select));
            } else {
                mTime6.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_nor));
                mTime6.setTextColor(getResources()
                        .getColor(R.color.main_content_text));
            }
            break;
        case R.id.textview_time7:
            mModeitem.mIs7 = !mModeitem.mIs7;
            if (mModeitem.mIs7) {
                mTime7.setTextColor(getResources().getColor(
                        R.color.main_head_text));
                mTime7.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_select));
            } else {
                mTime7.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.settime_bg_nor));
                mTime7.setTextColor(getResources()
                        .getColor(R.color.main_content_text));
            }
            break;
        }
    }

    /**
     * 修改时间表
     */
    public void EditTime() {
        // Dismisses a dialog left from an earlier press, so a second press does not stack two
        // dialogs.
        if (mPro != null && mPro.isShowing()) {
            mPro.dismiss();
        }
        mPro = ProgressDialog.show(this, null, null);
        // Back can close the dialog but outside touches cannot; closing it does not stop the
        // AsyncTask, whose onPostExecute still runs.
        mPro.setCancelable(true);
        mPro.setCanceledOnTouchOutside(false);
        AsyncTaskSetTime task = new AsyncTaskSetTime();
        // Passes the live object, so doInBackground uploads whatever state mModeitem holds when it
        // runs on the worker thread.
        task.execute(mModeitem);
    }

    /**
     * Inner class so it can reach mHttp, mModeitem, mPro and the Activity's setResult and finish.
     */
    class AsyncTaskSetTime extends AsyncTask<CModeTime, Void, Boolean> {
        @Override
        protected Boolean doInBackground(CModeTime... params) {
            // Runs off the main thread; the Boolean from onUpLoadTimeList decides which branch
            // onPostExecute takes on the main thread.
            return mHttp.onUpLoadTimeList(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure the screen stays open, so the user can retry with the same edits. Only a
            // successful upload closes it, returning a copy of the saved schedule (and the row's
            // "postion") to ActivityClock, which opened it for a result.
            if (!result) {
                Toast.makeText(mContext,
                        getResources().getString(R.string.operate_fail),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext,
                        getResources().getString(R.string.operate_success),
                        Toast.LENGTH_SHORT).show();
                // The result carries a new CModeTime filled by SetModeTime, with mIsOpen assigned
                // separately afterwards, rather than mModeitem itself.
                CModeTime item = new CModeTime();
                item.SetModeTime(mModeitem);
                item.mIsOpen = mModeitem.mIsOpen;
                // RESULT_FIRST_USER rather than RESULT_OK is the success code the caller sees;
                // putExtra with a CModeTime compiles only if it is Serializable or Parcelable.
                setResult(RESULT_FIRST_USER, new Intent().putExtra("item", item).putExtra("postion", mPos_list));
                finish();
            }
            // Runs on both branches, after finish() on success, so the dialog never outlives the
            // screen's result.
            if (mPro != null && mPro.isShowing()) {
                mPro.dismiss();
            }
            super.onPostExecute(result);
        }
    }
}
