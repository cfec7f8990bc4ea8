/*
 * Callback contract through which raw received bytes are handed to a handler.
 */
package com.obnenia.app.manager;

public interface ICallBackData {
	void onHandlerData(byte[] btData);
}
