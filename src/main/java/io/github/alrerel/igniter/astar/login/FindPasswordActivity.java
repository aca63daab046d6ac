/*
 * Collects one email and hands it back to the caller through the result intent, and the caller
 * then sends the reset request. Leaving with back returns the default RESULT_CANCELED and no
 * extra.
 */
package io.github.alrerel.igniter.astar.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import astar.lib.app.core.ui.base.BaseActivity;

import io.github.alrerel.igniter.R;

/**
 * Asks for the email whose password is to be reset and returns it as the "email" extra.
 */
public class FindPasswordActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        EditText emailEdit = findViewById(R.id.fp_email);
        findViewById(R.id.fp_submit).setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent().putExtra("email", emailEdit.getText().toString().trim()));
            finish();
        });
    }
}
