/*
 * Runs before any activity or service. It fills the static preferences, files folder and server
 * address that tasks, the TrojanHelper paths and AccountApi read; anything reading them earlier
 * would find null.
 */
package io.github.alrerel.igniter;

import android.app.Application;

import astar.lib.app.core.module.data.PreferenceStore;
import astar.lib.app.core.util.AccountApi;

import igniter.trojan.helper.common.TrojanHelper;

/**
 * Sets up the preferences, the proxy's files folder and the account server's address.
 */
public class IgniterApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceStore.getInstance().preferences = getSharedPreferences("astar", MODE_PRIVATE);
        TrojanHelper.dataDir = getFilesDir().getPath();
        AccountApi.baseUrl = getString(R.string.server_url);
    }
}
