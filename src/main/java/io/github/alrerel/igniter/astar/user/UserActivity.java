/*
 * Builds its display from the account JSON that login stored, so it expects a logged-in account
 * when opened.
 */
package io.github.alrerel.igniter.astar.user;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import astar.lib.app.core.module.data.PreferenceStore;
import astar.lib.app.core.ui.base.BaseActivity;

import io.github.alrerel.igniter.R;

/**
 * Shows the account's email and membership. Logout clears "userData" and returns RESULT_OK.
 */
public class UserActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // userData must hold the object LoginTask saved; only its email and nCurrValidTime fields
        // are read.
        JSONObject user = JSON.parseObject(PreferenceStore.getInstance().preferences.getString("userData", ""));
        // A value of "0" shows the normal-account text; any other value is shown after the member
        // label, e.g. "2099-12-31".
        String validTime = user.getString("nCurrValidTime");
        ((TextView) findViewById(R.id.user_email)).setText(user.getString("email"));
        ((TextView) findViewById(R.id.user_vip)).setText("0".equals(validTime)
                ? getString(R.string.user_norm_msg) : getString(R.string.user_vip_msg) + ": " + validTime);
        findViewById(R.id.user_logout).setOnClickListener(view -> {
            // commit writes synchronously, so userData is gone before the caller handles the
            // result.
            PreferenceStore.getInstance().preferences.edit().remove("userData").commit();
            setResult(RESULT_OK);
            finish();
        });
    }
}
