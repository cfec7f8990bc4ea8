/*
 * Hosts one of three fragments, Fragement_login, Fragement_register or Fragement_register_email,
 * in R.id.layout_fragement and switches between them from three tab texts or from a fragment
 * calling showFragement. onCreate builds the views, registers the activity with Applicationwinext
 * and shows the login fragment. onDestroy unregisters it, so the two calls pair up over the
 * activity's life.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melvavel.app.R;

/**
 * 登录/注册界面: 登录, 手机注册, 邮箱注册三个fragement
 */
public class Act_RegisterOrLogin extends Activity implements FragementListener, View.OnClickListener {
	/**
	 * Ids passed to showFragement; any value other than 1 or 2 falls back to the login fragment.
	 */
	public static final int FRAGEMENT_LOGIN = 0;
	public static final int FRAGEMENT_REGISTER = 1;
	public static final int FRAGEMENT_REGISTER_EMAIL = 2;

	private TextView mText_login;
	private TextView mText_register;
	private TextView mText_register_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_registerorlogin);
		Applicationwinext app = Applicationwinext.getApplication();
		app.addActivity(this);

		mText_login = (TextView) findViewById(R.id.text_login);
		mText_register = (TextView) findViewById(R.id.text_register);
		mText_register_email = (TextView) findViewById(R.id.text_register_email);
		mText_login.setOnClickListener(this);
		mText_register.setOnClickListener(this);
		mText_register_email.setOnClickListener(this);

		showFragement(FRAGEMENT_LOGIN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Applicationwinext app = Applicationwinext.getApplication();
		app.removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_register:
			showFragement(FRAGEMENT_REGISTER);
			break;
		case R.id.text_register_email:
			showFragement(FRAGEMENT_REGISTER_EMAIL);
			break;
		// Covers text_login and any other clicked view, so an unknown id shows the login fragment.
		default:
			showFragement(FRAGEMENT_LOGIN);
			break;
		}
	}

	@Override
	public void showFragement(int fragementID) {
		Fragment fragement;
		switch (fragementID) {
		case FRAGEMENT_REGISTER:
			fragement = new Fragement_register();
			break;
		case FRAGEMENT_REGISTER_EMAIL:
			fragement = new Fragement_register_email();
			break;
		default:
			fragement = new Fragement_login();
			break;
		}
		// A new fragment replaces whatever is in the container each time, with no back-stack
		// entry, so Back leaves the activity rather than returning to the previous tab.
		getFragmentManager().beginTransaction().replace(R.id.layout_fragement, fragement).commit();
	}
}
