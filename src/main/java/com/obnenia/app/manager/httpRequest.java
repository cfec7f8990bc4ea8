/*
 * Wraps the app's requests to a cloud service: phone and email accounts, device binding, device
 * status polling, device commands and one on/off timer, all sent through one shared httpClient.
 * Each request method builds a path or a JSON body that carries the access token, sends it
 * synchronously, and reads the reply's "code", where 200 means success. Failures store a message
 * or a code, which getError and geErrorCode return afterwards. Parsed values land in public fields
 * and lists on the instance from getInstance, and many results also go out as broadcasts limited
 * to this app's package. A login or onRestoreAllData must supply mStrToken and mDeviceID before
 * the device calls.
 */
package com.obnenia.app.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obnenia.app.UI.CModeTime;
import com.obnenia.app.UI.askQuestion;
import com.obnenia.app.UI.set.user;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class httpRequest
{
	/**
	 * Context used to build the alarm manager and to send every broadcast; its package name
	 * decides which receivers get them.
	 */
	private Context mContext;
	//error
	private String mStrError;
	/**
	 * The error message is set only when a reply is empty, and the error code only when a reply's
	 * code is not 200. Neither setter clears the other, and a successful call leaves both
	 * unchanged, so read them right after a call returns false.
	 */
	private int    mIntError;
	
	//Http
	private httpClient		mHttp;
	/**
	 * Keep-alive scheduling lives here; onStartKeepAlive, onStopAlive and onClose only forward to
	 * it.
	 */
	public  CTimeAlarmManage mAlarmManage;
	
	//登录信息
	public String mUserName;
	/**
	 * Stored only after a successful login or a restore, and written out by onSaveAllData.
	 */
	public String mPassWord;
	/**
	 * Appended as the access_token query parameter on GET paths and put in the JSON body of POST
	 * and DELETE requests.
	 */
	public String mStrToken;
	public String mDeviceID;
	public String mDeviceName; 
	public String mVersion; 
	/**
	 * Status fields below are filled from the same reply keys by onAlive, onRefresh, onLogin and
	 * onUpLoadShiftDevice; each keeps its old value when a reply lacks its key.
	 */
	public int mAirQuality;
	public int mBatterPower;
	public int mFilterTime;
	/**
	 * Starts at 3 and mIsConnect starts at true, so screens show these values until the first
	 * status reply arrives.
	 */
	public int mWindSpeed = 3;
	public boolean mIsConnect = true;
	public int mSwitchState;
	public int mLightStatu;
	public int mCleanComplete = 0;
	public int mRunTime = 0;
	/**
	 * Set to true by onLogin only when the reply carries a non-empty "coreid"; no method here sets
	 * it back to false.
	 */
	public boolean isBind = false;
	public int mIsDC = 0;
	public int mIsClock = 0;
	public boolean mIsNet = false;
	//短信验证
	public String mStrSmsCheck;
	/**
	 * Order strings that onGetDeviceMsg appends to the device path. DEVICE_MSG and SWITCH_STATE
	 * are both "a", so onGetDeviceAllMsg and onGetSwtichState send the same request.
	 */
	private final String DEVICE_MSG = "a";   //String get device msg
	private final String SWITCH_STATE = "a";  //get device state
	private final String WIND_SPEED = "b"; //get device Speed
	private final String AIR_QUALITY = "d";
	private final String BATTERY_POWER = "e";
	/**
	 * onGetAirQuality and onGetLightStatu pass their order strings inline instead of using
	 * constants like these.
	 */
	private final String FILTER_TIME = "j";
	
	//Queue 询问
	public String mStrQueAccess;
	
	//Time get list
	public ArrayList<CModeTime> mList_Time;
	//设备ID列表
	public ArrayList<user> mList_id;
	/**
	 * Refilled by onGetNoBindList with bare "coreid" strings and sent whole as the "list" extra.
	 */
	public ArrayList<String> mList_NobindId;
	/**
	 * Refilled by onGetUserGrantList; each entry holds the granted email in both constructor
	 * arguments.
	 */
	public ArrayList<user> mList_userGrant;
	/**
	 * Refilled by onGetSafeQue with one askQuestion per entry of the server's "info" array.
	 */
	public ArrayList<askQuestion> mList_safeQue;
	/**
	 * This is replaced by the caller's object after a successful onUpLoadTimeList. onGetTimeList
	 * sets its time, state and day flags from the server.
	 */
	public CModeTime mModeTime = new CModeTime();
	
	//服务器维护数据
	public static httpRequest instance;
	/**
	 * Busy flag shared by onRefresh and onUpLoadTimeList. While one of them holds it, onRefresh
	 * answers at once with a failed refresh broadcast, and onUpLoadTimeList returns false without
	 * sending.
	 */
	public boolean mIsgetServiceMsg = false;
	
	/**
	 * Returns the shared instance and builds it from the given context on the first call. Later
	 * calls ignore their context until onClose clears the instance.
	 */
	public static httpRequest getInstance( Context context )
	{
		 if (instance == null) 
		 {
	            synchronized (context) 
	            {
	                if (instance == null) 
	                {
	                    instance = new httpRequest( context );
	                }
	            }
	     }
	     return instance;
	}
	
	/**
	 * Creates every list empty so the fetch methods can clear and refill them, and gives the alarm
	 * manager the same context.
	 */
	public httpRequest( Context context )
	{
		mHttp = new httpClient();
		mContext = context;
		mList_id = new ArrayList<user>();
		mList_Time = new ArrayList< CModeTime >();
		mList_NobindId = new ArrayList<String>();
		mList_userGrant = new ArrayList<user>();
		mList_safeQue = new ArrayList< askQuestion >();
		mAlarmManage = new CTimeAlarmManage( context );
	}
	
	/**
	 * After this, the next getInstance builds a fresh object, which drops the token, device id and
	 * all cached lists.
	 */
	public void onClose()
	{
		mAlarmManage.onClose();
		instance = null;
	}
	
	public void onStartKeepAlive()
	{
		mAlarmManage.onStartKeepAlive();
	}
	
	/**
	 * Returns the raw reply text for any path, with no code check or parsing.
	 */
	public String onGetData( String url )
	{
		return mHttp.GetData( url );
	}
	
	public void onStopAlive()
	{
		mAlarmManage.stopAlive();
		
	}
	
	//判断设备是否保持连接
	public boolean onAlive()
	{		
		// Polls the current device's status. Returns true only for code 200, and sends the
		// updatemsg broadcast for any non-empty reply, even a non-200 or unparsable one, so
		// receivers should re-read the fields rather than trust a fresh result.
		boolean ret = false;
		Log.e("alive", "keepalive");
		// With mDeviceID "abc" and token "t", this gives "/v1/devices/abc?access_token=t".
		String strUrl = String.format("%s/%s?access_token=%s", "/v1/devices", mDeviceID, mStrToken );
		String strResult = mHttp.GetData( strUrl );
		
		if( TextUtils.isEmpty( strResult ) )
		{
			setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
		}
		else
		{
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject( strResult );
				int intRet = jsonObj.getInt( "code" );
				
				if( intRet == 200 )
				{
					ret = true;
				 
				 // Fields are assigned in order. The first missing key or non-numeric value stops
				 // the block: fields already set keep their new values, later ones keep their old
				 // values, and ret stays true. For example, if "l" is missing, only mSwitchState
				 // and mWindSpeed change.
				 try
				 {
					 mSwitchState = Integer.parseInt( jsonObj.getString( "a" ) );
					 mWindSpeed   = Integer.parseInt( jsonObj.getString( "b" ) );
					 mAirQuality  =  Integer.parseInt( jsonObj.getString( "l" ) );
					 mBatterPower =  Integer.parseInt(jsonObj.getString(BATTERY_POWER));
					 // Connected only when the reply's "connected" value reads exactly as the
					 // string "true".
					 mIsConnect  		=( jsonObj.getString( "connected" ).equals("true") ? true : false );
					 mRunTime           =  Integer.parseInt( jsonObj.getString( "h" ) );
					 mCleanComplete     =  Integer.parseInt( jsonObj.getString( "k" ) );
					 mFilterTime = jsonObj.getInt( "lw_day" );
					 mIsDC =  Integer.parseInt( jsonObj.getString( "g" ) );
					 // Takes key "d"; onRefresh reads the same key into both mLightStatu and
					 // mIsClock.
					 mIsClock =  Integer.parseInt( jsonObj.getString( "d" ) );
					 mVersion = jsonObj.getString( "v" );
				 }
				 catch( Exception ex )
				 {
					 
				 }
				}
				else
				{
						setError(intRet);
  
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			//发送刷新信息
			onSendUpdateMsg();
		}
   
		return ret;
	}
	
	 //获取服务器信息
	 public boolean onRefresh()
	 {
		 // Makes the same status request as onAlive and also reads the light state. It guards
		 // against overlapping runs with mIsgetServiceMsg and broadcasts refreshmsg instead of
		 // updatemsg.
		 boolean ret = false;
		 if( mIsgetServiceMsg )
		 {
			 // Busy path: sends no request, broadcasts a refresh with false, and returns false.
			 onSendRefresh( false );
		 }
		 else
		 {
			 // With no device id, nothing is sent or broadcast and the result is false.
			 if( !TextUtils.isEmpty( mDeviceID ) )
			 {
					// Set before the request so that a second onRefresh or an onUpLoadTimeList
					// backs off until the flag is cleared below.
					mIsgetServiceMsg = true;
					String strUrl = String.format("%s/%s?access_token=%s", "/v1/devices", mDeviceID, mStrToken );
					String strResult = mHttp.GetData( strUrl );
					
					if( TextUtils.isEmpty( strResult ) )
					{
						setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
					}
					else
					{
						JSONObject jsonObj = null;
						try {
							jsonObj = new JSONObject( strResult );
							int intRet = jsonObj.getInt( "code" );
							
							if( intRet == 200 )
							{
								ret = true;
							 
							 try
							 {
								 // Same ordered, stop-at-first-failure parsing as in onAlive; a
								 // bad key leaves the later fields stale while ret remains true.
								 mSwitchState = Integer.parseInt( jsonObj.getString( "a" ) );
								 mWindSpeed   = Integer.parseInt( jsonObj.getString( "b" ) );
								 mLightStatu = Integer.parseInt( jsonObj.getString( "d" ) );
								 mAirQuality  =  Integer.parseInt( jsonObj.getString( "l" ) );
								 mBatterPower =  Integer.parseInt(jsonObj.getString(BATTERY_POWER));
								 mIsConnect  		=( jsonObj.getString( "connected" ).equals("true") ? true : false );
								 mRunTime           =  Integer.parseInt( jsonObj.getString( "h" ) );
								 mCleanComplete     =  Integer.parseInt( jsonObj.getString( "k" ) );
								 mFilterTime = jsonObj.getInt( "lw_day" );
								 mIsDC =  Integer.parseInt( jsonObj.getString( "g" ) );
								 mIsClock =  Integer.parseInt( jsonObj.getString( "d" ) );
								 mVersion = jsonObj.getString( "v" );
							 }
							 catch( Exception ex )
							 {
								 
							 }
							}
							else
							{
								setError(intRet);
								
								// An empty reply or a JSON failure also leaves ret false; only the
								// non-200 path records a code.
								ret = false;
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
					
					// Cleared on every path that gets here, so a failed request does not block
					// later refreshes.
					mIsgetServiceMsg = false;
					// Only success is broadcast here; on failure the caller must use the return
					// value and getError or geErrorCode.
					if( ret ) onSendRefresh(ret);
			 }
		 }
		 
		 return ret;
	 }
	 
	 //错误信息
	 public String getError()
	 {
		 // Holds the network-failure text from the most recent empty reply, or null if none has
		 // occurred yet.
		 return mStrError;
	 }
	 
	 private void setError( String str )
	 {
		 mStrError = str;
	 }
	 
	 private void setError( int error )
	 {
		 mIntError = error;
	 }
	 
	 /**
	  * Holds the most recent non-200 code, or 0 until a request has failed that way.
	  */
	 public int geErrorCode()
	 {
		 return mIntError;
	 }
	 
	 private void setToken( String str )
	 {
		 mStrToken = str;
	 }
	 
	 //注册(获取验证码)
	 public boolean onGetSmsCheck( String strNumber )
	 {
		 // Posts the phone number to /v1/sendsms. On 200 it stores the reply's "number" in
		 // mStrSmsCheck; other codes record an error code.
		 boolean ret = false;
		 String strUrl = "/v1/sendsms";
		 JSONObject param = new JSONObject();
		
		 try 
		 {
			param.put( "phone", strNumber );
			
			String strResult = mHttp.postData( param.toString(), strUrl );

			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						// If the 200 reply lacks "number", getString throws before ret is set, so
						// the method returns false with no error recorded.
						mStrSmsCheck = jsonObj.getString( "number" );
						ret = true;
					}
					else
					{
						setError( intRet );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			// This outer handler guards only the building of the request body; reply parsing has
			// its own handler above.
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	//注册
	 public boolean onRegister( String strName, String strPass )
	 {
		 // Posts phone and password to /v1/reg and returns true on 200. Nothing from the reply is
		 // kept.
		 boolean ret = false;
		 String strUrl = "/v1/reg";
		 JSONObject param = new JSONObject();
		
		 try 
		 {
			param.put( "pwd", strPass );
			param.put( "phone", strName );
			
			String strResult = mHttp.postData( param.toString(), strUrl );

			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						ret = true;
					}
					else
					{
						setError( intRet );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	 //登录
	 public boolean onLogin( String strName, String strPass )
	 {
		 // Posts phone and password to /v1/login. On 200 it stores the credentials and token, then
		 // loads the bound device's id and status from the reply's "devices" object.
		 boolean ret = false;
		 String strUrl = "/v1/login";
		 JSONObject param = new JSONObject();
		
		 try 
		 {
			param.put( "pwd", strPass );
			param.put( "phone", strName );
			
			String strResult = mHttp.postData( param.toString(), strUrl );

			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						// Credentials are saved only on 200, so a failed login keeps whatever
						// account was stored before.
						mUserName = strName;
						mPassWord = strPass;
						ret = true;
						
						// The token is set before the device part is read. If "devices" is absent,
						// getJSONObject throws and the outer handler runs, but ret is already
						// true, so the login still succeeds with the old device fields.
						String strTemp = jsonObj.getString( "access_token" );
						setToken( strTemp );
						strTemp = jsonObj.getString( "phone" );
					 
						JSONObject jsonDevices = jsonObj.getJSONObject( "devices" );
						if( jsonDevices != null )
						{
							//获取设备信息
							try
							{
								// If "coreid" is missing, the block stops here: isBind and every
								// status field keep their previous values.
								mDeviceID = jsonDevices.getString("coreid");
								if(!TextUtils.isEmpty( mDeviceID)) isBind = true;
								mIsConnect =  jsonDevices.getString( "connected" ).equals("true");
								mSwitchState = Integer.parseInt( jsonDevices.getString( "a" ) );
								mWindSpeed   = Integer.parseInt( jsonDevices.getString( "b" ) );
								mAirQuality = Integer.parseInt(jsonDevices.getString("l"));
								mBatterPower = Integer.parseInt(jsonDevices.getString(BATTERY_POWER));
								mRunTime           =  Integer.parseInt( jsonDevices.getString( "h" ) );
								mCleanComplete = Integer.parseInt(jsonDevices.getString("k"));
								mFilterTime = jsonDevices.getInt( "lw_day" );
								mIsDC =  Integer.parseInt( jsonDevices.getString( "g" ) );
								mIsClock =  Integer.parseInt( jsonDevices.getString( "d" ) );
								mVersion = jsonDevices.getString( "v" );
							}
							catch( Exception ex )
							{
								
							}
							
						}
					}
					else
					{
						setError( intRet );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	 //退出
	 public boolean onLogout( String strName )
	 {
		 // Posts the phone number and reports whether the reply code was 200.
		 boolean ret = false;
		 String strUrl = "/v1/sendSMS/";
		 JSONObject param = new JSONObject();
		
		 try 
		 {
			param.put( "phone", strName );
			
			String strResult = mHttp.postData( param.toString(), strUrl );
			JSONObject jsonObj = null;
			try {
				// The reply is parsed without the empty check the other methods make, so an empty
				// reply fails parsing and returns false without setting the network-failure
				// message.
				jsonObj = new JSONObject( strResult );
				int intRet = jsonObj.getInt( "code" );
				
				if( intRet == 200 )
				{
					ret = true;
				}
				else
				{
					setError( intRet );
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	 /**
	  * Returns false on every path. Callers learn the outcome from the gettimelist broadcast,
	  * which is sent only on 200, or by reading mModeTime.
	  */
	 public boolean onGetTimeList()
	 {
		 if( !TextUtils.isEmpty( mDeviceID ) )
		 {
			 	// GET /v1/timing/{device id} with the token in the query; nothing is sent when
			 	// mDeviceID is empty.
			 	String strUrl = String.format( "%s/%s?access_token=%s", "/v1/timing", mDeviceID, mStrToken ); 
			 	String strResult = mHttp.GetData( strUrl );
				if( TextUtils.isEmpty( strResult ) )
				{
					setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
				}
				else
				{ 
					JSONObject jsonObj = null;
					try {
						jsonObj = new JSONObject( strResult );
						int ret = jsonObj.getInt( "code" );
						
						if( ret == 200 )
						{
							// The timer arrives as one "info" object holding "time", "week" and
							// "state"; any missing key aborts the parse before mModeTime changes.
							JSONObject jsonObj2 = jsonObj.getJSONObject( "info" );
							String startTime = jsonObj2.getString( "time" );
							String week = jsonObj2.getString( "week" );
							// Only state 1 counts as open; onUpLoadTimeList sends 2 for a closed
							// timer, which reads back as false here.
							mModeTime.mIsOpen = ( jsonObj2.getInt( "state" ) == 1 ? true : false );
							
							// Each day flag follows the digits found in "week", for example
							// "1,3,5" sets mIs1, mIs3 and mIs5 and clears the other days.
							mModeTime.mIs1 = week.indexOf("1") >= 0;
							mModeTime.mIs2 = week.indexOf("2") >= 0;
							mModeTime.mIs3 = week.indexOf("3") >= 0;
							mModeTime.mIs4 = week.indexOf("4") >= 0;
							mModeTime.mIs5 = week.indexOf("5") >= 0;
							mModeTime.mIs6 = week.indexOf("6") >= 0;
							mModeTime.mIs7 = week.indexOf("7") >= 0;
							// Receives the raw "time" text unchanged; its format is whatever
							// CModeTime.SetStartTime accepts.
							mModeTime.SetStartTime( startTime );
							
							onSendGetTimeList();
						}
						else
						{
							setError( ret );
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
		 }
		 return false;
	 }
	 
	 //获取绑定设备信息
	 public boolean onGetBindDevice()
	 {
		 // Fetches the account's bound devices into mList_id and broadcasts getdevicelist when the
		 // reply code is 200.
		 boolean boolRet = false;
		 String strUrl = String.format( "%s?access_token=%s", "/v1/bind", mStrToken ); 
		 String strResult = mHttp.GetData( strUrl );
		 
		 if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				JSONArray ArrayObjs = null;
				try 
				{
					jsonObj = new JSONObject( strResult );
					int ret = jsonObj.getInt( "code" );
					
					// Code 402 empties the list without broadcasting or recording an error, so the
					// caller sees an empty mList_id.
					if( ret == 402 )
					{
						mList_id.clear();
					}
					else if( ret == 200 )
					{
						// Set before the loop. If an entry fails to parse, the handler ends the
						// loop, the entries already added stay, and the broadcast still goes out
						// with a partial list.
						boolRet = true;
						ArrayObjs = jsonObj.getJSONArray( "info" );
						
						if( mList_id != null )
						{
							mList_id.clear();
							for( int i=0; i<ArrayObjs.length(); i++ )
							{
								JSONObject jsonObj2 = ArrayObjs.getJSONObject( i );
								user nuser = new user();
								nuser.mNum = jsonObj2.getString( "coreid" );
								nuser.mName = jsonObj2.getString( "name" );
								// Each user takes mNum from "coreid", mIsopen from "a" and mSpeed
								// from "b", and is online only when "connected" is the string
								// "true".
								nuser.mIsopen = Integer.parseInt( jsonObj2.getString( "a" ) );
								nuser.mIsonline = jsonObj2.getString( "connected" ).equals("true") ;
								nuser.mSpeed = Integer.parseInt( jsonObj2.getString( "b" ) );
								
								mList_id.add( nuser );
							}
						}
					}
					else
					{
						setError( ret );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				//发送获取设备列表广播
				if( boolRet  )
					onSendGetDeviceList();
			}
		 // Always returns false; success shows only through the broadcast above.
		 return false;
	 } 
	 
	 //获取未绑定设备信息
	 public boolean onGetNoBindList()
	 {
		 // Fetches device ids that can still be bound, from /v1/bindlists, into mList_NobindId.
		 String strUrl = String.format( "%s?access_token=%s", "/v1/bindlists", mStrToken ); 
		 String strResult = mHttp.GetData( strUrl );
		
		 if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				JSONArray ArrayObjs = null;
				try 
				{
					jsonObj = new JSONObject( strResult );
					int ret = jsonObj.getInt( "code" );
					
					if( ret == 200 )
					{
						ArrayObjs = jsonObj.getJSONArray( "info" );
						if( mList_NobindId != null )
						{
							mList_NobindId.clear();
							for( int i=0; i<ArrayObjs.length(); i++ ) 
							{
								JSONObject jsonObj2 = ArrayObjs.getJSONObject( i );
								if( mList_NobindId != null ) mList_NobindId.add( jsonObj2.getString("coreid") );
							}
							
							// Builds the same broadcast as onSendGetNoBindList, sent inline once
							// the list is complete.
							Intent intent = new Intent(); 
						    intent.setAction( "com.obnenia.app.getnobindlist" );
						    intent.putExtra( "list", mList_NobindId );
						    sendAppBroadcast( intent );
							
						}
					}
					else
					{
						setError( ret );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 // Returns false on every path; receivers get the ids from the broadcast's "list" extra.
		 return false;
	 } 
	 
	//登录
	 public boolean onLoginEmail( String strEmail, String strPass )
	 {
		 // Posts to the same /v1/login path, with the email in both the "phone" and "email"
		 // fields. Unlike onLogin, it keeps the token but leaves every device field unchanged.
		 boolean ret = false;
		 String strUrl = "/v1/login";
		 JSONObject param = new JSONObject();
		
		 try 
		 {
			param.put( "pwd", strPass );
			param.put( "phone", strEmail );
			param.put( "email", strEmail );
			
			String strResult = mHttp.postData( param.toString(), strUrl );

			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						mUserName = strEmail;
						mPassWord = strPass;
						String strTemp = jsonObj.getString( "access_token" );
						setToken( strTemp );
						ret = true;
					}
					else
					{
						setError( intRet );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	//邮箱注册
	 public boolean onRegisterEmail( String strEmail, String strPass, String strAsk, String strAnswer )
	 {
		 // Posts email, password, and the chosen security question with its answer to /v1/reg;
		 // true on 200.
		 boolean ret = false;
		 String strUrl = "/v1/reg";
		 JSONObject param = new JSONObject();
		
		 try 
		 {												
			param.put( "pwd", strPass );
			param.put( "email", strEmail );
			param.put( "ask", strAsk );
			param.put( "answer", strAnswer );
			
			String strResult = mHttp.postData( param.toString(), strUrl );

			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						ret = true;
					}
					else
					{
						setError( intRet );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	 //验证问答
	 public boolean onCheckQue( String strEmail, String strAsk, String strAnswer )
	 {
		 // Checks a security answer at /v1/myask. On 200 it keeps the reply's "info" in
		 // mStrQueAccess, which onForgetPassEmail needs, so this call must succeed first.
		 boolean ret = false;
		 String strUrl = "/v1/myask";
		 JSONObject param = new JSONObject();
		
		 try 
		 {
			param.put( "email", strEmail );
			param.put( "ask", strAsk );
			param.put( "answer", strAnswer );
			
			String strResult = mHttp.postData( param.toString(), strUrl );
		    
			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						mStrQueAccess = jsonObj.getString( "info" );
						ret = true;
					}
					else
					{
						setError( intRet );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	 //邮箱忘记密码
	 public boolean onForgetPassEmail( String strEmail, String strPassword )
	 {
		 boolean ret = false;
		 String strUrl = "/v1/forget";
		 JSONObject param = new JSONObject();
		
		 try 
		 {
			param.put( "email", strEmail );
			param.put( "pwd", strPassword );
		    // If onCheckQue has not succeeded, mStrQueAccess is null, and Android's JSONObject.put
		    // with a null value removes the key, so the body carries no "str".
		    param.put( "str", mStrQueAccess );
			String strResult = mHttp.postData( param.toString(), strUrl );

			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
					JSONObject jsonObj = null;
					try 
					{
						jsonObj = new JSONObject( strResult );
						int intRet = jsonObj.getInt( "code" );
						
						if( intRet == 200 )
						{
							ret = true;
						}
						else
						{
							setError( intRet );
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	//获取安全问题
	 public boolean onGetSafeQue()
	 {
		 // GET /v1/ask with no token, so it can run before login. Unlike most fetches, it returns
		 // true on 200.
		 boolean booleanRet = false;
		 String strUrl = "/v1/ask";
		 String strResult = mHttp.GetData( strUrl );
		 
		 if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
				booleanRet = false;
			}
			else
			{
				JSONObject jsonObj = null;
				JSONArray ArrayObjs = null;
				try 
				{
					jsonObj = new JSONObject( strResult );
					int ret = jsonObj.getInt( "code" );
					
					if( ret == 200 )
					{
					    booleanRet = true;
						ArrayObjs = jsonObj.getJSONArray( "info" );
						
						if( mList_safeQue != null )
						{
							mList_safeQue.clear();
							for( int i=0; i<ArrayObjs.length(); i++ ) 
							{
								JSONObject jsonObj2 = ArrayObjs.getJSONObject( i );
								if( mList_safeQue != null )
								{
								 // Each question is built from the entry's "title" followed by its
								 // "id".
								 askQuestion ask = new askQuestion(jsonObj2.getString( "title" ),jsonObj2.getString( "id" )  ) ;
								 mList_safeQue.add( ask );
								}
							}
						}
					}
					else
					{
						setError( ret );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		  return booleanRet;
	 }
	
	 //获取指令信息
	 public String onGetDeviceMsg( String order )
	 {
			// Sends GET /v1/devices/{device id}/{order} and returns the raw reply. It returns null
			// when there is no device id, which callers test with TextUtils.isEmpty, so a missing
			// device is reported as a network failure.
			String ret = null;
			if( !TextUtils.isEmpty( mDeviceID ) )
			{
				  // Order "j" with device "abc" and token "t" gives
				  // "/v1/devices/abc/j?access_token=t".
				  String strUrl = String.format( "%s/%s/%s?access_token=%s", "/v1/devices", mDeviceID, order, mStrToken ); 
				  ret = mHttp.GetData( strUrl );
			}
		  return ret;
	  }
	
	 //获取当前设备所有状态
	 public boolean onGetDeviceAllMsg()
	 {
		 // Sends order "a", reads "result" as a boolean, and broadcasts it as the devicestate
		 // extra; it makes the same request as onGetSwtichState.
		 boolean booleanRet = false;
		 String strResult = onGetDeviceMsg( DEVICE_MSG );
		 if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try 
				{
					jsonObj = new JSONObject( strResult );
					int ret = jsonObj.getInt( "code" );
					
					if( ret == 200 )
					{
						String strName = jsonObj.getString( "name" );
						boolean switchState = jsonObj.getBoolean( "result" );
						onSendSwtichState( switchState );
						booleanRet = true;
					}
					else
					{
						setError( ret );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		  return booleanRet;
	 }
	 
	 //获取滤芯使用时间
	 public boolean onGetFilter()
	 {
		 // Broadcasts the integer "result" as FilterTime; mFilterTime itself is not updated here.
		 boolean booleanRet = false;
		 String strResult = onGetDeviceMsg( FILTER_TIME );
		 if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try 
				{
					jsonObj = new JSONObject( strResult );
					int ret = jsonObj.getInt( "code" );
					
					if( ret == 200 )
					{
						String strName = jsonObj.getString( "name" );
						int intFilterTime = jsonObj.getInt( "result" );
						onSendFilter( intFilterTime );
						booleanRet = true;
					}
					else
					{
						setError( ret );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		  return booleanRet;
	 }
	 
	//获取电池电量信息
	 public boolean onGetBattery()
	 {
		 // Broadcasts the integer "result" as DevicePower without storing it in mBatterPower.
		 boolean booleanRet = false;
		 String strResult = onGetDeviceMsg( BATTERY_POWER );
		 if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try 
				{
					jsonObj = new JSONObject( strResult );
					int ret = jsonObj.getInt( "code" );
					
					if( ret == 200 )
					{
						String strName = jsonObj.getString( "name" );
						int intBattery = jsonObj.getInt( "result" );
						onSendBattery( intBattery );
						booleanRet = true;
					}
					else
					{
						setError( ret );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		  return booleanRet;
	 }
	 
	 //获取设备开关状态
	 public boolean onGetSwtichState()
	 {
		 // Reads "result" as a boolean, so a reply carrying a number there fails parsing and
		 // returns false.
		 boolean booleanRet = false;
		 String strResult = onGetDeviceMsg( SWITCH_STATE );
		 if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try 
				{
					jsonObj = new JSONObject( strResult );
					int ret = jsonObj.getInt( "code" );
					
					if( ret == 200 )
					{
						String strName = jsonObj.getString( "name" );
						boolean switchState = jsonObj.getBoolean( "result" );
						onSendSwtichState( switchState );
						booleanRet = true;
					}
					else
					{
						setError( ret );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		  return booleanRet;
	 }
	 
	 //get device Speed
	 public boolean onGetSpeed()
	 {
		 // Broadcasts the integer "result" as WindSpeed without updating mWindSpeed.
		 boolean booleanRet = false;
		 
		 String strResult = onGetDeviceMsg( WIND_SPEED );
		 if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try 
				{
					jsonObj = new JSONObject( strResult );
					int ret = jsonObj.getInt( "code" );
					
					if( ret == 200 )
					{
						String strName = jsonObj.getString( "name" );
						int speed = jsonObj.getInt( "result" );
						onSendSpeed( speed );
						booleanRet = true;
					}
					else
					{
						setError( ret );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		  return booleanRet;
	 }
	 
	 //get device air msg
	 public boolean onGetAirQuality()
	 {
		 // Sends order "l", stores the parsed "result" in mAirQuality, and then broadcasts it.
		 boolean booleanRet = false;
		 String strResult = onGetDeviceMsg( "l" );
		 if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try 
				{
					jsonObj = new JSONObject( strResult );
					int ret = jsonObj.getInt( "code" );
					
					if( ret == 200 )
					{
						// A missing or non-numeric result stops here before the broadcast, and the
						// method returns false with no error recorded.
						try
						{
							String strName = jsonObj.getString( "name" );
							String str_AirQuality = jsonObj.getString( "result" );
							mAirQuality = Integer.parseInt( str_AirQuality );
							onSendAirQuality( mAirQuality );
							booleanRet = true;
						}
						catch( Exception ex )
						{
							
						}
					}
					else
					{
						setError( ret );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		  return booleanRet;
	 }
	 
	 //获取当前灯状态
	 public boolean onGetLightStatu()
	 {
		 // Sends order "d" and stores the parsed result in mLightStatu; no broadcast follows, so
		 // callers read the field after a true return.
		 boolean booleanRet = false;
		 String strResult = onGetDeviceMsg( "d" );
		 if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try 
				{
					jsonObj = new JSONObject( strResult );
					int ret = jsonObj.getInt( "code" );
					
					if( ret == 200 )
					{
						try
						{
							String strName = jsonObj.getString( "name" );
							String str_Light = jsonObj.getString( "result" );
							mLightStatu = Integer.parseInt( str_Light );
							booleanRet = true;
						}
						catch( Exception ex )
						{
							
						}
					}
					else
					{
						setError( ret );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		  return booleanRet;
	 }
	 
	 
	 //上传APP时间给设备
	 public boolean onUpLoadDeviceTime( String strTime )
	 {
		 // Command uploads POST to /v1/devices/{device id}/{order}, with the argument and token in
		 // the JSON body rather than the query. This one uses order "f" and the given time text as
		 // "arg".
		 boolean ret = false;
		 
		 if( !TextUtils.isEmpty( mDeviceID ) )
		 {
				Log.e( "onUpLoadDeviceTime", strTime );
		 		String strUrl = String.format( "%s/%s/%s", "/v1/devices", mDeviceID, "f" );
				JSONObject param = new JSONObject();
				 
				try 
				{
					param.put( "arg", strTime );
					param.put( "access_token", mStrToken );
					String strResult = mHttp.postData( param.toString(), strUrl );
					JSONObject jsonObj = null;
					if( TextUtils.isEmpty( strResult ) )
					{
						setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
						ret = false;
					}
					else
					{
						try 
						{
							jsonObj = new JSONObject( strResult );
							int intret = jsonObj.getInt( "code" );
							if( intret == 200 )
							{
								ret = true;
							}
							else
							{
								setError( intret );
								ret = false;
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
		 }
		 return ret;
	 }
	 
	//开启设备 上传指令给服务器
	 public boolean onUpLoadOpenDevice( String stropen )
	 {
		 // Sends order "a" with the given argument. Only "1" counts as switching on; any other
		 // value switches off, both in mSwitchState and in the broadcast chosen below.
		 boolean ret = false;
		 
		 if( !TextUtils.isEmpty( mDeviceID ) )
		 {
				String strUrl = String.format( "%s/%s/%s", "/v1/devices", mDeviceID, "a" );
				JSONObject param = new JSONObject();
				 
				try 
				{
					param.put( "arg", stropen );
					param.put( "access_token", mStrToken );
					String strResult = mHttp.postData( param.toString(), strUrl );
					JSONObject jsonObj = null;
					if( TextUtils.isEmpty( strResult ) )
					{
						setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
						ret = false;
					}
					else
					{
						try 
						{
							jsonObj = new JSONObject( strResult );
							int intret = jsonObj.getInt( "code" );
							if( intret == 200 )
							{
								// The device now is as the command set it, for the next
								// refresh of the screen.
								mSwitchState = stropen.equals( "1" ) ? 1 : 0;
								ret = true;
							}
							else
							{
								setError( intret );
								ret = false;
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				// Sent after every attempt while a device id is set, carrying true or false, so
				// open and close screens always get an answer. With no device id, nothing is
				// broadcast.
				if( stropen.equals( "1" ) )
					onSendOpen( ret );
				else
					onSendClose( ret );
		 }
		 return ret;
	 }
	 
	 //上传风速控制指令
	 public boolean onUpLoadSpeedControl( String strSpeed )
	 {
		 // Sends order "b"; mWindSpeed keeps its old value until the next status poll.
		 boolean ret = false;
		 
		 if( !TextUtils.isEmpty( mDeviceID ) )
		 {
				String strUrl = String.format( "%s/%s/%s", "/v1/devices", mDeviceID, "b" );
				JSONObject param = new JSONObject();
				try 
				{
					param.put( "arg", strSpeed );
					param.put( "access_token", mStrToken );
					String strResult = mHttp.postData( param.toString(), strUrl );
					JSONObject jsonObj = null;
					if( TextUtils.isEmpty( strResult ) )
					{
						setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
					}
					else
					{
						try 
						{
							jsonObj = new JSONObject( strResult );
							int intRet = jsonObj.getInt( "code" );
							
							if( intRet == 200 )
							{
								ret = true;
							}
							else
							{
								setError( intRet );
								ret = false;
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
		 }
		 return ret;
	 }
	 
	//上传灯管指令
	 public boolean onUpLoadLightControl( String strlight )
	 {
		 // Sends order "d"; mLightStatu keeps its old value until onGetLightStatu or onRefresh
		 // reads it again.
		 boolean ret = false;
		 
		 if( !TextUtils.isEmpty( mDeviceID ) )
		 {
				String strUrl = String.format( "%s/%s/%s", "/v1/devices", mDeviceID, "d" );
				JSONObject param = new JSONObject();
				try 
				{
					param.put( "arg", strlight );
					param.put( "access_token", mStrToken );
					String strResult = mHttp.postData( param.toString(), strUrl );
					JSONObject jsonObj = null;
					if( TextUtils.isEmpty( strResult ) )
					{
						setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
					}
					else
					{
						try 
						{
							jsonObj = new JSONObject( strResult );
							int intRet = jsonObj.getInt( "code" );
							
							if( intRet == 200 )
							{
								ret = true;
							}
							else
							{
								setError( intRet );
								ret = false;
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
		 }
		 return ret;
	 }
	 
	 //更新设备时间列表
	 public boolean onUpLoadTimeList( CModeTime item )
	 {
		 // Uploads one timer under order "c". It returns false without sending when no device is
		 // set or when onRefresh holds mIsgetServiceMsg.
		 boolean ret = false;
		 if( !TextUtils.isEmpty( mDeviceID ) )
		 {
			 if( !mIsgetServiceMsg )
			 {
				 // Holding the busy flag makes onRefresh back off while the timer is being
				 // written.
				 mIsgetServiceMsg = true;
				 
					String strUrl = String.format( "%s/%s/%s", "/v1/devices", mDeviceID, "c" );
					JSONObject param = new JSONObject();
					try 
					{
						if( item.mIsOpen )
						{
							param.put( "state", 1 );
						}
						else
						{
							param.put( "state", 2 );
						}
						param.put( "arg", item.mStr_Start_Time );
						 
						// Joins the selected day numbers in order. For example, mIs2, mIs5 and
						// mIs7 give "2,5,7", the format onGetTimeList parses back. With no day
						// selected, strweek stays null and put drops the "week" key from the body.
						String strweek = null;
						if( item.mIs1 ) strweek = "1";
						if( item.mIs2 ) if( TextUtils.isEmpty(strweek) ) strweek = "2"; else strweek = strweek + ",2";
						if( item.mIs3 ) if( TextUtils.isEmpty(strweek) ) strweek = "3"; else strweek = strweek + ",3";
						if( item.mIs4 ) if( TextUtils.isEmpty(strweek) ) strweek = "4"; else strweek = strweek + ",4";
						if( item.mIs5 ) if( TextUtils.isEmpty(strweek) ) strweek = "5"; else strweek = strweek + ",5";
						if( item.mIs6 ) if( TextUtils.isEmpty(strweek) ) strweek = "6"; else strweek = strweek + ",6";
						if( item.mIs7 ) if( TextUtils.isEmpty(strweek) ) strweek = "7"; else strweek = strweek + ",7";
						param.put( "week", strweek );
			 			
						param.put( "access_token", mStrToken );
						String strResult = mHttp.postData( param.toString(), strUrl );
						JSONObject jsonObj = null;
						if( TextUtils.isEmpty( strResult ) )
						{
							setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
						}
						else
						{
							try 
							{
								jsonObj = new JSONObject( strResult );
								int intRet = jsonObj.getInt( "code" );
								
								if( intRet == 200 )
								{
									mModeTime = item;
									ret = true;
								}
								else
								{
									setError( intRet );
									ret = false;
								}
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
					
					// Released after every attempt, including empty replies and JSON failures.
					mIsgetServiceMsg = false;
			 }
		 }
		 return ret;
	 }
	 
	 //绑定方式
	 public boolean onUpLoadBindRequst( String id, int type )
	 {
		 // Posts the type as a string argument under order "i" for the given device id. Only a
		 // successful type 2 request also makes that id the current device.
		 boolean ret = false;
		 String strUrl = String.format( "%s/%s/%s", "/v1/devices", id, "i" );
		 JSONObject param = new JSONObject();
		 
		 try 
		 {
			param.put( "arg", String.valueOf( type ) );
			param.put( "access_token", mStrToken );
			String strResult = mHttp.postData( param.toString(), strUrl );
			JSONObject jsonObj = null;
			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				try 
				{
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						ret = true;
						if( type == 2 )
							mDeviceID = id;
					}
					else
					{
						setError( intRet );
						ret = false;
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	//修改设备名称
	 public boolean onUpLoadDeviceName( String id, String name )
	 {
		 // Posts the new name to /v1/d/{id}/name. On 200 it stores mDeviceName; other codes return
		 // false without recording an error code.
		 boolean ret = false;
		 String strUrl = String.format( "%s/%s/%s", "/v1/d", id, "name" );
		 JSONObject param = new JSONObject();
		 
		 try 
		 {
			param.put( "name", name );
			param.put( "access_token", mStrToken );
			String strResult = mHttp.postData( param.toString(), strUrl );
			JSONObject jsonObj = null;
			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				try 
				{
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						ret = true;
						mDeviceName = name;
					}
					else
					{
						ret = false;
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	//切换设备
	 public boolean onUpLoadShiftDevice( String deviceID )
	 {
		 // Makes the given device current on the server, then loads its status from the reply's
		 // "info" object.
		 boolean ret = false;
		 String strUrl = String.format( "%s/%s/%s", "/v1/d", deviceID, "change" );
		 JSONObject param = new JSONObject();
		 
		 try 
		 {
			param.put( "access_token", mStrToken );
			String strResult = mHttp.postData( param.toString(), strUrl );
			JSONObject jsonObj = null;
			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				try 
				{
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						// Set before "info" is read, so the switch is kept even if "info" is
						// missing. In that case getJSONObject throws and the method still returns
						// true.
						mDeviceID = deviceID;
						ret = true;
						
						JSONObject jsonObj2 = jsonObj.getJSONObject( "info" );
						if( jsonObj2 != null )
						{
							try
							{
								// When present, the reply's "coreid" replaces the requested id,
								// and the fields after it follow the same stop-at-first-failure
								// order as the other status parsers.
								mDeviceID = jsonObj2.getString( "coreid" );
								mIsConnect  		=( jsonObj2.getString( "connected" ).equals("true") ? true : false );
								mRunTime           =  Integer.parseInt( jsonObj2.getString( "h" ) );
								mCleanComplete     =  Integer.parseInt( jsonObj2.getString( "k" ) );
								mSwitchState = Integer.parseInt( jsonObj2.getString( "a" ) );
								mWindSpeed   = Integer.parseInt( jsonObj2.getString( "b" ) );
								mBatterPower =  Integer.parseInt(jsonObj2.getString(BATTERY_POWER));
							}
							catch( Exception ex )
							{
								
							}
                        }
					}
					else
					{
						setError( intRet );
						ret = false;
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	//获取授权用户列表
	 public boolean onGetUserGrantList()
	 {
		 // Lists the users this account has granted access to, refills mList_userGrant, and
		 // broadcasts getusergrantlist on 200. It returns false on every path.
		 String strUrl = String.format( "/v1/auth?access_token=%s", mStrToken ); 
		 String strResult = mHttp.GetData( strUrl );
		 
		 if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				JSONArray ArrayObjs = null;
				try 
				{
					jsonObj = new JSONObject( strResult );
					int ret = jsonObj.getInt( "code" );
					
					if( ret == 200 )
					{
						ArrayObjs = jsonObj.getJSONArray( "info" );
					    if(mList_userGrant != null)
					    {
					    	mList_userGrant.clear();
							for(int i=0; i<ArrayObjs.length(); i++)
							{
							    JSONObject jsonObj2 = ArrayObjs.getJSONObject(i);
							    String num = jsonObj2.getString("email");
							    user grantUser = new user(  num, num );
							    if( mList_userGrant != null )
							    { 
							    	mList_userGrant.add(grantUser);
							    	
							    }
							    
							}
							onSendGetGrantList();
					    }
						
					}
					else
					{
						setError( ret );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 return false;
	 }
	 
	//授权
	 public boolean onUserGrant( String userNum, int type )
	 {
		 // Type 1 posts a grant and type 0 sends a DELETE to revoke it. Any other type sends
		 // nothing, leaves strResult null, and so records the network-failure message. A non-200
		 // reply returns false without a code.
		 boolean ret = false;
		 String strUrl =  String.format( "/v1/auth" );
		 JSONObject param = new JSONObject();
		 
		 try 
		 {
			param.put("email", userNum);
			param.put( "access_token", mStrToken );
			String strResult = null;
			if( type == 1 )
				strResult = mHttp.postData( param.toString(), strUrl );
			else if( type == 0 )
				strResult = mHttp.onDeleteData( param.toString(), strUrl );
			
			JSONObject jsonObj = null;
			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				try 
				{
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						ret = true;
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	 
	 //解绑设备
	 public boolean onDeleteBind( String deviceID )
	 {
		 // Sends a DELETE to /v1/d/{id}/devices; mDeviceID and mList_id keep their values, so
		 // callers refetch the list afterwards.
		 boolean ret = false;
		 String strUrl = String.format( "/v1/d/%s/devices", deviceID );
		 JSONObject param = new JSONObject();
		 
		 try 
		 {  
			param.put( "access_token", mStrToken );
			String strResult = mHttp.onDeleteData( param.toString(), strUrl );
			JSONObject jsonObj = null;
			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				try 
				{
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						ret = true;
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	 //绑定设备
	 public boolean onBindDeviceID( String deviceID )
	 {
		 // Binds a device id to the account and reports the outcome through the devicebind
		 // broadcast.
		 boolean ret = false;
		 String strUrl = "/v1/bind";
		 JSONObject param = new JSONObject();
		 
		 try 
		 {
			// The trimmed id is what the server receives, while the stored copy is also
			// lowercased. For example, " AbC12 " is sent as "AbC12" and stored as "abc12".
			deviceID = deviceID.trim();
			param.put( "coreid", deviceID );
			param.put( "access_token", mStrToken );
			
			String strResult = mHttp.postData( param.toString(), strUrl );
			JSONObject jsonObj = null;
			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				try 
				{ 
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						ret = true;
						mDeviceID = deviceID.toLowerCase();
						
						// BindDevice is 1 on success and 2 on a non-200 reply. An empty or
						// unparsable reply sends no broadcast, so receivers must not wait only for
						// this event.
						Intent intent = new Intent(); 
						intent.setAction( "com.obnenia.app.devicebind" );
						intent.putExtra( "BindDevice", 1 );
						sendAppBroadcast( intent );
					}
					else
					{
						setError( intRet );
						
						Intent intent = new Intent(); 
						intent.setAction( "com.obnenia.app.devicebind" );
						intent.putExtra( "BindDevice", 2 );
						sendAppBroadcast( intent );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	 //修改密码
	 public boolean onModifyPassword( String oldPass, String newPass )
	 {
		 // Posts the old and new passwords with the token. mPassWord is not updated, so a later
		 // onSaveAllData still writes the old password.
		 boolean ret = false;
		 String strUrl = "/v1/pwd";
		 JSONObject param = new JSONObject();
		 
		 try 
		 {
			param.put( "access_token", mStrToken );
			param.put( "pwdold", oldPass );
			param.put( "pwdnew", newPass );
			String strResult = mHttp.postData( param.toString(), strUrl );
			
			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try 
				{
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						ret = true;
					}
					else
					{
						setError( intRet );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	 //找回密码
	 public boolean onForgetPassword( String phone, String newPass )
	 {
		 // Posts a new password for a phone number to /v1/forget; unlike onForgetPassEmail, it
		 // sends no access string from onCheckQue.
		 boolean ret = false;
		 String strUrl = "/v1/forget";
		 JSONObject param = new JSONObject();
		 
		 try 
		 {
			param.put( "pwd", newPass );
			param.put( "phone", phone );
			String strResult = mHttp.postData( param.toString(), strUrl );
			
			if( TextUtils.isEmpty( strResult ) )
			{
				setError( "请求失败,请检查当前网络情况!" ); //未连接到网络
			}
			else
			{
				JSONObject jsonObj = null;
				try 
				{
					jsonObj = new JSONObject( strResult );
					int intRet = jsonObj.getInt( "code" );
					
					if( intRet == 200 )
					{
						ret = true;
					}
					else
					{
						setError( intRet );
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		 } 
		 catch (JSONException e) 
		 {
			e.printStackTrace();
		 }
		 return ret;
	 }
	 
	 //发送开关机
	 public void onSendOpen( boolean result )
	 {
		 // Carries whether the open command succeeded; it is sent by onUpLoadOpenDevice when the
		 // argument is "1".
		 Intent intent = new Intent(); 
		 intent.setAction( "com.obnenia.app.deviceopen" );
		 intent.putExtra( "state", result );
		 sendAppBroadcast( intent );
	 }
	 
	 public void onSendClose( boolean result )
	 {
		 // Carries whether the close command succeeded, for any argument other than "1".
		 Intent intent = new Intent(); 
		 intent.setAction( "com.obnenia.app.deviceclose" );
		 intent.putExtra( "state", result );
		 sendAppBroadcast( intent );
	 }
	 
	 //发送滤芯时间广播
	 public void onSendFilter( int filterTime )
	 {
		 // Sends the filter value from onGetFilter under the FilterTime extra.
		 Intent intent = new Intent(); 
		 intent.setAction( "com.obnenia.app.filtertime" );
		 intent.putExtra( "FilterTime", filterTime );
		 sendAppBroadcast( intent );
	 }
	 
	//发送电量广播
	 public void onSendBattery( int battery )
	 {
		 Intent intent = new Intent(); 
		 intent.setAction( "com.obnenia.app.devicepower" );
		 intent.putExtra( "DevicePower", battery );
		 sendAppBroadcast( intent );
	 }
	 
	 //发送设备开关状态广播
	 public void onSendSwtichState( boolean state )
	 {
		 // The DeviceOpen extra is a boolean from the device's "result", not the 0 or 1 stored in
		 // mSwitchState.
		 Intent intent = new Intent(); 
		 intent.setAction( "com.obnenia.app.devicestate" );
		 intent.putExtra( "DeviceOpen", state );
		 sendAppBroadcast( intent );
	 }
	 
	 //发送风速广播
	 public void onSendSpeed( int speed )
	 {
		 Intent intent = new Intent(); 
		 intent.setAction( "com.obnenia.app.windspeed" );
		 intent.putExtra( "WindSpeed", speed );
		 sendAppBroadcast( intent );
	 }
	 
	//发送空气质量广播
	 public void onSendAirQuality( int air )
	 {
		 Intent intent = new Intent(); 
		 intent.setAction( "com.obnenia.app.airquality" );
		 intent.putExtra( "AirQuality", air );
		 sendAppBroadcast( intent );
	 }
	 
	 public void onSendLogSuccess( int loginRet )
	 {
		 // Passes the given login result through unchanged under the loginRet extra.
		 Intent intent = new Intent(); 
		 intent.setAction( "com.obnenia.app.login" );
		 intent.putExtra( "loginRet", loginRet );
		 sendAppBroadcast( intent );
	 }
	 
	 //发送获取定时
	 public void onSendGetTimeList()
	 {
		 Intent intent = new Intent(); 
		 intent.setAction( "com.obnenia.app.gettimelist" );
		 // Sends the current mModeTime object, so after onUpLoadTimeList this is the caller's own
		 // object as the server accepted it.
		 intent.putExtra( "time", mModeTime );
		 sendAppBroadcast( intent );
	 }
	 
	 //发送设备列表广播
	 public void onSendGetDeviceList()
	 {
		 Intent intent = new Intent(); 
		 intent.setAction( "com.obnenia.app.getdevicelist" );
		 // Has no extras; receivers read mList_id from the shared instance.
		 sendAppBroadcast( intent );
	 }
	 
	 //发送可绑定列表
	 public void onSendGetNoBindList()
	 {
		 Intent intent = new Intent(); 
		 intent.setAction( "com.obnenia.app.getnobindlist" );
		 // Has the same action and extra as the broadcast onGetNoBindList sends inline.
		 intent.putExtra( "list", mList_NobindId );
		 sendAppBroadcast( intent );
	 }
	 
	 //发送更新数据
	 public void onSendUpdateMsg()
	 {
		 Intent intent = new Intent(); 
		 // Has no extras; receivers read the status fields that onAlive has just updated.
		 intent.setAction( "com.obnenia.app.updatemsg" );
		 sendAppBroadcast( intent );
	 }
	 
	 //发送授权列表
	 public void onSendGetGrantList()
	 {
		 Intent intent = new Intent(); 
		 // Has no extras; receivers read mList_userGrant from the shared instance.
		 intent.setAction( "com.obnenia.app.getusergrantlist" );
		 sendAppBroadcast( intent );
	 }
	 
	 //发送刷新信息
	 public void onSendRefresh( boolean ret )
	 {
		 Intent intent = new Intent(); 
		 intent.setAction( "com.obnenia.app.refreshmsg" );
		 // The ret extra is false for the busy path in onRefresh and true after a successful
		 // fetch.
		 intent.putExtra( "ret", ret );
		 sendAppBroadcast( intent );
	 }
	 
	 private void sendAppBroadcast( Intent intent )
	 {
		 // Setting the package limits delivery to receivers inside this app's own package.
		 intent.setPackage( mContext.getPackageName() );
		 mContext.sendBroadcast( intent );
	 }
	 
	 //保存数据
	 public void onSaveAllData( Bundle bundle )
	 {
		 // Saves only the account, token, device id, light state, name and version; other status
		 // fields and the lists are refilled by the next requests.
		 bundle.putString( "username", mUserName );
		 bundle.putString( "password", mPassWord );
		 bundle.putString( "accesstoken", mStrToken );
		 bundle.putString( "deviceid", mDeviceID );
		 bundle.putInt( "lightstatu", mLightStatu );
		 bundle.putString( "devicename", mDeviceName );
		 bundle.putString( "deviceversion", mVersion );
		 
	 }
	 
	//恢复数据
	 public void onRestoreAllData( Bundle bundle )
	 {
		 // Uses the same keys as onSaveAllData; a missing key yields null for the strings and 0
		 // for the light state.
		 mUserName = bundle.getString( "username" );
		 mPassWord = bundle.getString( "password" );
		 mStrToken = bundle.getString( "accesstoken" ); 
		 mDeviceID = bundle.getString( "deviceid" );
		 mLightStatu = bundle.getInt( "lightstatu" );
		 mDeviceName = bundle.getString( "devicename" );
		 mVersion = bundle.getString( "deviceversion" );
	 }
	 
}
