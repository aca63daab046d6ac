/*
 * Plain holder passed from a request to TaskCallback.onMessageResult; type is one of the
 * ResultTypes objects.
 */
package astar.client.app.core.account.data;

/**
 * A request's result: code 0 is success, any other code fails with the message.
 */
public class TaskResult
{
  public Integer code;
  public Integer type;
  /**
   * Empty on success; on failure it carries the exception's message.
   */
  public String message;

  public TaskResult(Integer code, Integer type, String message)
  {
    this.code = code;
    this.type = type;
    this.message = message;
  }
}
