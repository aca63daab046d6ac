/*
 * Reads the chosen line's id from the "currentLine" preference JSON and posts it with the email to
 * "/connect". The returned address, port and password go into SessionState.
 */
package astar.client.app.core.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import astar.client.app.core.account.data.ResultTypes;
import astar.client.app.core.account.data.SessionState;
import astar.lib.app.core.module.data.PreferenceStore;
import astar.lib.app.core.util.AccountApi;

/**
 * Asks the server for the chosen line's connection for the account of params[0]. A premium line
 * without membership is refused with the server's message.
 */
public class LineCheckRequest extends AccountRequest
{
  public LineCheckRequest(Context context)
  {
    super(context, ResultTypes.LINE_CHECKED);
  }

  @Override
  public void request(String[] params) throws Exception
  {
    String line = PreferenceStore.getInstance().preferences.getString("currentLine", "");
    // Any exception from here on, such as one caused by a missing stored line, becomes a failed
    // LINE_CHECKED result through RequestRunnable.
    String lineId = JSON.parseObject(line).getString("id");
    JSONObject server = AccountApi.post("/connect", "email", params[0], "line", lineId).getJSONObject("data");
    SessionState.serverAddress = server.getString("address");
    // fastjson's getIntValue gives 0 when "port" is absent.
    SessionState.serverPort = server.getIntValue("port");
    SessionState.serverPassword = server.getString("password");
    // Delivered only after all three fields are set, so the callback sees a complete server.
    deliver(0, type, "");
  }
}
