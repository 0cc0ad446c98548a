/*
 * Holds OkHttp timeouts in seconds, read once by HttpClientPool_OKHTTP's constructor through
 * Lombok-generated getters.
 */
package top.ellenor.httpclientcore.tools;

import lombok.Data;

/**
 * 继承了HttpClientConfig接口
 * 配置time都是单位 秒
 */
@Data
public class HttpClientConfig_OKHTTP implements HttpClientConfig{
    private Integer connectTimeout_time = 10;
    private Integer writeTimeout_time = 10;
    private Integer readTimeout_time = 30;
}
