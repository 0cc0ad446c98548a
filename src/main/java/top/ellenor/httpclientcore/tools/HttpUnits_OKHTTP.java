/*
 * Sends HTTP requests through an OkHttpClient and turns each reply into an HttpResponse. Each
 * request method builds an okhttp3 Request from a URL, an optional method and body, and the attr's
 * headers. It hands the request to execute, which logs according to the config flags, reports a
 * Record_request to the attr's RequestRecord if one is set, times the call and stores that time on
 * the attr. getHttpResponse then reads the body once, copies the status code and reports a
 * Record_response with the stored time. Any exception is logged and yields null, and the response
 * is closed in finally.
 */
package top.ellenor.httpclientcore.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

import lombok.Data;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import okio.Buffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.ellenor.core.tools.Check;

@Data
public class HttpUnits_OKHTTP extends HttpUnits<OkHttpClient, okhttp3.RequestBody,okhttp3.Response> {
    private static final Logger log= LoggerFactory.getLogger(HttpUnits_OKHTTP.class);

    public HttpUnits_OKHTTP(OkHttpClient httpClient) {
        super(httpClient);
    }

    public HttpUnits_OKHTTP(OkHttpClient httpClient, HttpLogConfig config) {
        super(httpClient, config);
    }

    /**
     * Uses addHeader, so a name already on the builder gets a second value instead of being
     * replaced; nothing is added when Check.isValid rejects the header map.
     */
    protected void setHeader(HttpUnitAttr attr,Request.Builder builder){
        if(Check.isValid(attr.getHeader())){
            for (Map.Entry<String,String> entry:attr.getHeader().entrySet()) {
                builder.addHeader(entry.getKey(),entry.getValue());
            }
        }

    }

    @Override
    public HttpResponse get(HttpUnitAttr attr, HttpUnitRqParams params) {
        Request.Builder builder =new Request.Builder();
        builder.url(params.getUrl());
        setHeader(attr,builder);
        Request request =builder.build();
        okhttp3.Response response=null;
        try {
            // Network errors from execute and any exception while reading or recording the reply
            // all land in the catch, so callers see null rather than an exception.
            response = execute(attr,getHttpClient(),request);
            return getHttpResponse(attr,response);
        } catch (Exception e) {
            log.error("「"+attr.getUid()+"」HttpUnits_OKHTTP get error "+ e.getMessage(),e);
            return null;
        }finally {
            // Closing here is safe after getHttpResponse because getContent has already read the
            // whole body into a String; closing releases the connection.
            if(response!=null){
                response.close();
            }
        }
    }

    @Override
    public HttpResponse get(HttpUnitAttr attr, String url) {
        Request.Builder builder =new Request.Builder();
        builder.url(url);
        setHeader(attr,builder);
        Request request =builder.build();
        okhttp3.Response response=null;
        try {
            response = execute(attr,getHttpClient(),request);
            return getHttpResponse(attr,response);
        } catch (Exception e) {
            log.error("「"+attr.getUid()+"」HttpUnits_OKHTTP get error "+ e.getMessage(),e);
            return null;
        }finally {
            if(response!=null){
                response.close();
            }
        }
    }

    @Override
    public HttpResponse get(HttpUnitAttr attr, String url, Map<String, Object> params) {
        Request.Builder builder =new Request.Builder();
        // The query string comes from urlGet, which combines url and params before the request is
        // built.
        builder.url(urlGet(url,params));
        setHeader(attr,builder);
        Request request =builder.build();
        okhttp3.Response response=null;
        try {
            response = execute(attr,getHttpClient(),request);
            return getHttpResponse(attr,response);
        } catch (Exception e) {
            log.error("「"+attr.getUid()+"」HttpUnits_OKHTTP get error ",e);
            return null;
        }finally {
            if(response!=null){
                response.close();
            }
        }
    }

