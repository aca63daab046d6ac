/*
 * Posts to "/notice" with no parameters and ignores params; it stores the notice's text and id in
 * SessionState and reports SYS_MESSAGE.
 */
package astar.client.app.core.account.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import astar.client.app.core.account.data.ResultTypes;
import astar.client.app.core.account.data.SessionState;
import astar.lib.app.core.util.AccountApi;

/**
 * Fetches the current system notice.
 */
public class NoticeRequest extends AccountRequest
{
  public NoticeRequest(Context context)
  {
    super(context, ResultTypes.SYS_MESSAGE);
  }

  @Override
  public void request(String[] params) throws Exception
  {
    JSONObject notice = AccountApi.post("/notice").getJSONObject("data");
    SessionState.sysMessage = notice.getString("text");
    // getInteger keeps a missing id as null and does not turn it into 0.
    SessionState.sysMessageId = notice.getInteger("id");
    deliver(0, type, "");
  }
}
