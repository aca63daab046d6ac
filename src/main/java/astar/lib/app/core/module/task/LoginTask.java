/*
 * Posts params[0] as email and params[1] as password, and keeps the answer's data object as JSON
 * text for later screens.
 */
package astar.lib.app.core.module.task;

import android.content.Context;

import astar.lib.app.core.module.data.PreferenceStore;
import astar.lib.app.core.module.data.ResultType;

/**
 * Logs in with email and password and stores the account as "userData".
 */
public class LoginTask extends AccountTask {
    public LoginTask(Context context) {
        super(ResultType.LOGGED_IN, "/login", "email", "password");
    }

    @Override
    public String request(String[] params) throws Exception {
        String user = post(params).getJSONObject("data").toJSONString();
        // Committed before returning, so the listener, which runs later on the main thread,
        // already finds userData.
        PreferenceStore.getInstance().preferences.edit().putString("userData", user).commit();
        return "";
    }
}