    @Override
    public HttpResponse get(HttpUnitAttr attr, String url, JSONObject params) {
        // params must be non-null; its backing map is passed straight to the Map overload.
        return get(attr,url,params.getInnerMap());
    }

    @Override
    public HttpResponse get(HttpUnitAttr attr, String url, Object params) {
        // params must serialize to a JSON object; a value that fastjson turns into an array or
        // scalar fails the cast with ClassCastException.
        return get(attr,url,(JSONObject) JSON.toJSON(params));
    }

    @Override
    public HttpResponse json(HttpUnitAttr attr,HttpUnitRqParams params) {
        // The body must be an okhttp3.RequestBody, as created through HttpUnitRqParams_OKHTTP.
        // Because building happens outside the try, OkHttp's check of method against body (for
        // example GET with a body) throws to the caller instead of returning null.
        okhttp3.RequestBody requestBody= (okhttp3.RequestBody) params.getRequestBody();
        Request.Builder builder =new Request.Builder();
        builder.url(params.getUrl());
        builder.method(params.getMethod(),requestBody);
        setHeader(attr,builder);
        Request request =builder.build();
        okhttp3.Response response=null;
        try {
            response = execute(attr,getHttpClient(),request);
            return getHttpResponse(attr,response);
        } catch (Exception e) {
            log.error("「"+attr.getUid()+"」HttpUnits_OKHTTP post_json error ",e);
            return null;
        }finally {
            if(response!=null){
                response.close();
            }
        }

    }

    @Override
    public HttpResponse post_json(HttpUnitAttr attr,HttpUnitRqParams params) {
        okhttp3.RequestBody requestBody= (okhttp3.RequestBody) params.getRequestBody();
        Request.Builder builder =new Request.Builder();
        builder.url(params.getUrl());
        builder.method(params.getMethod(),requestBody);
        setHeader(attr,builder);
        Request request =builder.build();
        okhttp3.Response response=null;
        try {
            response = execute(attr,getHttpClient(),request);
            return getHttpResponse(attr,response);
        } catch (Exception e) {
            log.error("「"+attr.getUid()+"」HttpUnits_OKHTTP post_json error ",e);
            return null;
        }finally {
            if(response!=null){
                response.close();
            }
        }
    }
    public String getContent(HttpUnitAttr attr, okhttp3.Response response){
        String content=null;
        try {
            // string() consumes the body, so this can run only once per response; on IOException
            // content stays null and null is returned.
            content=response.body().string();
        } catch (IOException e) {
            log.error("response body "+e.getMessage(),e);
        }
        if(getConfig().isLog_responseBody()){
            log.info("response body " + content);
        }
        return  content;
    }

    @Override
    public HttpUnitRqParams getHttpUnitRqParams(String url) {
        // json and post_json later cast this object's request body to okhttp3.RequestBody.
        return new HttpUnitRqParams_OKHTTP(url);
    }




