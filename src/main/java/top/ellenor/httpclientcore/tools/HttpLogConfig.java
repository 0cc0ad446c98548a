/*
 * Flags, all off by default, that choose which request and response parts are logged; HttpUnits
 * uses a fresh instance, so logs nothing, when given no config.
 */
package top.ellenor.httpclientcore.tools;

import lombok.Data;

@Data
public class HttpLogConfig {
    protected boolean log_requestUrl = false;
    protected boolean log_requestHeader = false;
    protected boolean log_requestEntity = false;
    protected boolean log_requestBody = false;
    protected boolean log_responseStatusLine = false;
    protected boolean log_showTime = false;
    protected boolean log_responseHeader = false;
    protected boolean log_responseContentEncoding = false;
    protected boolean log_responseContentType = false;
    protected boolean log_responseContentLength = false;
    protected boolean log_responseBody = false;
}
