/*
 * Shows the available proxy lines and lets the user pick one to use. onCreate sets a custom
 * action-bar title, reads the stored "userData" JSON for an email, and runs a LineListTask on the
 * shared TaskExecutor with this activity as listener. onResult builds LineItem entries from the
 * "line" preference, with premium lines (level 2) and normal lines ordered by membership, and
 * marks the entry matching the stored "currentLine". It then binds them to the ListView. Tapping
 * an available entry stores it as "currentLine", sets SessionState.skipLineCheck and returns it to
 * the caller with RESULT_OK.
 */
package io.github.alrerel.igniter.astar.line;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import astar.client.app.core.account.data.SessionState;
import astar.lib.app.core.module.data.PreferenceStore;
import astar.lib.app.core.module.data.Result;
import astar.lib.app.core.module.line.list.LineItem;
import astar.lib.app.core.module.line.list.LineListAdapter;
import astar.lib.app.core.module.stack.ActivityCollector;
import astar.lib.app.core.module.task.LineListRunnable;
import astar.lib.app.core.module.task.LineListTask;
import astar.lib.app.core.module.task.ResultListener;
import astar.lib.app.core.ui.base.BaseActivity;
import astar.client.app.core.task.pool.TaskExecutor;
import astar.client.app.core.utils.ProxyUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.util.TypeUtils;

import igniter.trojan.helper.common.TrojanHelper;

import io.github.alrerel.igniter.R;

import java.util.LinkedList;

import org.json.JSONObject;

public class LineListActivity extends BaseActivity implements ResultListener {

    public static final int REQUEST_CODE = 0;