    public okhttp3.Response execute(HttpUnitAttr attr, OkHttpClient httpclient, Request request) throws IOException {
        if(this.getConfig().isLog_requestUrl()) {
            log.info("request url " + request.url());
        }
        if(this.getConfig().isLog_requestHeader()) {
            Headers requestHeaders=request.headers();
            int requestHeadersLength=requestHeaders.size();
            StringBuilder sb=new StringBuilder();
            for(int i=0;i<requestHeadersLength;i++){
                sb.append(" [");
                String headerName=requestHeaders.name(i);
                // Headers.get returns the last value for a name, so a header sent twice as Accept:
                // a and Accept: b logs " [Accept: b ] [Accept: b ]".
                sb.append(headerName ).append(": ").append(requestHeaders.get(headerName));
                sb.append(" ]");
            }
            log.info("request header "+sb.toString());
        }
        if(this.getConfig().isLog_requestEntity()) {
            // contentLength is -1 when the body cannot report its size.
            log.info("request entity "+request.method() +" | "
                    +(request.body()!=null?request.body().contentType():"") +" | "
                    +(request.body()!=null?request.body().contentLength():""));
        }
        String requestBody="";
        // Only non-GET requests that have a body are captured; GET requests are recorded with an
        // empty params string.
        if(!"get".equalsIgnoreCase(request.method()) && request.body()!=null){
            if(request.body() instanceof FormBody){
                StringBuilder sb=new StringBuilder();
                FormBody body= (FormBody) request.body();
                for(int i=0;i<body.size();i++){
                    // Encoded pairs are joined with commas, so fields a=1 and b="x y" give
                    // "a=1,b=x%20y" once the last comma is removed.
                    sb.append(body.encodedName(i)+"="+body.encodedValue(i)+",");
                }
                // drop the trailing comma
                if(sb.length()>0){
                    sb.delete(sb.length()-1,sb.length());
                }
                requestBody=sb.toString();
                if(this.getConfig().isLog_requestBody()) {
                    log.info("request body "+requestBody);
                }
            }else {
                // The body is written into an in-memory buffer and decoded as UTF-8, so the logged
                // and recorded text is the exact payload sent.
                Buffer bufferedSink=new Buffer();
                request.body().writeTo(bufferedSink);
                requestBody=bufferedSink.readUtf8();
                if(this.getConfig().isLog_requestBody()) {
                    log.info("request body " + requestBody);
                }
            }
        }
        // The request is recorded before the call, so it is reported even if the call then throws;
        // the String returned by request is ignored.
        if(attr.getRequestRecord()!=null){
            Record_request record_request=new Record_request();
            record_request.setUid(attr.getUid());
            record_request.setVendor(attr.getReqAttr().getVendor());
            record_request.setName(attr.getReqAttr().getName());
            record_request.setPath(attr.getReqAttr().getPath());

            record_request.setUrl(request.url().url().toString());
            record_request.setMethod(request.method());
            record_request.setParams(requestBody);
            attr.getRequestRecord().request(record_request);
        }
        long time=System.currentTimeMillis();
        okhttp3.Response response =httpclient.newCall(request).execute();
        // Measures the time until OkHttp returns the response headers, not the body read. For
        // example, a start at 1000 ms and a return at 1250 ms store 250 on the attr for the later
        // Record_response.
        long rtime=System.currentTimeMillis()-time;
        attr.setRtime(rtime);
        if(this.getConfig().isLog_showTime()) {
            log.info("response time "+rtime);
        }
        if(this.getConfig().isLog_responseStatusLine()) {
            log.info("response statusLine "+response.code());
        }
        if(this.getConfig().isLog_responseHeader()) {
            Headers responseHeaders=response.headers();
            int responseHeadersLength=responseHeaders.size();
            StringBuilder sb=new StringBuilder();
            for(int i=0;i<responseHeadersLength;i++){
                sb.append(" [");
                String headerName=responseHeaders.name(i);
                sb.append(headerName ).append(": ").append(responseHeaders.get(headerName));
                sb.append(" ]");
            }
            log.info("response header"+sb.toString());
        }

        // The caller owns this response and must close it, as the request methods do in finally.
        return response;
    }

    protected HttpResponse getHttpResponse(HttpUnitAttr attr,okhttp3.Response response){
        HttpResponse httpResponse=new HttpResponse();
        // The body is read before the record is built, so the record carries the same text that
        // the caller receives.
        httpResponse.setBody(getContent(attr,response));
        httpResponse.setStatusCode(response.code());
        if(attr.getRequestRecord()!=null){
            Record_response record_response=new Record_response();
            record_response.setUid(attr.getUid());
            // Relies on the rtime that execute set for this same request, so execute must run
            // first on this attr.
            record_response.setTime(attr.getRtime());
            record_response.setHttpCode(response.code());
            record_response.setBody(httpResponse.getBody());
            attr.getRequestRecord().response(record_response);
        }
        return httpResponse;
    }
}
