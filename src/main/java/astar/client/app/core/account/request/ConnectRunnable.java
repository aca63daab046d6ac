/*
 * Typed RequestRunnable for ConnectRequest; it adds no behaviour.
 */
package astar.client.app.core.account.request;

public class ConnectRunnable extends RequestRunnable
{
  public ConnectRunnable(ConnectRequest request, String[] params)
  {
    super(request, params);
  }
}
