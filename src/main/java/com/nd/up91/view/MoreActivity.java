/*
 * Handles the More screen's four buttons through one click handler: an update check, sending
 * feedback, opening the community page, and logging out. Feedback is validated on the UI thread
 * and submitted in a SimpleAsyncTask. Logging out resets the app and user state, marks the logout,
 * creates a guest user and restarts the home screen.
 */
package com.nd.up91.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nd.up91.c1774.R;
import com.nd.up91.common.BaseActivity;
import com.nd.up91.common.UPApp;
import com.nd.up91.common.update.AppUpdateHelper;
import com.nd.up91.view.home.HomeActivity;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.up91.android.connect.OnHandleHeaderParamsListenerImpl;
import com.up91.android.domain.FeedBack;
import com.up91.android.domain.User;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.ToastHelper;

/**
 * More: check for update, feedback, the community page, and log out.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtContent;
    private EditText mEtContact;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.more);
    }

    @Override
    protected void initViews() {
        ((CustomHeaderFragment) getFgMan().findFragmentById(R.id.header)).setCenterText(R.string.more_title);
        mEtContent = (EditText) findViewById(R.id.et_feedback_content);
        mEtContact = (EditText) findViewById(R.id.et_feedback_contact);
        int[] buttons = {R.id.btn_more_update, R.id.btn_feedback_submit, R.id.btn_more_community,
                R.id.btn_more_logout};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // A guest has nothing to log out of, so the button is hidden for guests.
        findViewById(R.id.btn_more_logout).setVisibility(User.isGuest() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more_update:
                AppUpdateHelper.getInstance(this).update(false);
                break;
            case R.id.btn_feedback_submit:
                submitFeedback();
                break;
            case R.id.btn_more_community:
                Intent web = new Intent(this, RecommendActivity.class);
                // The community address is passed in the url extra, which RecommendActivity loads
                // in place of its default page.
                web.putExtra("url", OnHandleHeaderParamsListenerImpl.initCommunicateUrl());
                startActivity(web);
                break;
            case R.id.btn_more_logout:
                logout();
                break;
        }
    }

    private void submitFeedback() {
        final String content = mEtContent.getText().toString().trim();
        final String contact = mEtContact.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastHelper.toast(this, getString(R.string.feedback_empty));
            return;
        }
        new SimpleAsyncTask<Void, Void, Boolean>(this, true) {
            @Override
            protected Boolean onLoad(Void... params) throws Exception {
                // A blank contact is sent as null rather than as an empty string.
                return FeedBack.submit(content, TextUtils.isEmpty(contact) ? null : contact);
            }

            @Override
            protected void onUI(Boolean result) {
                ToastHelper.toast(getContext(), getString(result ? R.string.feedback_ok : R.string.feedback_fail));
                // The text is cleared only after a successful submit, so a failed message stays in
                // the field to be sent again.
                if (result) {
                    mEtContent.setText("");
                }
            }
        }.execute();
    }

    /**
     * The logout flag set here is what stops SplashActivity from logging the saved user in
     * automatically on the next start.
     */
    private void logout() {
        UPApp.getInstance().reset();
        User.clearUserInfo(this);
        User.UserInfo.changeLogout(this, true);
        // A guest user is created before home starts, so the home screen opens in the guest state.
        User.generateGuestUser();
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP removes the screens stacked above an existing home screen, and this screen is
        // finished as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
