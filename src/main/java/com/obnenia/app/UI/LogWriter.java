/*
 * Appends timestamped debug lines to a log file on external storage and mirrors them to logcat.
 * getInstance lazily builds one shared writer, whose constructor opens the file in append mode
 * only when storage is mounted. The stream and file are static, so every log call writes to the
 * one file. closeStream closes the stream and drops the instance, so the next getInstance reopens
 * the file and keeps appending.
 */
package com.obnenia.app.UI;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * <p>
 * 文件描述：一个将调试信息输出到SD卡的类
 * </p>
 * 
 */
public class LogWriter 
{
	public static final String WARN = "WARN";
    public static final String INFO = "INFO";
    public static final String ERROR = "ERROR";

    private static final String THIS = "LogUtil";

    private final String pathName = "/sdcard/winextapp/";

    private final String fileName = "log.txt";
    
    public static LogWriter instance = null;
	private static FileOutputStream stream=null;
    private static File file = null;
    
	//sync function
	public synchronized void log(String tag, String msg) 
	{
        // Writes to logcat even when there is no file stream; only the file write is skipped.
        if(msg==null)
            return;
        
		String curTime=(new SimpleDateFormat("MM-dd HH:mm:ss")).format(System.currentTimeMillis());
		byte[] buf;
		
       	// Each file line is the time, a colon, the message and CRLF, with the time in month-day
       	// hours:minutes:seconds form.
       	String messagebase = curTime + ": " + msg + "\r\n";
    	
        Log.d(tag, msg + "\r\n");

		if(stream==null)
		{
			return;
		}
		buf=messagebase.getBytes();
		try {
			stream.write(buf);
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.e(THIS, "+++ write log to sd error: " + e.toString() + " +++");
		}
		
	}
	//sync function
	public synchronized void log(String grade, String tag, String message) 
	{
		// Unlike the two-argument version, this one sends nothing to logcat when the stream is
		// missing.
		if(message==null||stream==null)
			return;
		String curTime=(new SimpleDateFormat("MM-dd HH:mm:ss")).format(System.currentTimeMillis());
		String messagebase1 = grade + "/" + tag + ": " + message + "\r\n";
		byte[] buf;
		
       	String messagebase = curTime +": " + grade + "/" + tag + ": " + message + "\r\n";
    	
	    // ERROR entries go to logcat at error level and every other grade at debug level.
	    if (grade.equals(ERROR))
	        Log.e(tag, messagebase1);
	    else 
	        Log.d(tag, messagebase1);
		     	
			buf=messagebase.getBytes();
			try {
				stream.write(buf);
			}
			catch (IOException e) {
				e.printStackTrace();
				Log.e(THIS, "+++ write log to sd error: " + e.toString() + " +++");
			}
	}
	public LogWriter() 
    {
		// When storage is not mounted the stream stays null, so the log calls write nothing to the
		// file.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Log.e(THIS, "SD card is not avaiable/writeable right now.");
			return;
		}
		else
		{
			File path;

			try {
		        path = new File(pathName);
		        file = new File(pathName + fileName);		
		        if(!path.exists()) 
		        {
		            Log.d(THIS, "Create the path:" + pathName);
		            path.mkdir();
		        }
		        if(!file.exists()) 
		        {
		            Log.d(THIS, "Create the file:" + fileName);
		            file.createNewFile();
		        }
		        // true opens the file in append mode, keeping the lines from earlier runs.
		        stream = new FileOutputStream(file, true);
			} 
			catch (Exception e) 
			{
		        Log.e(THIS, "get outputstream errpr: " + e.toString());
		        e.printStackTrace();
			}
		}

    }
	
	public synchronized static LogWriter getInstance()
    {
		if(instance==null)
        {
			instance=new LogWriter();
        }
        return instance;
    }
	
	public void closeStream()
    {
        if(stream!=null)
        {
            try
            {
                stream.close();
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
                Log.d(THIS, "+++ close stream error: " + ex.toString() + " +++");
            }
            stream=null;
            instance=null;
            Log.d(THIS, "+++ Logtosd instance has been close +++");
        }
        else
        {
            Log.d(THIS, "+++ no Logtosd instance +++");
        }
    }
	
	public long getFileLength()
    {
        // Returns -1 until a constructor has passed the mount check and set file.
        return file == null ? -1 : file.length();
    }
}
