/*
 * Logs a user in, or registers and then logs in, from one form whose two buttons share the same
 * click handler. Input is checked on the UI thread; LoginTask then runs register and login in the
 * background and, on success, saves the user and the auto-login choice and clears the logout flag.
 * The result goes back to the caller through setResult before finish.
 */
package com.nd.up91.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nd.up91.c1774.R;
import com.nd.up91.common.BaseActivity;
import com.up91.android.domain.User;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.ToastHelper;

/**
 * Log in, or register and then log in. A success returns RESULT_OK to the caller, which verifies
 * the course and opens the screen the guest asked for.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtUserName;
    private EditText mEtPassword;
    private EditText mEtNickName;
    private CheckBox mCbAutoLogin;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.login);
    }

    @Override
    protected void initViews() {
        mEtUserName = (EditText) findViewById(R.id.et_login_username);
        mEtPassword = (EditText) findViewById(R.id.et_login_password);
        mEtNickName = (EditText) findViewById(R.id.et_login_nickname);
        mCbAutoLogin = (CheckBox) findViewById(R.id.cb_login_auto);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    protected void setFieldValues() {
        // Pre-fills only the user name from the last login; the password field is always left
        // empty.
        String last = User.UserInfo.getLastLoginUserId(this);
        if (last != null) {
            mEtUserName.setText(last);
        }
        mCbAutoLogin.setChecked(User.UserInfo.isAutoLogin(this));
    }

    @Override
    public void onClick(View v) {
        // The user name is trimmed but the password is not, so spaces in a password are kept as
        // typed.
        String userName = mEtUserName.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            ToastHelper.toast(this, getString(R.string.login_empty));
            return;
        }
        String nickName = mEtNickName.getText().toString().trim();
        // The button that was clicked decides the mode; a nickname is required only when
        // registering.
        boolean register = v.getId() == R.id.btn_register;
        if (register && TextUtils.isEmpty(nickName)) {
            ToastHelper.toast(this, getString(R.string.login_nickname_empty));
            return;
        }
        // A null nickname is what tells LoginTask to skip registration, so a login-only click
        // never registers even if a nickname was typed.
        new LoginTask(userName, password, register ? nickName : null).execute();
    }

    private class LoginTask extends SimpleAsyncTask<Void, Void, User> {
        private final String mUserName;
        private final String mPassword;
        private final String mNickName;

        LoginTask(String userName, String password, String nickName) {
            super(LoginActivity.this, true);
            mUserName = userName;
            mPassword = password;
            mNickName = nickName;
        }

        @Override
        protected User onLoad(Void... params) throws Exception {
            // Registration runs first; if it throws, the exception leaves onLoad and login is not
            // attempted.
            if (mNickName != null) {
                User.register(mUserName, mPassword, mNickName);
            }
            return User.login(mUserName, mPassword);
        }

        @Override
        protected void onUI(User user) {
            // Clearing the logout flag here, together with the saved auto-login choice, lets
            // SplashActivity log this user in automatically on the next start.
            user.save(LoginActivity.this);
            User.UserInfo.setAutoLogin(LoginActivity.this, mCbAutoLogin.isChecked());
            User.UserInfo.changeLogout(LoginActivity.this, false);
            // The result must be set before finish so the calling screen receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }
}
