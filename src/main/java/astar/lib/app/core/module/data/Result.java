/*
 * Holder passed from account tasks to the login and register screens; type is one of the
 * ResultType objects.
 */
package astar.lib.app.core.module.data;

/**
 * A task's result: code 0 is success, any other code fails with msg.
 */
public class Result {
    public int code;
    public String msg;
    public Integer type;

    public Result(int code, String msg, Integer type) {
        this.code = code;
        this.msg = msg;
        this.type = type;
    }
}
