/*
 * Per-call settings: a uid that tags log lines and records, headers sent on each call, an optional
 * recorder and the API attributes.
 */
package top.ellenor.httpclientcore.tools;

import java.util.Map;

import lombok.Data;

/**
 * 一次请求的属性
 */
@Data
public class HttpUnitAttr {
    private String uid;
    private Map<String, String> header;
    private RequestRecord requestRecord;
    private HttpReqAttr reqAttr;
    // 请求耗时，毫秒
    private long rtime;
}
