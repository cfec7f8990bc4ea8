/*
 * Stores one user name and one password as strings in the private obnenia_user preferences; the
 * getters return null when nothing is saved.
 */
package com.obnenia.app.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录用户名和密码
 */
public class ObneniaSharePreferences {
	private final String PREFS_NAME = "obnenia_user";
	private final String KEY_USERNAME = "username";
	private final String KEY_PASSWORD = "password";

	private SharedPreferences mPreferences;

	public ObneniaSharePreferences(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getUserName() {
		return mPreferences.getString(KEY_USERNAME, null);
	}

	public String getPassWord() {
		return mPreferences.getString(KEY_PASSWORD, null);
	}

	// null 清除保存的值
	public void onSaveUser(String userName) {
		onSave(KEY_USERNAME, userName);
	}

	public void onSavePassWord(String passWord) {
		onSave(KEY_PASSWORD, passWord);
	}

	private void onSave(String key, String value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		// A null value removes the key, so the matching getter returns null again rather than some
		// stored empty marker.
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes synchronously before returning.
		editor.commit();
	}
}