    /**
     * Raw "userData" preference string read in onCreate and parsed again in onResult to decide
     * membership; it is the empty string when nothing is stored.
     */
    public String userJson = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removal in onDestroy so the shared ActivityCollector list only holds
        // live instances.
        ActivityCollector.activities.add(this);

        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            // Showing only the custom view replaces the default title with line_title_layout,
            // whose display_title text is then set to the line_list string.
            actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.line_title_layout);
            View view = actionBar.getCustomView();
            TextView textView = view.findViewById(R.id.display_title);
            textView.setText(this.getString(R.string.line_list));

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        this.setContentView(R.layout.activity_astar_line);

        userJson = PreferenceStore.getInstance().preferences.getString("userData", "");
        // When no user data is stored the parse gives null, so email is passed to the task as null
        // instead of throwing here.
        com.alibaba.fastjson.JSONObject data = JSON.parseObject(userJson);
        String email = data == null ? null : data.getString("email");

        // load the line list in the background; the result arrives in onResult
        LineListTask task = new LineListTask(this);
        task.listener = this;
        // The task receives a single parameter, the email.
        String[] params = {email};
        TaskExecutor threadPool = TaskExecutor.Holder.INSTANCE;
        LineListRunnable runnable = new LineListRunnable(task, params);
        threadPool.executor.execute(runnable);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        ActivityCollector.activities.remove(this);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Balanced by the increment in onResume, so the shared counter returns to its earlier
        // value while this screen is not in front.
        SessionState.resumedCount--;
    }

    @Override
    public void onResume() {
        super.onResume();

        SessionState.resumedCount++;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow enabled in onCreate closes the screen without setting a result, so the
        // caller sees no selection.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(Result result) {

        // A nonzero code means the task failed; the message is shown and the list is never
        // populated or wired up.
        if (result.code != 0) {
            Toast.makeText(this, result.msg, Toast.LENGTH_SHORT).show();
            return;
        }

        final com.alibaba.fastjson.JSONObject userData;
        // 1: no valid membership, 2: membership still valid
        Integer memberState = 1;
        // Any value other than the string "0" counts as membership, including a missing key. For
        // example, "nCurrValidTime":"0" keeps 1, "30" gives 2, and no stored user data keeps 1.
        userData = JSON.parseObject(userJson);
        if (userData != null) {
            if (!"0".equals(userData.getString("nCurrValidTime"))) {
                memberState = 2;
            }
        }
        int currentLineId = 0;
        String currentLineJson = PreferenceStore.getInstance().preferences.getString("currentLine", "");
        // The stored current line uses the key "id" (written by the click handler below), while
        // the list entries use "i". If nothing is stored, currentLineId stays 0 and normally no
        // entry is marked selected.
        if (ProxyUtils.isNotEmpty(currentLineJson)) {
            com.alibaba.fastjson.JSONObject line = JSON.parseObject(currentLineJson);
            currentLineId = line.getIntValue("id");
        }


        String lineJson = PreferenceStore.getInstance().preferences.getString("line", "");
        Log.i("LineListActivity", lineJson);
        JSONArray lineArray = JSON.parseArray(lineJson);
        LinkedList<LineItem> items = new LinkedList<>();

        // members see the premium lines first
        if (memberState == 1) {
            // Non-members get normal lines first, followed by premium lines that are marked
            // unavailable.
            this.addNormalLines(items, lineArray, currentLineId);
            this.addPremiumLines(items, lineArray, currentLineId, memberState);
        } else if (memberState == 2) {
            this.addPremiumLines(items, lineArray, currentLineId, memberState);
            this.addNormalLines(items, lineArray, currentLineId);
        }

        ListView view = findViewById(R.id.list_view);
        View emptyView = findViewById(R.id.list_view_empty);
        view.setEmptyView(emptyView);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes items directly, which holds because the adapter below
                // is built from this same list in the same order.
                LineItem item = items.get(i);
                // Only premium lines shown to a non-member have available 0; the screen stays open
                // so another line can be chosen.
                if (item.available == 0) {
                    Toast.makeText(LineListActivity.this, R.string.no_member, Toast.LENGTH_LONG).show();
                    return;
                }

                PreferenceStore store = PreferenceStore.getInstance();
                String lineValue;
                try {
                    // org.json's put throws a checked JSONException, hence the try. On failure an
                    // empty string is stored, which onResult later treats as no current line. The
                    // key "l" carries the level that VIPValidService reads back.
                    JSONObject object = new JSONObject();
                    object.put("id", item.id);
                    object.put("name", item.name);
                    object.put("img", item.img);
                    object.put("l", item.level);
                    lineValue = object.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    lineValue = "";
                }
                // commit() writes synchronously, so the new current line is stored before the
                // result is delivered and the activity finishes.
                store.preferences.edit().putString("currentLine", lineValue).commit();
                SessionState.skipLineCheck = Boolean.TRUE;

                Intent intent = new Intent();
                intent.putExtra("currentLine", item);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // The adapter shares the items list that the click handler indexes.
        view.setAdapter(new LineListAdapter(items, LineListActivity.this));
    }

    /**
     * Appends the level-2 entries of lineArray in array order. The level comes from castToInt, so
     * "l" may be a number or a numeric string. The id is read as an int for the selection check
     * and as a Long for the item. When memberState is 1 each entry is marked unavailable:
     * {"i":"7","l":2} with memberState 1 and currentId 7 gives selected 1, available 0.
     */
    public final void addPremiumLines(LinkedList<LineItem> items, JSONArray lineArray, int currentId, Integer memberState) {
        for (int i = 0; i < lineArray.size(); i++) {
            com.alibaba.fastjson.JSONObject item = lineArray.getJSONObject(i);
            if (TypeUtils.castToInt(item.get("l")) == 2) {
                int id = item.getIntValue("i");
                LineItem lineItem = new LineItem();
                lineItem.id = Long.valueOf(item.getString("i"));
                lineItem.img = item.getString("p");
                lineItem.image = TrojanHelper.loadAssetDrawable(this, item.getString("p"));
                lineItem.name = item.getString("n");
                lineItem.label = "Premium";
                lineItem.level = TypeUtils.castToInt(item.get("l"));
                if (id == currentId) {
                    lineItem.selected = 1;
                } else {
                    lineItem.selected = 0;
                }
                if (memberState == 1) {
                    lineItem.available = 0;
                } else {
                    lineItem.available = 1;
                }

                items.add(lineItem);
            }

        }
    }

    /**
     * Complement of addPremiumLines: appends every entry whose level is not 2, with an empty label
     * and always available, so calling both covers the whole array exactly once.
     */
    public final void addNormalLines(LinkedList<LineItem> items, JSONArray lineArray, int currentId) {
        for (int i = 0; i < lineArray.size(); i++) {
            com.alibaba.fastjson.JSONObject item = lineArray.getJSONObject(i);
            if (TypeUtils.castToInt(item.get("l")) != 2) {
                int id = item.getIntValue("i");
                LineItem lineItem = new LineItem();
                lineItem.id = Long.valueOf(item.getString("i"));
                lineItem.img = item.getString("p");
                lineItem.image = TrojanHelper.loadAssetDrawable(this, item.getString("p"));
                lineItem.name = item.getString("n");
                lineItem.label = "";
                lineItem.level = TypeUtils.castToInt(item.get("l"));
                if (id == currentId) {
                    lineItem.selected = 1;
                } else {
                    lineItem.selected = 0;
                }
                lineItem.available = 1;

                items.add(lineItem);
            }

        }
    }
}
