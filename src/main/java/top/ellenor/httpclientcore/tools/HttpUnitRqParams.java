/*
 * Abstract request description holding the URL, the HTTP method (POST unless changed), an optional
 * media type and a body whose type each subclass picks. Each getBody* overload fills the body from
 * a raw string, a JSON source, a form source, a file or bytes, and returns params that callers
 * pass straight to a send method.
 */
package top.ellenor.httpclientcore.tools;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Map;

import lombok.Data;

/**
 * 请求参数抽象基类，子类实现getBody的获取
 */
@Data
public abstract class HttpUnitRqParams<RequestBody> {
    private String url;
    private String method = "POST";
    private String mediaType;
    /**
     * Protected so that subclass getBody* methods can store the body they build.
     */
    protected RequestBody requestBody;

    public HttpUnitRqParams(String url) {
        this.url = url;
    }

    public abstract HttpUnitRqParams<RequestBody> getBody(String body);

    public abstract HttpUnitRqParams<RequestBody> getBodyJSON(Map<String, Object> json);

    public abstract HttpUnitRqParams<RequestBody> getBodyJSON(JSONObject json);

    public abstract HttpUnitRqParams<RequestBody> getBodyJSON(Object json);

    /**
     * In the tests, the Map, JSONObject and Object overloads produce a url-encoded form, while the
     * File and byte[] overloads produce a multipart part named file.
     */
    public abstract HttpUnitRqParams<RequestBody> getBodyFrom(Map<String, String> form);

    public abstract HttpUnitRqParams<RequestBody> getBodyFrom(JSONObject json);

    public abstract HttpUnitRqParams<RequestBody> getBodyFrom(Object json);

    public abstract HttpUnitRqParams<RequestBody> getBodyFrom(File file);

    public abstract HttpUnitRqParams<RequestBody> getBodyFrom(byte[] file);
}
