/*
 * Downloads a URL into a local file on its own thread and reports to a Handler through Messages.
 * The Message's what is LOAD_START, LOAD_CURRENT or LOAD_END, and a Bundle carries "LOAD_COUNT"
 * and "LOAD_CURRENT", or the boolean "LOAD_END". run opens the file, connects with GET and, on
 * HTTP 200, streams the body in 1024-byte reads, posting one progress Message per read. Once a
 * connection exists, run always finishes with LOAD_END.
 */
package com.obnenia.app.UI;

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

public class DownLoadThread extends Thread
{
	private Handler handler = null;
	private String strUrl = null;
	private String filePath = null;

	public static int DWON_MCU = 0;
	public static int DWON_APK = 1;

	public static int LOAD_START = 2;
	public static int LOAD_CURRENT = 3;
	public static int LOAD_END = 4;


	/**
	 * The handler gets every Message that run sends, so it must not be null.
	 */
	public DownLoadThread(Handler handler, String strUrl, String filePath)
	{
		this.handler = handler;
		this.strUrl = strUrl;
		this.filePath = filePath;
	}

	@Override
	public void run()
	{
		URL url = null;
		boolean isDownLoad = false;

		// A bad URL, a file that cannot be opened, or a failed connection returns here before any
		// Message is sent, so the handler never sees LOAD_END for these cases.
		try
		{
			url = new URL(strUrl);
		}
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
			return;
		}

		File file = new File(filePath);
		FileOutputStream outstream = null;
		try
		{
			// Passing false truncates any existing file at filePath instead of appending to it.
			outstream = new FileOutputStream(file, false);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			return;
		}

		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) url.openConnection();
		}
		catch (IOException e2)
		{
			e2.printStackTrace();

			return;
		}

		try
		{

			conn.setRequestMethod("GET");
		}
		catch (ProtocolException e1)
		{
			e1.printStackTrace();
			return;
		}
		conn.setConnectTimeout(6000);

		try
		{
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// getContentLength returns -1 when the server gives no length, and then any
				// transfer that completes passes the final size check.
				int CountSize = conn.getContentLength();

				Message message1 = new Message();
				message1.what = LOAD_START;
				Bundle bd1 = new Bundle();
				bd1.putInt("LOAD_COUNT", CountSize);
				bd1.putInt("LOAD_CURRENT", 0);
				message1.setData(bd1);

				handler.sendMessage(message1);

				InputStream inputStream = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len = 0, currentlength = 0;
				while (true)
				{
					len = inputStream.read(buffer);
					if (len == -1)
					{
						break;
					}
					outstream.write(buffer, 0, len);
					currentlength += len;

					Message message = new Message();
					Bundle bd = new Bundle();
					message.what = LOAD_CURRENT;
					bd.putInt("LOAD_COUNT", CountSize);
					bd.putInt("LOAD_CURRENT", currentlength);
					message.setData(bd);

					handler.sendMessage(message);

				}
				inputStream.close();
				outstream.close();

				// For example, 2500 bytes might arrive as reads of 1024, 1024 and 452, which send
				// LOAD_CURRENT 1024, 2048 and 2500 before this comparison succeeds.
				if (currentlength >= CountSize)
				{
					isDownLoad = true;
				}

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				outstream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			conn.disconnect();
		}

		// This is also sent after a non-200 response or an exception, and then it carries false.
		Message message = new Message();
		message.what = LOAD_END;
		Bundle bd = new Bundle();
		bd.putBoolean("LOAD_END", isDownLoad);
		message.setData(bd);

		handler.sendMessage(message);
	}
}
