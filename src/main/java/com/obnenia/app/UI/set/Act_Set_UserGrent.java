/*
 * Manages the phone numbers that are granted access, with a limit of three. onCreate starts a
 * thread that asks the shared httpRequest instance for the grant list, and the getusergrantlist
 * broadcast copies that list into lists_user for the adapter. Numbers are typed or picked from
 * contacts and sent with onUserGrant(number, 1) on AsyncTaskAddGrant; tapping a row sends
 * onUserGrant(number, 0) on AsyncTaskdeleteGrant. Each task's onPostExecute edits the local list
 * directly, and saved instance state is handed to the shared instance.
 */
package com.obnenia.app.UI.set;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

import java.util.ArrayList;

public class Act_Set_UserGrent extends Activity
{
    private ListView mListview_user;
    private ProgressDialog mPro;
    /**
     * Row index of the pending delete; AsyncTaskdeleteGrant's onPostExecute removes this index, so
     * it has to keep pointing at the same row while a delete runs.
     */
    private int mPosition;
    private ImageView mImage_Add;
    private Button mBut_addUserGrant;
    private EditText mEdit_number;
    private httpRequest mHttp;
    private String mStrNumber;
    /**
     * Set to the most recently created instance in onCreate, which gives other classes a static
     * reference to this screen.
     */
    public static  Act_Set_UserGrent mInstance;
    private Context mContext;

