/*
 * Posts to "/close" and reports CLOSE_MESSAGE without reading the server's answer; an exception
 * from the post becomes a failed result through RequestRunnable.
 */
package astar.client.app.core.account.request;

import android.content.Context;

import astar.client.app.core.account.data.ResultTypes;
import astar.lib.app.core.util.AccountApi;

/**
 * Marks the message params[1] of the account params[0] read on the server.
 */
public class CloseMessageRequest extends AccountRequest
{
  public CloseMessageRequest(Context context)
  {
    super(context, ResultTypes.CLOSE_MESSAGE);
  }

  @Override
  public void request(String[] params) throws Exception
  {
    AccountApi.post("/close", "email", params[0], "id", params[1]);
    deliver(0, type, "");
  }
}
