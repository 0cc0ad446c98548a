/*
 * Applies a config's timeouts to one OkHttp builder and hands out clients built from that builder.
 */
package top.ellenor.httpclientcore.tools;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OKHTTP客户端池对象
 */
public class HttpClientPool_OKHTTP{
    private OkHttpClient.Builder builder;
    private HttpClientConfig_OKHTTP config;

    /**
     * Timeouts are read only here, so later config changes are not seen, and a null timeout fails
     * when unboxed.
     */
    public HttpClientPool_OKHTTP(HttpClientConfig_OKHTTP config) {
        this.config = config;
        this.builder = new OkHttpClient.Builder();
        this.builder
                .connectTimeout(config.getConnectTimeout_time(), TimeUnit.SECONDS)
                .writeTimeout(config.getWriteTimeout_time(), TimeUnit.SECONDS)
                .readTimeout(config.getReadTimeout_time(), TimeUnit.SECONDS);
    }

    /**
     * 获取okHttpClient的方法
     * @return
     */
    public OkHttpClient getOkHttpClient(){
        // Each call builds a new client from the shared builder.
        return this.builder.build();
    }
}
