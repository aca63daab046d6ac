/*
 * Typed RequestRunnable for UserInfoRequest; it adds no behaviour.
 */
package astar.client.app.core.account.request;

public class UserInfoRunnable extends RequestRunnable
{
  public UserInfoRunnable(UserInfoRequest request, String[] params)
  {
    super(request, params);
  }
}
