/*
 * Runs an AccountRequest on the executor thread and turns any exception into a failed result with
 * code 1.
 */
package astar.client.app.core.account.request;

public class RequestRunnable implements Runnable
{
  public final AccountRequest request;
  public final String[] params;

  public RequestRunnable(AccountRequest request, String[] params)
  {
    this.request = request;
    this.params = params;
  }

  @Override
  public void run()
  {
    try
    {
      request.request(params);
    }
    catch (Exception e)
    {
      // String.valueOf turns a null exception message into "null" so that no null is passed on.
      request.deliver(1, request.type, String.valueOf(e.getMessage()));
    }
  }
}
