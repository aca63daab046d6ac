/*
 * Fetches the lines from "/lines" with an empty form, since it names no fields, and saves the
 * answer's data array as JSON text.
 */
package astar.lib.app.core.module.task;

import android.content.Context;

import astar.lib.app.core.module.data.PreferenceStore;
import astar.lib.app.core.module.data.ResultType;

/**
 * Loads the offered lines into the "line" preference.
 */
public class LineListTask extends AccountTask {
    public LineListTask(Context context) {
        super(ResultType.LINES_LOADED, "/lines");
    }

    @Override
    public String request(String[] params) throws Exception {
        String lines = post(params).getJSONArray("data").toJSONString();
        // commit writes synchronously on the worker thread, so the lines are stored before the
        // empty message reaches the listener.
        PreferenceStore.getInstance().preferences.edit().putString("line", lines).commit();
        return "";
    }
}