    /**
     * It is cleared, added to and removed from in place, and each change is followed by
     * notifyDataSetChanged on the adapter built with it.
     */
    private ArrayList<user> lists_user = new ArrayList<user>();
    private Adpater_userGrantList mAdapterUser;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_set_usergrent);
        mContext = this;
        mInstance=this;
        mHttp=httpRequest.getInstance(this);
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction("com.obnenia.app.getusergrantlist");
        // Registered before the list request thread starts, so the list broadcast has a receiver;
        // it is unregistered in onDestroy.
        registerReceiver(obneniaReceiver, intentToReceiveFilter);
        mAdapterUser = new Adpater_userGrantList(lists_user, mContext);
        mListview_user = (ListView) findViewById(R.id.list_user);
        mBut_addUserGrant = (Button) findViewById(R.id.but_adduserGrant);
        mImage_Add = (ImageView) findViewById(R.id.but_add);
        mEdit_number = (EditText) findViewById(R.id.edit_num);
        mListview_user.setAdapter(mAdapterUser);

        // ListView item点击事件
        mListview_user.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> arg0, View arg1, final int arg2, long arg3)
            {
                // A tap removes that row's grant at once, with no confirmation: the index is
                // stored for onPostExecute and the row's number is sent for removal.
                mPosition = arg2;
                mAdapterUser.setSelectedPosition(arg2);
               final AsyncTaskdeleteGrant task=new AsyncTaskdeleteGrant();
                task.execute(lists_user.get(arg2).getNum());
                mPro=ProgressDialog.show(mContext, null,null );
                mPro.setCancelable(true);
                mPro.setCanceledOnTouchOutside(false);
                mPro.setOnKeyListener(new OnKeyListener()
                {
                    
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        
                        if((keyCode==KeyEvent.KEYCODE_BACK)&&event.getAction()==KeyEvent.ACTION_DOWN)
                        {
                            dialog.dismiss();
                            task.cancel(true);
                        }
                        return false;
                    }
                });
           
            }
        });
    
       //打开通讯录
        mImage_Add.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                
                    // Request code 0 opens the contacts picker; onActivityResult checks only for
                    // RESULT_OK, not the request code.
                    startActivityForResult(new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI), 0);
            }
        });
      //赋权
        mBut_addUserGrant.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                if (TextUtils.isEmpty(mEdit_number.getText().toString()))
                {
                    Toast.makeText(mContext, getResources().getString(R.string.grant_nonum), Toast.LENGTH_SHORT).show();
                    return;
                }
                // With three entries already listed, the grant is refused before the network flag
                // is checked; with two, the request proceeds, and on success the list reaches
                // three.
                if (lists_user.size() >= 3)// 数量已达3个
                {
                    Toast.makeText(Act_Set_UserGrent.this, getResources().getString(R.string.grant_out), Toast.LENGTH_LONG).show();
                }
                else if(mHttp.mIsNet==false)
                {
                    Toast.makeText(Act_Set_UserGrent.this, getResources().getString(R.string.net_noline), Toast.LENGTH_SHORT).show();
                }
                else
                {
        //异步线程处理赋权操作
                final AsyncTaskAddGrant task=new AsyncTaskAddGrant();
                    // The field text is sent as typed, without trimming, and onPostExecute reads
                    // the same field again to build the new row, so the row shows whatever the
                    // field holds when the task finishes.
                    task.execute(mEdit_number.getText().toString());
                    mPro=ProgressDialog.show(mContext, null,null );
                    mPro.setCancelable(true);
                    mPro.setCanceledOnTouchOutside(false);
                    mPro.setOnKeyListener(new OnKeyListener()
                    {
                        
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            
                            if((keyCode==KeyEvent.KEYCODE_BACK)&&event.getAction()==KeyEvent.ACTION_DOWN)
                            {
                                dialog.dismiss();
                                task.cancel(true);
                            }
                            return false;
                        }
                    });
                
                }
                
            
            
            }
        });
        // 请求服务器获取已赋权用户列表
        new Thread()
        {

            @Override
            public void run()
            {
                // Runs on a plain thread off the UI thread; when the getusergrantlist broadcast
                // arrives, the receiver's initData copies mList_userGrant into the list.
                mHttp.onGetUserGrantList();
            }

        }.start();

    }
    
    
    //保存窗口状态
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saving is handed to the shared instance before the superclass saves the view state.
        mHttp.onSaveAllData(outState);
        super.onSaveInstanceState(outState);
    }
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        
        // The shared instance restores its data from the same Bundle that onSaveAllData wrote.
        mHttp.onRestoreAllData(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected BroadcastReceiver obneniaReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("com.obnenia.app.getusergrantlist"))// 收到用户授权列表后更新列表
            {
                Log.e("Act_Set_UserGrent", "GET_USERGRANT_LIST");
                initData();
            }
        }
    };

    public void initData()
    {
        // The list is cleared first, so a repeated broadcast replaces the rows instead of
        // appending duplicates; a null or empty mList_userGrant leaves the list empty.
        lists_user.clear();
        if (mHttp.mList_userGrant != null && mHttp.mList_userGrant.size() > 0)
        {
            for (int i = 0; i < mHttp.mList_userGrant.size(); i++)
            {
                lists_user.add(mHttp.mList_userGrant.get(i));
            }
        }
        mAdapterUser.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mPro != null && mPro.isShowing())
        {
            mPro.dismiss();
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(obneniaReceiver);

    }

    /**
     * 解除赋权
     */
    public void deleteGrant(String number, int position)
    {
        // Checks the network flag before deleting; the three-argument ProgressDialog.show makes
        // this dialog non-cancelable and no Back handler is attached, so it stays up until
        // onPostExecute dismisses it.
        if (mHttp.mIsNet == false)
        {
            Toast.makeText(this, getResources().getString(R.string.net_noline), Toast.LENGTH_SHORT).show();
        }
        else
        {
            mPosition = position;
            mPro = ProgressDialog.show(mContext, null, null);
            AsyncTaskdeleteGrant task = new AsyncTaskdeleteGrant();
            task.execute(number);
        }
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) 
		{
		    ContentResolver contentResolver = getContentResolver();
		    Uri contactData=data.getData();
	
		    // The picked contact's first row gives its _ID, which then selects that contact's rows
		    // in the phone data table.
		    Cursor cursor=managedQuery(contactData,null,null,null,null );
		    cursor.moveToFirst();
		    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		    
		    String ContactId=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		    Cursor phone=contentResolver.query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{ContactId}, null);
		    // For a contact with several numbers, each one overwrites the field and the last row
		    // returned stays; for a contact with none, the field keeps its previous text.
		    while (phone.moveToNext())
			{
		        mStrNumber=phone.getString(phone.getColumnIndex(CommonDataKinds.Phone.NUMBER));
		        Log.e("number", mStrNumber);
		        mEdit_number.setText(mStrNumber); 
			}
		    phone.close();
		}
	}
	
	
	
	
	//异步方式添加用户赋权号码
	class AsyncTaskAddGrant extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params)
		{
			 // Action 1 adds a grant; AsyncTaskdeleteGrant passes 0 to remove one.
			 return mHttp.onUserGrant(params[0], 1);
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			if (!result)
            {
                Toast.makeText(mContext, getResources().getString(R.string.grant_fail), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(mContext, getResources().getString(R.string.grant_success), Toast.LENGTH_SHORT).show();
                // The new row uses the typed number for both constructor arguments.
                user nuser = new user(mEdit_number.getText().toString(), mEdit_number.getText().toString());
                lists_user.add(nuser);
                mAdapterUser.notifyDataSetChanged();
                mEdit_number.setText(null);// 清空上次的输入
            }
            // The dialog is dismissed after both success and failure; if Back cancelled the task,
            // this method does not run and the key listener has already dismissed it.
            mPro.dismiss();
			super.onPostExecute(result);
		}
	}

	//异步方式 删除用户赋权号码
	class AsyncTaskdeleteGrant extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params)
		{
			 return mHttp.onUserGrant(params[0], 0);
		}
		@Override
		protected void onPostExecute(Boolean result)
		{ 
			if (!result)
            {
                Toast.makeText(mContext, getResources().getString(R.string.remove_fail), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(mContext, getResources().getString(R.string.remove_success), Toast.LENGTH_SHORT).show();
                // Removes by the stored index rather than by number, so it relies on mPosition
                // still pointing at the row that was tapped.
                lists_user.remove(mPosition);
                mAdapterUser.notifyDataSetChanged();
            }
            // The number field is cleared after both success and failure.
            mEdit_number.setText("");
            mPro.dismiss();
			super.onPostExecute(result);
		}
	}
}
