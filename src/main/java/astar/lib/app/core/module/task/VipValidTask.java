/*
 * Posts params[0] as email to "/user" and writes the answer's data.nCurrValidTime into shared
 * static state, so readers see it only after the task has run.
 */
package astar.lib.app.core.module.task;

import astar.client.app.core.account.data.SessionState;
import astar.lib.app.core.module.data.ResultType;

/**
 * Refreshes the membership of the account params[0] (SessionState.validTime).
 */
public class VipValidTask extends AccountTask {
    public VipValidTask() {
        super(ResultType.VIP_CHECKED, "/user", "email");
    }

    @Override
    public String request(String[] params) throws Exception {
        SessionState.validTime = post(params).getJSONObject("data").getString("nCurrValidTime");
        return "";
    }
}
