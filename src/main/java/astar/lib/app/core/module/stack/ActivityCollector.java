/*
 * One static list of live activities shared app-wide; the reference is final while its contents
 * change.
 */
package astar.lib.app.core.module.stack;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that are alive, each added in onCreate and removed in onDestroy.
 */
public class ActivityCollector {
    public static final List<Activity> activities = new ArrayList<>();
}
