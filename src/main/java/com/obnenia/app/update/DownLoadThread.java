/*
 * Copies a URL to a file on its own thread and reports through a Handler. It posts LOAD_START with
 * the total size, then LOAD_CURRENT after every chunk with the total and the bytes so far. Finally
 * it posts LOAD_END, whose boolean extra says whether the byte count reached the reported size.
 * The public isRun flag is read between chunks, so another thread can stop the copy.
 */
package com.obnenia.app.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownLoadThread extends Thread {

	private Handler handler;
	private String strUrl;
	private String filePath;
	// 消息类型 开始下载 下载中 下载结束
	public static final int LOAD_START = 2;
	public static final int LOAD_CURRENT = 3;
	public static final int LOAD_END = 4;
	public static int DWON_APK = 1;
	
	/**
	 * Marked volatile so a write from the caller's thread is seen by the loop. Clearing it returns
	 * from run without a LOAD_END message and without closing the streams.
	 */
	public volatile boolean isRun = true;

	public DownLoadThread(Handler handler, String strUrl, String filePath) {
		super();
		this.handler = handler;
		this.strUrl = strUrl;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		boolean isDownLoad = false;
		URL url;
		try {
			url = new URL(strUrl); // 封装URL
		} catch (MalformedURLException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(LOAD_END);
			return;
		}
		File file = new File(filePath);	// 封装存放下载下来的字节的文件
		// An existing file is not removed, and the output stream below overwrites it from the
		// start.
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(LOAD_END);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(LOAD_END);
			return;
		}
		FileOutputStream outstream;
		try {
			outstream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(LOAD_END);
			return;
		}
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			// Failures here and when setting the method return without posting any message.
			return;
		}
		try {
			conn.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
			return;
		}
		conn.setConnectTimeout(6000);
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) // 从服务器请求全部资源
			{
				// getContentLength gives -1 when the server sends no length. In that case any
				// finished transfer passes the size check below.
				int CountSize = conn.getContentLength(); // 通过这个属性获得文件的大小
				Message message = new Message();
				message.what = LOAD_START;
				Bundle bd = new Bundle();
				bd.putInt("LOAD_COUNT", CountSize);
				bd.putInt("LOAD_CURRENT", 0);
				message.setData(bd);
				handler.sendMessage(message);

				InputStream inputStream = conn.getInputStream();
				int len = 0;
				byte[] buffer = new byte[1024];
				int currentlength = 0; // 统计当前已经下载的长度
				while ((len = inputStream.read(buffer)) != -1) {
					if ( !isRun ) return;
					outstream.write(buffer, 0, len);
					currentlength += len;

					Message msg = new Message();
					bd = new Bundle();
					msg.what = LOAD_CURRENT;
					bd.putInt("LOAD_COUNT", CountSize);
					bd.putInt("LOAD_CURRENT", currentlength);
					msg.setData(bd);
					handler.sendMessage(msg);
				}
				inputStream.close();
				outstream.close();
				// With CountSize 5000 and a stream that ends after 4096 bytes, isDownLoad stays
				// false. A non-200 response or an exception also leaves it false, but LOAD_END is
				// still sent.
				if (currentlength >= CountSize) {
					isDownLoad = true;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		Message msg = new Message();
		msg.what = LOAD_END;
		Bundle bd = new Bundle();
		bd.putBoolean("LOAD_END", isDownLoad);
		msg.setData(bd);
		handler.sendMessage(msg);
	}
}
