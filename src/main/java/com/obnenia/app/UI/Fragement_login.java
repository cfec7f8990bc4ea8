/*
 * Login screen built as a Fragment. It fills the account fields from saved preferences or the
 * launching Intent, checks the input and the network, then logs in through the shared httpRequest
 * on an AsyncTask while a ProgressDialog is shown. A successful task saves the credentials, opens
 * Act_one and finishes the host activity. Separately, a BroadcastReceiver for
 * "com.obnenia.app.login" reacts to a loginRet of 1 by saving the credentials, opening
 * MainActivity and requesting air quality data. It is registered in onCreateView and unregistered
 * in onDetach. The forgot-password link opens ActivityForgetPass with the typed name.
 */
package com.obnenia.app.UI;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnenia.app.UI.set.ActivityForgetPass;
import com.obnenia.app.data.ObneniaSharePreferences;
import com.obnenia.app.manager.httpRequest;
import com.melvavel.app.R;

public class Fragement_login extends Fragment {
    private final String DEBUG_TAG = "Activitylogin";

    private EditText mEdit_user = null;
    private EditText mEdit_password = null;
    private Button mBut_login = null;
    private TextView TextView_forget = null;

    /**
     * Singleton from httpRequest.getInstance, used by both the login task and the receiver;
     * geErrorCode is read from it after a failed login.
     */
    private httpRequest mHttp = null;
    private Context mContext = null;

