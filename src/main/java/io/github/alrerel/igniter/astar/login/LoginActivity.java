/*
 * Login screen that delegates each user interaction to a listener class constructed with this
 * activity, and receives every background outcome through onResult. onCreate binds the views,
 * attaches the listeners, and registers a launcher whose result goes to
 * FindPasswordResultCallback. In onResult, a successful VERIFIED result chains into a LoginTask
 * with the held credentials, LOGGED_IN opens AstarMainActivity, RESET_PASSWORD confirms that the
 * mail was sent, and any nonzero code shows the message. The loading dialog is created lazily by
 * showProgressDialog and closed by dismissProgressDialog on each terminal outcome.
 */
package io.github.alrerel.igniter.astar.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import astar.lib.app.core.module.data.Result;
import astar.lib.app.core.module.data.ResultType;
import astar.lib.app.core.module.login.DisplayPasswordListener;
import astar.lib.app.core.module.login.FindPasswordClickListener;
import astar.lib.app.core.module.login.FindPasswordResultCallback;
import astar.lib.app.core.module.login.LoginClickListener;
import astar.lib.app.core.module.login.OpenRegisterListener;
import astar.lib.app.core.module.stack.ActivityCollector;
import astar.lib.app.core.module.task.LoginRunnable;
import astar.lib.app.core.module.task.LoginTask;
import astar.lib.app.core.module.task.ResultListener;
import astar.lib.app.core.ui.base.BaseActivity;
import astar.lib.app.core.ui.dialog.LoadingDialog;
import astar.client.app.core.task.pool.TaskExecutor;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import io.github.alrerel.igniter.AstarMainActivity;
import io.github.alrerel.igniter.R;

public class LoginActivity extends BaseActivity implements ResultListener {
    public EditText userNameEdit;
    public EditText passwordEdit;
    public CheckBox displayPasswordCheck;
    public Button loginButton;
    public TextView registerText;
    public TextView findPasswordText;
    /**
     * Read in onResult when a VERIFIED result arrives to build the login task parameters, so these
     * fields must hold the entered credentials by then.
     */
    public String userName;
    public String password;



    /**
     * Created once by showProgressDialog and reused; dismissProgressDialog tolerates it still
     * being null.
     */
    public Dialog progressDialog;
    public ActivityResultLauncher<Intent> loginLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityCollector.activities.add(this);


        setContentView(R.layout.activity_astar_login);
        userNameEdit = findViewById(R.id.et_user_name);
        passwordEdit = findViewById(R.id.et_psw);
        displayPasswordCheck = findViewById(R.id.cbDisplayPassword);
        loginButton = findViewById(R.id.btn_login);
        registerText = findViewById(R.id.tv_register);
        findPasswordText = findViewById(R.id.tv_find_psw);

        displayPasswordCheck.setOnCheckedChangeListener(new DisplayPasswordListener(this));
        loginButton.setOnClickListener(new LoginClickListener(this));
        // registerForActivityResult has to be called before the activity is started, which is why
        // the launcher is created in onCreate.
        loginLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FindPasswordResultCallback(this));

        registerText.setOnClickListener(new OpenRegisterListener(this));
        findPasswordText.setOnClickListener(new FindPasswordClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ActivityCollector.activities.remove(this);
    }

    @Override
    public void onBackPressed() {
        // 登录页屏蔽返回键
    }

    @Override
    public void onResult(final Result result) {

        // A VERIFIED success does not dismiss the dialog, so the loading indicator stays up across
        // the chained login request until a later result ends it.
        if (result.code == 0) {
            if (result.type == ResultType.VERIFIED) {
                // 验证通过后继续登录
                LoginTask task = new LoginTask(this);
                task.listener = this;
                // The credentials are passed as a two-element array in the order name, password.
                String[] params = {userName, password};
                TaskExecutor threadPool = TaskExecutor.Holder.INSTANCE;
                LoginRunnable runnable = new LoginRunnable(task, params);
                threadPool.executor.execute(runnable);
            } else if (result.type == ResultType.LOGGED_IN) {
                dismissProgressDialog();
                Intent i = new Intent(LoginActivity.this, AstarMainActivity.class);
                startActivity(i);
            } else if (result.type == ResultType.RESET_PASSWORD) {
                dismissProgressDialog();
                Toast.makeText(this, R.string.rp_send_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            dismissProgressDialog();
            Toast.makeText(this, result.msg, Toast.LENGTH_SHORT).show();
        }

    }

    public final void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Static so that code outside this class can show the dialog for a given instance. The dialog
     * is non-cancelable, so the user cannot dismiss it while a request is running; later calls
     * just show the existing one.
     */
    public static void showProgressDialog(LoginActivity loginActivity) {
        if (loginActivity.progressDialog == null) {
            loginActivity.progressDialog = new LoadingDialog(loginActivity.context);
            loginActivity.progressDialog.setCancelable(false);
            loginActivity.progressDialog.setCanceledOnTouchOutside(false);
        }
        loginActivity.progressDialog.show();
    }
}
