/*
 * Base of the account requests: a subclass does its network work in request and reports each
 * outcome through deliver.
 */
package astar.client.app.core.account.request;

import android.content.Context;
import android.os.Handler;

import astar.client.app.core.account.data.TaskResult;

/**
 * A request to the account server. Its runnable runs it on the executor; the results reach the
 * callback on the main thread, and a failure is reported under the request's type.
 */
public abstract class AccountRequest
{
  /**
   * Must be set before the request runs, because deliver posts to it without a check.
   */
  public TaskCallback callback;
  public final Context context;
  public final Integer type;

  public AccountRequest(Context context, Integer type)
  {
    this.context = context;
    this.type = type;
  }

  public abstract void request(String[] params) throws Exception;

  /**
   * A new Handler on the context's main looper posts the result, so deliver may be called from the
   * executor thread while the callback always runs on the main thread, in post order. type is a
   * parameter so that one request can deliver several kinds, as UserInfoRequest does.
   */
  public void deliver(int code, Integer type, String message)
  {
    TaskResult result = new TaskResult(code, type, message);
    new Handler(context.getMainLooper()).post(() -> callback.onMessageResult(result));
  }
}