    /**
     * A new dialog is created for each login click. The task, the receiver, the back key,
     * onDestroy or onDetach closes it, whichever comes first.
     */
    private ProgressDialog mPro = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_login, container,false);
        mContext = getActivity();
        initView(view); // 初始化控件
        mHttp = httpRequest.getInstance(mContext);

        // 监听帐号登录
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnenia.app.login");
        // Only senders holding MainActivity.LOGIN_PERMISSION reach the receiver. onDetach
        // unregisters it, so each registration here needs a matching detach.
        mContext.registerReceiver(obneniaReceiver, filter, MainActivity.LOGIN_PERMISSION, null);

        ObneniaSharePreferences mSharePer = new ObneniaSharePreferences(mContext);
        String userName = mSharePer.getUserName();
        String passWord = mSharePer.getPassWord();
        mEdit_user.setText(userName);
        mEdit_password.setText(passWord);
        // Launch extras take priority over saved values: any extras bundle replaces both fields,
        // and a missing key gives null from getString.
        if (getActivity().getIntent() != null
                && getActivity().getIntent().getExtras() != null) {
            String username = getActivity().getIntent().getExtras()
                    .getString("username");
            String password = getActivity().getIntent().getExtras()
                    .getString("password");
            mEdit_user.setText(username);
            mEdit_password.setText(password);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so it does not outlive the fragment when the fragment is
        // destroyed while a login is pending.
        if (mPro != null && mPro.isShowing()) {
            mPro.dismiss();
        }
    }

    /*
     * 记录用户名和密码
     */
    public void onSaveUser() {
        // Saves whatever is currently typed, so it is called only after a login has succeeded.
        ObneniaSharePreferences sharePre = new ObneniaSharePreferences(mContext);
        sharePre.onSaveUser(mEdit_user.getText().toString());
        sharePre.onSavePassWord(mEdit_password.getText().toString());
    }

    public void initView(View view) {
        mEdit_user = (EditText) view.findViewById(R.id.edit_user);
        mEdit_password = (EditText) view.findViewById(R.id.edit_password);
        mBut_login = (Button) view.findViewById(R.id.but_login);
        TextView_forget = (TextView) view.findViewById(R.id.textView_forgetpass);

        mBut_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty name, empty password, a
                // password shorter than six characters, then no network. For example, "12345" is
                // rejected and "123456" passes.
                if (TextUtils.isEmpty(mEdit_user.getText().toString())) {
                    Toast.makeText(mContext,
                            getResources().getString(R.string.login_name), Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils
                        .isEmpty(mEdit_password.getText().toString())) {
                    Toast.makeText(mContext,
                            getResources()
                                    .getString(R.string.login_password), Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else if (mEdit_password.getText().toString().length() < 6) {
                    Toast.makeText(mContext,
                            getResources().getString(R.string.login_passlow), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (!isNetworkConnected(mContext)) {
                    Toast.makeText(
                            mContext,
                            getResources().getString(
                                    R.string.net_promptopen), Toast.LENGTH_SHORT).show();
                    return;
                }
                // 登录
                final AsyncTaskLogin taskLog = new AsyncTaskLogin();
                taskLog.execute(new String[]{mEdit_user.getText().toString(),
                        mEdit_password.getText().toString()});
                mPro = ProgressDialog.show(mContext, null,
                        getResources().getString(R.string.title_load));
                mPro.setCancelable(true);
                mPro.setCanceledOnTouchOutside(false);
                // Pressing back dismisses the dialog and cancels the task. A cancelled AsyncTask
                // skips onPostExecute, so no result toast or navigation follows. Returning false
                // leaves the key to the dialog's default handling.
                mPro.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            dialog.dismiss();
                            taskLog.cancel(true);
                        }
                        return false;
                    }
                });
            }
        });

        TextView_forget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isNetworkConnected(mContext)) {
                    Toast.makeText(
                            mContext,
                            getResources().getString(
                                    R.string.net_promptopen), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(mContext, ActivityForgetPass.class);
                intent.putExtra("type", 2);
                intent.putExtra("name", mEdit_user.getText().toString());
                startActivity(intent);
            }
        });

    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * whether the active network is available.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /*
     * 账号登录broadcast，用于通知是否已经登录成功
     */
    protected BroadcastReceiver obneniaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obnenia.app.login")) {
                // A missing extra defaults to 0, so only an explicit loginRet of 1 counts as
                // success. Any other value is ignored without feedback.
                int loginRet = intent.getByteExtra("loginRet", (byte) 0);
                if (loginRet == 1) {
                    Toast.makeText(context, "login success!", Toast.LENGTH_LONG)
                            .show();
                    Log.e(DEBUG_TAG, "login success!");

                    if (mPro != null && mPro.isShowing()) {
                        mPro.dismiss();
                    }

                    onSaveUser();

                    // The credentials are already saved, so the host activity can finish and
                    // MainActivity takes its place.
                    getActivity().finish();

                    Intent intent2 = new Intent(mContext, MainActivity.class);
                    startActivity(intent2);
                    // 请求空气质量数据
                    mHttp.onGetAirQuality();
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        if (mPro != null && mPro.isShowing()) {
            mPro.dismiss();
        }
        if (obneniaReceiver != null) {
            mContext.unregisterReceiver(obneniaReceiver);
        }
    }

    /*
     * 后台执行登录操作
     */
    class AsyncTaskLogin extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a background thread. params holds the name and then the password, in the
            // order execute passes them in the click handler.
            return mHttp.onLoginEmail(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // the screen was left meanwhile: the fragment has no activity or resources now
            if (!isAdded())
                return;
            // On failure, error code 402 from the shared httpRequest selects the login_fail2
            // message; any other code shows login_fail.
            if (!result) {
                if (mHttp.geErrorCode() == 402) {
                    Toast.makeText(mContext,
                            getResources().getString(R.string.login_fail2),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext,
                            getResources().getString(R.string.login_fail),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext,
                        getResources().getString(R.string.login_success),
                        Toast.LENGTH_SHORT).show();
                onSaveUser();
                Intent intent = new Intent(mContext, Act_one.class);
                startActivity(intent);
                getActivity().finish();
            }
            // Reached for both results, so it closes the dialog that was opened along with this
            // task.
            mPro.dismiss();
            super.onPostExecute(result);
        }

    }
}
