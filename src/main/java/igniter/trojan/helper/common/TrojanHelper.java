/*
 * Holds the trojan config the app treats as running, and builds the paths of the config, CA
 * certificate and clash rule files under the app's files folder. readConfig parses a written
 * client config back into a TrojanConfig. applyConfigFile swaps that config in only when parsing
 * succeeded, so an unreadable file leaves the previous config in place. The class also loads asset
 * images, reads the proxy mode preference and writes single values to a content provider.
 */
package igniter.trojan.helper.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import astar.lib.app.core.module.data.PreferenceStore;

import io.github.alrerel.igniter.TrojanConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The running trojan config, the paths of the files the proxy core reads, and small helpers.
 */
public class TrojanHelper {
    /**
     * Starts empty with port 0, so isValidRunningConfig is false until a config file is applied.
     */
    public static TrojanConfig trojanConfig = new TrojanConfig();
    /**
     * The app's files folder, set when the app starts.
     */
    public static String dataDir;

    /**
     * new File joins with the platform separator, e.g. ("/data/files", "config.json") gives
     * "/data/files/config.json"; a null dir yields the bare name.
     */
    public static String joinPath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    public static String getConfigPath() {
        return joinPath(dataDir, "config.json");
    }

    public static String getCaCertPath() {
        return joinPath(dataDir, "cacert.pem");
    }

    public static String getClashConfigPath() {
        return joinPath(dataDir, "clash_config.yaml");
    }

    /**
     * Reads a trojan client config written by generateTrojanConfigJSON; null when none can be read.
     */
    public static TrojanConfig readConfig(String path) {
        try (InputStream in = new FileInputStream(path)) {
            // Any failure lands in the catch and returns null: a missing file, bad JSON, no ssl
            // object or an empty password array.
            JSONObject json = JSON.parseObject(in, JSONObject.class);
            JSONObject ssl = json.getJSONObject("ssl");
            TrojanConfig config = new TrojanConfig();
            config.setRemoteServerRemark(json.getString("remarks"));
            config.setRemoteAddr(json.getString("remote_addr"));
            // getIntValue yields 0 when remote_port is absent, which isValidRunningConfig then
            // rejects.
            config.setRemotePort(json.getIntValue("remote_port"));
            // Only the first password of the array is kept.
            config.setPassword(json.getJSONArray("password").getString(0));
            config.setEnableIpv6(json.getBooleanValue("enable_ipv6"));
            config.setSNI(ssl.getString("sni"));
            config.setVerifyCert(ssl.getBooleanValue("verify"));
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Makes the config file, as the proxy core will read it, the running config.
     */
    public static void applyConfigFile(String path) {
        TrojanConfig config = readConfig(path);
        if (config != null) {
            trojanConfig = config;
        }
    }

    /**
     * An image from the app's assets; null when there is none.
     */
    public static Drawable loadAssetDrawable(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return Drawable.createFromStream(in, name);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 0 routes everything through the proxy; any other mode uses the clash rules.
     */
    public static int getProxyMode() {
        // Reads 0 when the preference was never written.
        return PreferenceStore.getInstance().preferences.getInt("proxyMode", 0);
    }

    public static void putBoolean(ContentResolver resolver, Uri uri, String key, Boolean value) {
        ContentValues values = new ContentValues();
        // Only this one key goes into the inserted row; what happens to it is up to the provider
        // behind uri.
        values.put(key, value);
        resolver.insert(uri, values);
    }
}
