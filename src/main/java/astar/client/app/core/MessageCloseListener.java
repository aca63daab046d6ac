/*
 * Handles the close button of the main screen's message banner. messageType 2 is closed locally
 * and reported at once; any other type goes through a CloseMessageRequest on the shared
 * single-thread executor, whose result comes back through the activity as the TaskCallback.
 */
package astar.client.app.core;

import android.content.SharedPreferences;
import android.view.View;

import com.alibaba.fastjson.JSON;

import astar.client.app.core.account.data.ResultTypes;
import astar.client.app.core.account.data.TaskResult;
import astar.client.app.core.account.request.CloseMessageRequest;
import astar.client.app.core.account.request.RequestRunnable;
import astar.client.app.core.task.pool.TaskExecutor;
import astar.lib.app.core.module.data.PreferenceStore;

import io.github.alrerel.igniter.AstarMainActivity;

/**
 * A closed system message is kept in "sysMessageIds" as ",id," and not shown again. A user message
 * is marked read on the server. Both end in a CLOSE_MESSAGE result.
 */
public class MessageCloseListener implements View.OnClickListener
{
  public final AstarMainActivity activity;

  public MessageCloseListener(AstarMainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    // Disabled at once so that a second tap cannot start a second close while the first is
    // pending.
    view.setClickable(false);
    if (activity.messageType == 2)
    {
      SharedPreferences preferences = PreferenceStore.getInstance().preferences;
      // Each id is wrapped in commas on both sides. For example, stored "" and id 7 give ",7,",
      // and a later id 9 then gives ",7,,9,"; closing the same id twice appends it again.
      String closed = preferences.getString("sysMessageIds", "") + "," + activity.sysMessageId + ",";
      // commit writes synchronously, so the id is stored before the result is handed on.
      preferences.edit().putString("sysMessageIds", closed).commit();
      // Called directly on the main thread with the same CLOSE_MESSAGE object a server close
      // delivers, so the screen treats both kinds of close alike.
      activity.onMessageResult(new TaskResult(0, ResultTypes.CLOSE_MESSAGE, ""));
      return;
    }
    CloseMessageRequest request = new CloseMessageRequest(activity);
    request.callback = activity;
    // The email comes from the stored userData JSON; the order must match CloseMessageRequest,
    // email first and the message id second.
    String[] params = {JSON.parseObject(activity.userData).getString("email"), String.valueOf(activity.userMessageId)};
    TaskExecutor.Holder.INSTANCE.executor.execute(new RequestRunnable(request, params));
  }
}
