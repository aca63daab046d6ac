/*
 * Null-or-empty string checks and the two intents that drive ProxyService.
 */
package astar.client.app.core.utils;

import android.content.Context;
import android.content.Intent;

import astar.client.app.core.service.ProxyService;

public class ProxyUtils
{
  public static boolean isEmpty(String text)
  {
    return text == null || text.isEmpty();
  }

  public static boolean isNotEmpty(String text)
  {
    return !isEmpty(text);
  }

  public static void startProxyService(Context context)
  {
    // An Intent without an action takes ProxyService's start path.
    context.startService(new Intent(context, ProxyService.class));
  }

  public static void stopProxyService(Context context)
  {
    // Stopping also goes through startService with ACTION_STOP set, so the service's
    // onStartCommand handles both directions.
    context.startService(new Intent(ProxyService.ACTION_STOP, null, context, ProxyService.class));
  }
}
