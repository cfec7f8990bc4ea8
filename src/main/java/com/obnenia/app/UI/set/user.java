/*
 * Holds a number and a name set by the constructor, plus open, online and speed fields that
 * callers set directly.
 */
package com.obnenia.app.UI.set;

/**
 * 设备或授权用户列表项
 */
public class user {
	public String mNum;
	public String mName;
	public int mIsopen;
	public boolean mIsonline;
	public int mSpeed;

	public user() {
	}

	public user(String num, String name) {
		mNum = num;
		mName = name;
	}

	public String getNum() {
		return mNum;
	}

	public String getName() {
		return mName;
	}
}
