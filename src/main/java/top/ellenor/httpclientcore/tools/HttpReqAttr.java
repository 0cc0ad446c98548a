/*
 * Lombok data holder for an API's vendor, name and path, which end up in each request record.
 */
package top.ellenor.httpclientcore.tools;

import lombok.Data;

/**
 * 接口的属性，记录请求时使用
 */
@Data
public class HttpReqAttr {
    private String vendor;
    private String name;
    private String path;
}
