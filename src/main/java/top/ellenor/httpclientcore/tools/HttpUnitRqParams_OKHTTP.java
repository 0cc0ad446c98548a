/*
 * Fills the inherited requestBody with an OkHttp RequestBody built from a raw string, JSON, form
 * fields or an uploaded file. Each method overwrites requestBody and returns this so calls chain,
 * and only the last call takes effect. Raw string bodies use getMediaType as is, while the JSON
 * methods fall back to UTF-8 application/json when it is null.
 */
package top.ellenor.httpclientcore.tools;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * okhttp之请求头单元获取 之 请求参数getBody获取之 处理的子类
 */
public class HttpUnitRqParams_OKHTTP extends HttpUnitRqParams<RequestBody> {
    public HttpUnitRqParams_OKHTTP(String url) {
        super(url);
    }

    /**
     * body的内容
     * @param body
     * @return
     */
    @Override
    public HttpUnitRqParams_OKHTTP getBody(String body) {
        // Unlike the JSON methods, no default media type is applied here; the body takes whatever
        // getMediaType returns.
        this.requestBody = RequestBody.create(body, MediaType.parse(getMediaType()));
        return this;
    }

    /**
     * JSON API接口传递JSON参数格式
     *  - 这里，是前端传递JSON参数格式
     *
     * @param json
     * @return
     */
    @Override
    public HttpUnitRqParams_OKHTTP getBodyJSON(Map<String, Object> json) {
        // The JSON default applies only when getMediaType is null; an empty string is passed to
        // MediaType.parse unchanged.
        this.requestBody = RequestBody.create( JSONObject.toJSONString(json), MediaType.parse(getMediaType() == null ? "application/json; charset=utf-8" : getMediaType()) );
        return this;
    }

    /**
     * JSON API接口传递JSON参数格式, JSONObject方式
     *  - 这里，是前端传递JSON参数格式
     *
     * @param json
     * @return
     */
    @Override
    public HttpUnitRqParams_OKHTTP getBodyJSON(JSONObject json) {
        // Uses the JSONObject's own serialization, so a null json throws here instead of producing
        // a body.
        this.requestBody = RequestBody.create( json.toJSONString(), MediaType.parse(getMediaType() == null ? "application/json; charset=utf-8" : getMediaType()) );
        return this;
    }

    /**
     * JSON API接口传递JSON参数格式, Object方式
     *  - 这里，是前端传递JSON参数格式
     *
     * @param json
     * @return
     */
    @Override
    public HttpUnitRqParams_OKHTTP getBodyJSON(Object json) {
        // Accepts any object, such as a bean or list, and serializes it with fastjson.
        this.requestBody = RequestBody.create( JSONObject.toJSONString(json), MediaType.parse(getMediaType() == null ? "application/json; charset=utf-8" : getMediaType()) );
        return this;
    }

    /**
     * FORM 表单key,val方式
     * - 注意，这里获取的RequestBody是一个form表单而非json
     * @param form
     * @return
     */
    @Override
    public HttpUnitRqParams_OKHTTP getBodyFrom(Map<String, String> form) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null or empty map skips the loop but still replaces requestBody with an empty form
        // body; otherwise keys follow map order, e.g. a=1, b=2 encodes as a=1&b=2.
        if (form != null && form.keySet().size() > 0){
            for (String key : form.keySet()){
                builder.add(key, form.get(key));
            }
        }
        this.requestBody = builder.build();
        return this;
    }

    /**
     * FORM 表单JSONObject方式
     *  - 注意，这里获取的RequestBody是一个form表单而非json
     * @param json
     * @return
     */
    @Override
    public HttpUnitRqParams_OKHTTP getBodyFrom(JSONObject json) {
        FormBody.Builder builder = new FormBody.Builder();
        // Reads the JSONObject's backing map directly rather than a copy.
        Map<String, Object> map = json.getInnerMap();
        if (map != null && map.keySet().size() > 0){
            for (String key : map.keySet()){
                // Null values are skipped; other values are sent as their toString form, e.g. the
                // number 3 becomes the text 3.
                if (map.get(key) != null){
                    builder.add(key, map.get(key).toString());
                }
            }
        }
        this.requestBody = builder.build();
        return this;
    }

    /**
     * FORM 表单Object对象，会被转换成JSONObject
     * - 注意，这里获取的RequestBody是一个form表单而非json
     * @param json Object形式的json
     * @return
     */
    @Override
    public HttpUnitRqParams_OKHTTP getBodyFrom(Object json) {
        // The cast needs the object to convert to a JSONObject, as a bean or map does; a list
        // becomes a JSONArray and the cast throws.
        return getBodyFrom((JSONObject) JSONObject.toJSON(json));
    }

    /**
     * 文件上传作为参数 - 文件
     * @param file
     * @return
     */
    @Override
    public HttpUnitRqParams_OKHTTP getBodyFrom(File file) {
        // Sends the file as one multipart field named file, keeping the file's own name and a
        // generic binary content type.
        this.requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream"))).build();
        return this;
    }

    /**
     * 文件上传作为参数 - byte数组
     * @param file
     * @return
     */
    @Override
    public HttpUnitRqParams_OKHTTP getBodyFrom(byte[] file) {
        // A byte array carries no name, so the part's filename is also file.
        this.requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "file", RequestBody.create(file, MediaType.parse("application/octet-stream"))).build();
        return this;
    }
}
