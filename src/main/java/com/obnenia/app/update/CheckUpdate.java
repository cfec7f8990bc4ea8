/*
 * Checks a server for a newer release of the installed app, downloads the package to external
 * storage and opens the system installer for it. onUpdate fetches the version endpoint on a
 * background task. It stores the remote version, effect flag and download URL in fields and passes
 * the version to the listener, and the caller then asks startUpate whether that version is newer.
 * Downloads run on a DownLoadThread whose messages arrive on the shared handler, which forwards
 * the end message to the listener. A listener must be set before a check or download completes,
 * and a download needs mStrUpdateUrl from a finished check.
 */
package com.obnenia.app.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdate {
	
	/**
	 * Both callbacks run on the handler's or task's main-thread side: onGetVersion after a
	 * successful check, onDownLoadEnd when the download thread posts its end message.
	 */
	public interface UpdateListener{
		public void onGetVersion(String version);
		public void onDownLoadEnd();
	}
	
	private httpRequest mHttp;
	private UpdateListener mListener;
	private Context mContext;
	private String mPath = "/v1/version?t=android";
	private String mLocalVersionName;
	private int mLocalVersionCode;
	/**
	 * Filled only by a successful check in AsyncTaskCheck, so they hold their defaults until then.
	 */
	public String mDesVersionName;
	public int mIsupdate;
	public ProgressDialog m_pDialog;
	/**
	 * The same name is used as the download target and as the package handed to the installer, so
	 * the two paths always match.
	 */
	private String mLocalFileName = "obnenia.apk";
	private boolean mcheckVersion = true;
	private String mStrUpdateUrl;
	private DownLoadThread mDownloadThread;
	
	final private int MSG_STARTUPDATE = 1;
	
	public CheckUpdate(Context context)
	{
		mHttp = httpRequest.getInstance(context);
		mContext = context;
		// The local version is read once here, and startUpate compares against it.
		getOwnPackInfo();
	}
	
	public void setLstener(UpdateListener listener){
		mListener = listener;
	}
	
	public String GetLocalVerName(){
		return mLocalVersionName;
	}
	
	/**
	 * Expects a finished download at the path the download methods write to, under the external
	 * storage root.
	 */
	public void StartSetUpNewApk() {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(getSDPath()+"/"+mLocalFileName)),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
	}
	
	public void getOwnPackInfo() {

		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
				mContext.getPackageName(), 0);

			mLocalVersionName = info.versionName;
			mLocalVersionCode = info.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void onUpdate(){
		AsyncTaskCheck task = new AsyncTaskCheck();
		task.execute(mPath);
	}
	
	/**
	 * Bound to the looper of the thread that builds this object, so construction must happen on a
	 * thread with a looper such as the main thread. Start and progress messages from the download
	 * are not handled here.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_STARTUPDATE:
				startUpate(mDesVersionName);
				break;
			case DownLoadThread.LOAD_END:
				mListener.onDownLoadEnd();
				break;
			}
		}
	};
	
	/**
	 * Only the first two dot-separated numbers count. For example, remote "V2.3" against local
	 * "2.1" gives high 2, low 3, nowHigh 2, nowLow 1, so it returns true. "V2.3.9" against "2.3.1"
	 * returns false, and any string that fails to parse also returns false.
	 */
	public boolean startUpate(String strVersion) {
		try {
			int high = 0;
			int low = 0;
			int nowHigh = 0;
			int nowLow = 0;
			try {
				// The remote version carries a leading prefix character, the local one does not
				high = Integer.parseInt(strVersion.substring(1, strVersion.indexOf(".")));
				low = Integer.parseInt(strVersion.split("\\.")[1]);
				nowHigh = Integer.parseInt(mLocalVersionName.substring(0, mLocalVersionName.indexOf(".")));
				nowLow = Integer.parseInt(mLocalVersionName.split("\\.")[1]);
				if ((high > nowHigh)
						|| ((high == nowHigh) && (low > nowLow))) {
					return true;
				}
				return false;
			} catch (Exception e) {
			}
			return false;
		} catch (Exception ex) {
			return false;
		}

	}
	
	class AsyncTaskCheck extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return mHttp.onGetData( params[0] );
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null body means the request failed. Only code 200 with a complete info object
			// updates the fields and notifies the listener, and other outcomes are silent.
			if ( result == null )
				Toast.makeText(mContext, mContext.getResources().getString(R.string.operate_fail), Toast.LENGTH_SHORT).show();
			else{
				try {
					JSONObject jsonObj = new JSONObject(result);
					int code = jsonObj.getInt("code");
					if ( code == 200 ){
						try {
							JSONObject jsonObj2 = jsonObj.getJSONObject("info");
							mDesVersionName = jsonObj2.getString("version");
							mIsupdate = jsonObj2.getInt("is_effect");
							mStrUpdateUrl = jsonObj2.getString("url");
							mListener.onGetVersion(mDesVersionName);
						} catch (Exception e) {
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
		
	}
	
	public String getSDPath() {

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist)
			return Environment.getExternalStorageDirectory().toString();
		else
			return null;
	}
	
	public void MustUpdate() {

		Dialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.title_update))
				.setMessage(mContext.getResources().getString(R.string.update_pro1))
				.setPositiveButton(mContext.getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
					@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// This thread is not stored in mDownloadThread, so onStopUpdate
								// has no effect on it.
								new DownLoadThread(handler,mStrUpdateUrl,getSDPath() + "/"
										+ mLocalFileName).start();
								m_pDialog = new ProgressDialog(mContext);
								m_pDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								m_pDialog
										.setTitle(mContext.getResources().getString(R.string.title_update));
								m_pDialog.setIndeterminate(false);
								m_pDialog.setCancelable(true);
								m_pDialog.setMessage(mContext.getResources().getString(R.string.update_ing));
								m_pDialog.setCanceledOnTouchOutside(false);
								m_pDialog.show();
								m_pDialog.getWindow().setType(2004);
							}
						})
				.setNegativeButton(mContext.getResources().getString(R.string.button_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Declining this update ends the whole process.
								System.exit(0);
							}
						}).create();
		alertDialog.show();
	}
	
	public void onStartUpdate(){
		// The thread is kept so onStopUpdate can clear its isRun flag, which the thread reads
		// after each chunk it receives.
		mDownloadThread = new DownLoadThread(handler, mStrUpdateUrl, getSDPath()+"/"+mLocalFileName);
		mDownloadThread.isRun = true;
		mDownloadThread.start();
	}
	
	public void onStopUpdate(){
		if ( mDownloadThread != null ){
			mDownloadThread.isRun = false;
		}
	}
	
}
