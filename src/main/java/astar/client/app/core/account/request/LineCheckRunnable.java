/*
 * Typed RequestRunnable for LineCheckRequest; it adds no behaviour.
 */
package astar.client.app.core.account.request;

public class LineCheckRunnable extends RequestRunnable
{
  public LineCheckRunnable(LineCheckRequest request, String[] params)
  {
    super(request, params);
  }
}
