/*
 * Reads the "data" object of the "/user" answer, stores it whole as the "userData" preference,
 * copies nCurrValidTime into SessionState and then reports ACCOUNT_REFRESHED.
 */
package astar.client.app.core.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import astar.client.app.core.account.data.ResultTypes;
import astar.client.app.core.account.data.SessionState;
import astar.lib.app.core.module.data.PreferenceStore;
import astar.lib.app.core.util.AccountApi;

/**
 * Refreshes the stored account of params[0] ("userData").
 */
public class ConnectRequest extends AccountRequest
{
  public ConnectRequest(Context context)
  {
    super(context, ResultTypes.ACCOUNT_REFRESHED);
  }

  @Override
  public void request(String[] params) throws Exception
  {
    JSONObject user = AccountApi.post("/user", "email", params[0]).getJSONObject("data");
    // commit finishes before deliver, so the callback reads the fresh userData.
    PreferenceStore.getInstance().preferences.edit().putString("userData", user.toJSONString()).commit();
    SessionState.validTime = user.getString("nCurrValidTime");
    deliver(0, type, "");
  }
}
