/*
 * Boxed kinds for the login, register and line results. Their values 1 to 6 overlap ResultTypes,
 * and small Integers come from the same cache, so == would also match across the two sets.
 */
package astar.lib.app.core.module.data;

/**
 * The types of Result. Screens compare them with ==, so tasks hand on these objects.
 */
public class ResultType {
    public static final Integer VERIFIED = 1;
    public static final Integer LOGGED_IN = 2;
    public static final Integer RESET_PASSWORD = 3;
    public static final Integer REGISTERED = 4;
    public static final Integer LINES_LOADED = 5;
    public static final Integer VIP_CHECKED = 6;
}
