/*
 * Switches the given context's resources to a locale by updating their configuration in place, so
 * resources loaded afterwards use that locale.
 */
package astar.client.app.core.account.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper
{
  public static void applyLocale(Context context, Locale locale)
  {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    configuration.setLocale(locale);
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
  }
}
