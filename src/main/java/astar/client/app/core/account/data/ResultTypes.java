/*
 * Boxed Integer constants naming the kinds of result that account requests deliver to the main
 * screen's TaskCallback.
 */
package astar.client.app.core.account.data;

/**
 * The types of TaskResult. The main screen compares them with ==, so requests hand on these objects.
 */
public class ResultTypes
{
  public static final Integer ACCOUNT_REFRESHED = 1;
  public static final Integer LINE_CHECKED = 2;
  public static final Integer VIP_STATUS = 3;
  public static final Integer USER_MESSAGE = 4;
  public static final Integer SYS_MESSAGE = 5;
  public static final Integer CLOSE_MESSAGE = 6;
}
