/*
 * Typed RequestRunnable for NoticeRequest; it adds no behaviour.
 */
package astar.client.app.core.account.request;

public class NoticeRunnable extends RequestRunnable
{
  public NoticeRunnable(NoticeRequest request, String[] params)
  {
    super(request, params);
  }
}
