/*
 * A mutable holder for one trojan client connection, with defaults for an unset config.
 * isValidRunningConfig decides whether it can be used. generateTrojanConfigJSON writes the JSON
 * that TrojanHelper.readConfig parses back, so both must keep the same keys.
 */
package io.github.alrerel.igniter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import igniter.trojan.helper.common.TrojanHelper;

/**
 * A trojan client config: the server it connects to and how.
 */
public class TrojanConfig {
    private String remoteServerRemark = "";
    private String remoteAddr = "";
    private String sni = "";
    /**
     * Defaults to 0, which isValidRunningConfig rejects.
     */
    private int remotePort;
    private String password = "";
    private boolean enableIpv6;
    /**
     * Certificates are verified unless a config turns verification off.
     */
    private boolean verifyCert = true;

    /**
     * A config can run once it names a server, a port and a password.
     */
    public boolean isValidRunningConfig() {
        // The port must lie between 1 and 65535: 443 passes, while 0 or 65536 fail. SNI and remark
        // may stay empty.
        return remoteAddr != null && !remoteAddr.isEmpty() && remotePort > 0 && remotePort < 65536
                && password != null && !password.isEmpty();
    }

    /**
     * The client config the proxy core reads, listening for SOCKS on 127.0.0.1:1081.
     */
    public String generateTrojanConfigJSON() {
        // The true flag keeps keys in insertion order, so the written JSON lists them in the order
        // they are put.
        JSONObject ssl = new JSONObject(true);
        ssl.put("verify", verifyCert);
        ssl.put("sni", sni);
        // The certificate path is taken from dataDir at the moment the JSON is built.
        ssl.put("cert", TrojanHelper.getCaCertPath());
        JSONObject config = new JSONObject(true);
        config.put("run_type", "client");
        config.put("local_addr", "127.0.0.1");
        config.put("local_port", 1081);
        config.put("remote_addr", remoteAddr);
        config.put("remote_port", remotePort);
        // Wrapped in a one-element array; readConfig reads element 0.
        config.put("password", new JSONArray().fluentAdd(password));
        config.put("remarks", remoteServerRemark);
        config.put("enable_ipv6", enableIpv6);
        config.put("ssl", ssl);
        return config.toJSONString();
    }

    public String getRemoteServerRemark() {
        return remoteServerRemark;
    }

    public void setRemoteServerRemark(String remoteServerRemark) {
        this.remoteServerRemark = remoteServerRemark;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public String getSNI() {
        return sni;
    }

    public void setSNI(String sni) {
        this.sni = sni;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getEnableIpv6() {
        return enableIpv6;
    }

    public void setEnableIpv6(boolean enableIpv6) {
        this.enableIpv6 = enableIpv6;
    }

    public boolean getVerifyCert() {
        return verifyCert;
    }

    public void setVerifyCert(boolean verifyCert) {
        this.verifyCert = verifyCert;
    }
}
