/*
 * Runnable demo that starts a JDK HttpServer on a free loopback port; its single handler echoes
 * each request's method, URI, Content-Type and body back as a 200 response. It builds an OkHttp
 * client from default pool settings and wraps it in HttpUnits_OKHTTP with URL, request-body and
 * status-line logging on. It then sends a GET with query parameters, a JSON POST and a PUT through
 * it, printing each result. A recorder on the shared attributes prints every request and response
 * record. The server is stopped in finally, so it shuts down even when a call throws.
 */
package top.ellenor.httpclientcore;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import top.ellenor.httpclientcore.tools.HttpClientConfig_OKHTTP;
import top.ellenor.httpclientcore.tools.HttpClientPool_OKHTTP;
import top.ellenor.httpclientcore.tools.HttpLogConfig;
import top.ellenor.httpclientcore.tools.HttpReqAttr;
import top.ellenor.httpclientcore.tools.HttpUnitAttr;
import top.ellenor.httpclientcore.tools.HttpUnitRqParams;
import top.ellenor.httpclientcore.tools.HttpUnits_OKHTTP;
import top.ellenor.httpclientcore.tools.Record_request;
import top.ellenor.httpclientcore.tools.Record_response;
import top.ellenor.httpclientcore.tools.RequestRecord;

/**
 * 示例：本机的HttpServer代替调用方要调用的API，把收到的请求原样返回
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Port 0 lets the OS choose a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " | "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " | "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            // Passing the exact byte count sends a fixed Content-Length, so the length must match
            // what is written next.
            exchange.sendResponseHeaders(200, echo.length);
            exchange.getResponseBody().write(echo);
            exchange.close();
        });
        server.start();
        // The real port is known only after binding, so the URL is built from getAddress().
        String api = "http://127.0.0.1:" + server.getAddress().getPort() + "/users";
        try {
            OkHttpClient client = new HttpClientPool_OKHTTP(new HttpClientConfig_OKHTTP()).getOkHttpClient();
            HttpLogConfig logConfig = new HttpLogConfig();
            logConfig.setLog_requestUrl(true);
            logConfig.setLog_requestBody(true);
            logConfig.setLog_responseStatusLine(true);
            HttpUnits_OKHTTP units = new HttpUnits_OKHTTP(client, logConfig);

            HttpUnitAttr attr = new HttpUnitAttr();
            attr.setUid("example-1");
            attr.setHeader(Map.of("X-Token", "demo"));
            HttpReqAttr reqAttr = new HttpReqAttr();
            reqAttr.setVendor("demo");
            reqAttr.setName("users");
            reqAttr.setPath("/users");
            attr.setReqAttr(reqAttr);
            // Every call made through units hands its request and response records to this
            // recorder, which only prints them.
            attr.setRequestRecord(new RequestRecord() {
                public String request(Record_request req) {
                    System.out.println("record " + req);
                    return null;
                }

                public void response(Record_response response) {
                    System.out.println("record " + response);
                }
            });

            // LinkedHashMap keeps insertion order, so the query goes out as page=1&size=10.
            Map<String, Object> query = new LinkedHashMap<>();
            query.put("page", 1);
            query.put("size", 10);
            System.out.println(units.get(attr, api, query));
            System.out.println(units.post_json(attr, units.getHttpUnitRqParams(api).getBodyJSON(Map.of("name", "ellen"))));
            // Raw HttpUnitRqParams type, so setMethod and getBodyFrom are called without naming
            // the body type.
            HttpUnitRqParams put = units.getHttpUnitRqParams(api + "/1");
            // json() sends with the method the params carry, so this request goes out as a PUT to
            // /users/1.
            put.setMethod("PUT");
            System.out.println(units.json(attr, put.getBodyFrom(Map.of("name", "ellen"))));
        } finally {
            server.stop(0);
        }
    }
}
