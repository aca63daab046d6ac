/*
 * Describes one account-server call: a result type, a path and the form field names. request turns
 * the server's answer into the message a listener gets, and subclasses override it to store the
 * answer instead.
 */
package astar.lib.app.core.module.task;

import com.alibaba.fastjson.JSONObject;

import astar.lib.app.core.util.AccountApi;

/**
 * A task against the account server: posts its params under its names to its path. Its runnable
 * runs it on the executor and hands the result to the listener on the main thread.
 */
public class AccountTask {
    public ResultListener listener;
    public final Integer type;
    public final String path;
    public final String[] names;

    public AccountTask(Integer type, String path, String... names) {
        this.type = type;
        this.path = path;
        this.names = names;
    }

    /**
     * Returns the message to show.
     */
    public String request(String[] params) throws Exception {
        // fastjson's getString gives null when the answer carries no msg.
        return post(params).getString("msg");
    }

    public final JSONObject post(String[] params) throws Exception {
        String[] form = new String[2 * names.length];
        for (int i = 0; i < names.length; i++) {
            form[2 * i] = names[i];
            form[2 * i + 1] = params[i];
        }
        return AccountApi.post(path, form);
    }
}
