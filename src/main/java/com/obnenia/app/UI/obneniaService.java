/*
 * Bound service that turns each string received through IObneniaService into a status-bar
 * notification. onBind builds the notification template, its layout and the tap intent before
 * handing out the binder, so setPushMsg can rely on them. Each message sets the layout text, rides
 * as an extra to ActivityClock and is posted under a fresh id.
 */
package com.obnenia.app.UI;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.melvavel.app.R;

/**
 * 文件描述：Winext消息推送服务
 * 
 */
public class obneniaService extends Service 
{

	private final String 		DEBUG_TAG 				= "obneniaService";	
	private String    			mStrmsg;
	
	private Intent messageIntent = null;	
	private PendingIntent messagePendingIntent = null;   
	/**
	 * Serves as both the notification id and the PendingIntent request code, and goes up by one
	 * per message: the first message is posted as 2014 and the next as 2015, so earlier ones are
	 * not replaced.
	 */
	private int messageNotificationID = 2014;  
	private Notification messageNotification = null;   
	private NotificationManager messageNotificatioManager = null;   
	private RemoteViews contentView = null;	
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		initNotification();		
		return mBinder;
	}
	
    private final IObneniaService.Stub mBinder = new IObneniaService.Stub() 
    {
		
		@Override
		public void setPushMsg(String strMsg) throws RemoteException 
		{
			mStrmsg = strMsg;
			LogWriter.getInstance().log(DEBUG_TAG, mStrmsg);	
			
			messageNotification.contentView.setTextViewText(R.id.TextView1, mStrmsg); 
		     //点击的事件处理 
			messageIntent.putExtra("message",mStrmsg);
		    // FLAG_CANCEL_CURRENT with the per-message request code makes this intent carry the
		    // current message extra rather than an earlier one.
		    messagePendingIntent = PendingIntent.getActivity(obneniaService.this, messageNotificationID, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);  
		     messageNotification.contentIntent=messagePendingIntent;    
		     messageNotificatioManager.notify(messageNotificationID, messageNotification);  
		     messageNotificationID++;
		} 
    };
    
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		return super.onStartCommand(intent, flags, startId);
	}
    
    private void initNotification() 
    {
		messageNotification = new Notification(); 
		messageNotification.icon = R.drawable.icon;
		messageNotification.tickerText="嘿嘿，测试消息推送"; 		
		contentView = new RemoteViews(getPackageName(), R.layout.msgview);
		contentView.setImageViewResource(R.id.imageview1, R.drawable.icon);
		messageNotification.contentView = contentView;
		LogWriter.getInstance().log(DEBUG_TAG, "已邦定消息容器");
		 //点击清除  
		messageNotification.flags = messageNotification.flags|Notification.FLAG_AUTO_CANCEL;  
		// Marks the notification as an ongoing event, on top of the auto-cancel on tap set above.
		messageNotification.flags = messageNotification.flags|Notification.FLAG_ONGOING_EVENT;

		messageNotificatioManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		messageIntent = new Intent(this, ActivityClock.class); 
    }
}
