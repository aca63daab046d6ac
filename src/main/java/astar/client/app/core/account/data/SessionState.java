/*
 * Process-wide static holder; requests write these fields on the executor thread and screens read
 * them on the main thread, which is why most fields are volatile.
 */
package astar.client.app.core.account.data;

/**
 * What the screens, the requests and VIPValidService share while the app runs.
 */
public class SessionState
{
  /** "0" means no membership, else the date it is valid until. */
  public static volatile String validTime = "0";
  public static volatile String serverAddress = "";
  /**
   * Stays 0 until a line check stores the server's port.
   */
  public static volatile int serverPort;
  public static volatile String serverPassword = "";
  /** Set when a line is picked, so the main screen's next resume skips its line check. */
  public static volatile Boolean skipLineCheck = Boolean.FALSE;
  public static volatile String userMessage = "";
  /**
   * -1 stands for no user message fetched yet; sysMessageId uses the same starting value.
   */
  public static volatile Integer userMessageId = -1;
  public static volatile String sysMessage = "";
  public static volatile Integer sysMessageId = -1;
  public static volatile Integer keepLoadedData = 0;
  public static int resumedCount;
}
