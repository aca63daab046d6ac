package igniter.trojan.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the native trojan proxy core, which can't be had here. It reads the client config
 * it is started with and keeps it as the running one until stopped; it carries no traffic.
 */
public class ProxyCore {
    private static JSONObject running;

    public static synchronized void start(String configPath) throws IOException {
        try (InputStream in = new FileInputStream(configPath)) {
            JSONObject config = JSON.parseObject(in, JSONObject.class);
            if (!"client".equals(config.getString("run_type"))) {
                throw new IOException("Not a trojan client config: " + configPath);
            }
            running = config;
        }
    }

    public static synchronized void stop() {
        running = null;
    }

    public static synchronized boolean isRunning() {
        return running != null;
    }
}
