package top.ellenor.httpclientcore.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import lombok.Data;

/**
 * 抽象基类
 */
@Data
public abstract class HttpUnits<HttpClient, RequestBody, Response> {
    private HttpClient httpClient;
    private HttpLogConfig config;

    /**
     * Uses a fresh HttpLogConfig, so every log switch starts off.
     */
    public HttpUnits(HttpClient httpClient) {
        this.httpClient = httpClient;
        this.config = new HttpLogConfig();
    }

    public HttpUnits(HttpClient httpClient, HttpLogConfig config) {
        this.httpClient = httpClient;
        this.config = config;
    }

    /**
     * Appends params as a query string. It starts with ? unless url already holds one, then uses
     * &. Values are URL-encoded as UTF-8, keys are not, and a null value becomes the text null.
     * Example: "/a?x=1" with {b: "c d"} gives "/a?x=1&b=c+d".
     */
    public String urlGet(String url, Map<String, Object> params){
        StringBuffer sb = new StringBuffer(url);
        if (params != null && params.keySet().size() > 0){
            boolean firstFlag = true;
            if (url.indexOf("?") >= 0){
                firstFlag = false;
            }
            Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String, Object> entry = iterator.next();
                String value = URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8);
                if (firstFlag){
                    sb.append("?" + entry.getKey() + "=" + value);
                    firstFlag = false;
                }else {
                    sb.append("&" + entry.getKey() + "=" + value);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Unlike the Map overload, a null params fails here instead of leaving the url unchanged.
     */
    public String urlGet(String url, JSONObject params){
        return urlGet(url, params.getInnerMap());
    }

    /**
     * fastjson must turn params into a JSONObject for the cast to hold, so pass a bean or map.
     */
    public String urlGet(String url, Object params){
        return urlGet(url, (JSONObject) JSON.toJSON(params));
    }

    /**
     * 需要被实现的方法
     * @param attr
     * @param params
     * @return
     */
    public abstract HttpResponse get(HttpUnitAttr attr, HttpUnitRqParams params);

    /**
     * url Get方法
     * @param attr
     * @param url
     * @return
     */
    public abstract HttpResponse get(HttpUnitAttr attr, String url);

    /**
     * url Get方法, k, v形式的map
     * @param attr
     * @param url
     * @param params
     * @return
     */
    public abstract HttpResponse get(HttpUnitAttr attr, String url, Map<String, Object> params);

    /**
     * url Get方法, JSONObject形式的map
     * @param attr
     * @param url
     * @param params
     * @return
     */
    public abstract HttpResponse get(HttpUnitAttr attr, String url, JSONObject params);

    /**
     * url Get方法, Object形式的参数
     * @param attr
     * @param url
     * @param params
     * @return
     */
    public abstract HttpResponse get(HttpUnitAttr attr, String url, Object params);

    /**
     * JSON格式发送请求方法
     * @param attr
     * @param params
     * @return
     */
    public abstract HttpResponse json(HttpUnitAttr attr, HttpUnitRqParams params);

    /**
     * post发送请求方法, JSON格式
     * @param attr
     * @param params
     * @return
     */
    public abstract HttpResponse post_json(HttpUnitAttr attr, HttpUnitRqParams params);

    /**
     * 通过Response获取到请求内容
     * @param attr
     * @param response
     * @return
     */
    public abstract String getContent(HttpUnitAttr attr, Response response);

    /**
     * 通过Url快速获取一个httpUnitRqParams对象
     * @param url
     * @return
     */
    public abstract HttpUnitRqParams getHttpUnitRqParams(String url);
}
