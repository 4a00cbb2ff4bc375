/*
 * Holds the settings that MavapiAPC.initialize(MavapiAPCConfig) reads. That method returns false
 * when the key is empty or the context is null, uses the context for its database and preferences,
 * and hands the whole config to ApcClient.initialize. Builder collects the values, starting from
 * an empty key and no proxy, and build copies them into a new config.
 */
package com.brarilia.mavapi;

import android.content.Context;

/**
 * Configuration for initializing {@link MavapiAPC}
 */
public class MavapiAPCConfig {
    public Proxy proxy;
    public Context context;
    public String apiKey;

    /**
     * Helper class for building configuration
     */
    public static class Builder {
        /**
         * Unless setApiKey is called, this empty default makes initialize return false. The key
         * must not be null, since initialize calls isEmpty on it.
         */
        public String apiKey = "";
        public Context context = null;
        public Proxy proxy = null;

        public Builder(Context ctx) {
            context = ctx;
        }

        public Builder setApiKey(String key) {
            apiKey = key;
            return this;
        }

        public Builder setProxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public MavapiAPCConfig build() {
            return new MavapiAPCConfig(apiKey, proxy, context);
        }
    }

    /**
     * A structure to represent proxy information
     */
    public static class Proxy {
        public String url;
        public int port;

        public Proxy(String url, int port) {
            this.url = url;
            this.port = port;
        }

        public String getUrl() {
            return url;
        }

        public int getPort() {
            return port;
        }
    }

    /**
     * The parameter order is key, proxy, context, which is the order build passes them in.
     */
    public MavapiAPCConfig(String apiKey, Proxy proxy, Context context) {
        this.apiKey = apiKey;
        this.context = context;
        this.proxy = proxy;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Context getContext() {
        return context;
    }

    public Proxy getProxy() {
        return proxy;
    }
}
