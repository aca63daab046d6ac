/*
 * One "/user" post yields two results, delivered in order.
 */
package astar.client.app.core.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import astar.client.app.core.account.data.ResultTypes;
import astar.client.app.core.account.data.SessionState;
import astar.lib.app.core.util.AccountApi;

/**
 * Fetches the validity (VIP_STATUS) and the unread message (USER_MESSAGE) of the account of
 * params[0].
 */
public class UserInfoRequest extends AccountRequest
{
  public UserInfoRequest(Context context)
  {
    super(context, ResultTypes.USER_MESSAGE);
  }

  @Override
  public void request(String[] params) throws Exception
  {
    JSONObject answer = AccountApi.post("/user", "email", params[0]);
    SessionState.validTime = answer.getJSONObject("data").getString("nCurrValidTime");
    // VIP_STATUS is delivered before the message fields are read, so the validity is still
    // reported if reading them fails; that failure then arrives as USER_MESSAGE, the request's own
    // type.
    deliver(0, ResultTypes.VIP_STATUS, "");
    SessionState.userMessage = answer.getString("message");
    // messageId and message are read from the top level of the answer, not from "data".
    SessionState.userMessageId = answer.getInteger("messageId");
    deliver(0, type, "");
  }
}
