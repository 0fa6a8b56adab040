package com.meituan.epassport.base.network;

/**
 * Where requests of the sign-in service go; HostInterceptor puts scheme and host (with port) on each
 * request. Production until setEnv or setLaneEnv switches it.
 */
public enum ServerConfig {
    INSTANCE;

    private volatile String scheme = "https";
    private volatile String host = Environments.hosts[4];
    private volatile int environment = 4;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getEnvironment() {
        return environment;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }
}
