/*
 * Lombok data holder pairing a response's HTTP status code with its body text.
 */
package top.ellenor.httpclientcore.tools;

import lombok.Data;

/**
 * 请求返回的结果
 */
@Data
public class HttpResponse {
    private int statusCode;
    private String body;
}
