/*
 * First-run screen: a paged intro with one indicator dot per page, plus buttons to log in or to
 * try the app without an account. If a user name and password are already saved, it skips straight
 * to ActivityStart and finishes. MyScrollLayout reports page changes through OnViewChange, which
 * moves the one disabled dot that marks the current page. A result from the trial run can close
 * this screen too.
 */
package com.obnenia.app.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;
import com.obnenia.app.view.MyScrollLayout;
import com.obnenia.app.view.OnViewChangeListener;
import com.melvavel.app.R;

public class Act_first_start extends Activity implements OnViewChangeListener {

	private Context mContext;
	private MyScrollLayout mScrollLayout;
	private ImageView[] imgs;
	private int count;
	private int currentItem;

	private LinearLayout pointLLayout;
	private RelativeLayout mainRLayout;
	private Button mBut_login;
	private Button mBut_try;
	private ObneniaSharePreferences mSharePer;
	private httpRequest mHttp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.act_first);
		Applicationwinext app = Applicationwinext.getApplication();
		app.addActivity(this);
		initView();
	}

	private void initView() {

		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		mainRLayout = (RelativeLayout) findViewById(R.id.mainRLayout);

		// The dot row needs at least as many ImageView children as the scroll layout has pages,
		// because dot i is taken at the same index.
		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];

		for (int i = 0; i < count; i++) {

			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(Integer.valueOf(i));

		}

		currentItem = 0;
		// The disabled dot marks the current page; all the others start enabled.
		imgs[currentItem].setEnabled(false);

		mScrollLayout.SetOnViewChangeListener(this);

		mContext = this;
		mHttp = httpRequest.getInstance(mContext);
		mBut_try = (Button) findViewById(R.id.button_try);
		mBut_login = (Button) findViewById(R.id.button_login);
		mBut_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				Intent intent = new Intent(mContext, Act_RegisterOrLogin.class);
				startActivityForResult(intent,1);
			}
		});
		mBut_try.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trial mode: MainActivity gets the "tryout" extra and request code 2, and
				// onActivityResult checks the result for that code.
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("tryout", true);
				startActivityForResult(intent,2);
			}
		});
		initData();
	}

	public void initData() {
		mSharePer = new ObneniaSharePreferences(mContext);
		String userName = mSharePer.getUserName();
		String passWord = mSharePer.getPassWord();
		// Both values must be non-empty. A stored name whose password was cleared by logout keeps
		// the user on this screen.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
			Intent intent = new Intent(this, ActivityStart.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Applicationwinext app = Applicationwinext.getApplication();
		app.removeActivity(this);
	}

	@Override
	public void OnViewChange(int position) {

		setcurrentPoint(position);

	}

	private void setcurrentPoint(int position) {

		// Ignores out-of-range or unchanged positions. Example: on page 0 of three, position 2
		// re-enables dot 0, disables dot 2 and sets currentItem to 2; position 3 does nothing.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the trial MainActivity closes this screen as well; any other code
		// leaves it open underneath.
		if (requestCode == 2 && resultCode == 1) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back finishes the screen on key-down and consumes the event; all other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			 finish();
			 ret = true;
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
}
