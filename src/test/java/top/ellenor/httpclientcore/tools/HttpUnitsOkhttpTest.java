/*
 * JUnit tests that drive HttpUnits_OKHTTP against a MockWebServer on loopback and assert on the
 * requests the server recorded and on the results returned. Field initializers build a client,
 * units and attr for each test instance, while a fresh server is started before each test and shut
 * down after it, and attr gets uid u1. Responses must be enqueued before the calls, one per
 * request, because MockWebServer answers from its queue in order. logOf captures System.err around
 * a call, so tests can check which log lines and error lines appear.
 */
package top.ellenor.httpclientcore.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.Data;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpUnitsOkhttpTest {
    private final OkHttpClient client = new HttpClientPool_OKHTTP(new HttpClientConfig_OKHTTP()).getOkHttpClient();
    /**
     * An empty HttpLogConfig has every switch off, as eachLogSwitchTurnsOnlyItsOwnLine shows, so
     * calls here log only errors.
     */
    private final HttpUnits_OKHTTP units = new HttpUnits_OKHTTP(client, new HttpLogConfig());
    /**
     * Shared by all calls in a test, so any header, reqAttr or recorder set on it applies to every
     * later call in that test.
     */
    private final HttpUnitAttr attr = new HttpUnitAttr();
    private MockWebServer server;

    /**
     * One-property bean used to check that plain objects are read by their properties for query,
     * JSON and form bodies.
     */
    @Data
    @AllArgsConstructor
    public static class Query {
        private String a;
    }

    @BeforeEach
    void start() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        attr.setUid("u1");
    }

    @AfterEach
    void stop() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /**
     * Swaps System.err for an in-memory stream and restores it in finally, so a failing assertion
     * inside call still restores stderr; the stream autoflushes on println.
     */
    private static String logOf(Runnable call) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            call.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    @Test
    void clientTakesTimeoutsFromConfig() {
        HttpClientConfig_OKHTTP config = new HttpClientConfig_OKHTTP();
        config.setConnectTimeout_time(3);
        config.setWriteTimeout_time(4);
        config.setReadTimeout_time(5);
        OkHttpClient built = new HttpClientPool_OKHTTP(config).getOkHttpClient();
        // Config values are in seconds, so 3 becomes 3000 ms on the built client.
        assertEquals(3000, built.connectTimeoutMillis());
        assertEquals(4000, built.writeTimeoutMillis());
        assertEquals(5000, built.readTimeoutMillis());
    }

    @Test
    void getSendsHeadersAndReturnsCodeAndBody() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        // A 404 comes back as a normal result with its status and body intact, not as an error or
        // null.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        attr.setHeader(Map.of("X-Token", "t1"));
        HttpResponse ok = units.get(attr, url("/a"));
        // This overload takes params built by getHttpUnitRqParams and still sends a GET with the
        // attr headers.
        HttpResponse missing = units.get(attr, units.getHttpUnitRqParams(url("/b")));
        assertEquals(200, ok.getStatusCode());
        assertEquals("hello", ok.getBody());
        assertEquals(404, missing.getStatusCode());
        assertEquals("missing", missing.getBody());
        RecordedRequest first = server.takeRequest();
        assertEquals("GET /a", first.getMethod() + " " + first.getPath());
        assertEquals("t1", first.getHeader("X-Token"));
        // The attr header goes on every request, not just the first.
        assertEquals("t1", server.takeRequest().getHeader("X-Token"));
    }

    @Test
    void getJoinsQueryParametersWithQuestionMarkThenAmpersand() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse());
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        // A space, &, = and # test the encoding: the value arrives as x+y%26c%3D%23, so the space
        // becomes + and the reserved characters are percent-encoded.
        params.put("b", "x y&c=#");
        units.get(attr, url("/q"), params);
        // The URL already holds ?z=0, so the new parameters follow with & rather than a second ?.
        units.get(attr, url("/q?z=0"), new JSONObject(params));
        // The cast to Object picks the bean overload, so its property a=y becomes the only query
        // parameter.
        units.get(attr, url("/q"), (Object) new Query("y"));
        assertEquals("/q?a=1&b=x+y%26c%3D%23", server.takeRequest().getPath());
        assertEquals("/q?z=0&a=1&b=x+y%26c%3D%23", server.takeRequest().getPath());
        assertEquals("/q?a=y", server.takeRequest().getPath());
    }

    @Test
    void jsonBodyIsPostedOrSentWithTheParamsMethodAndMediaType() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse());
        }
        // Without a media type, post_json sends POST with application/json; charset=utf-8 and the
        // map serialized as JSON.
        units.post_json(attr, units.getHttpUnitRqParams(url("/j")).getBodyJSON(Map.of("a", 1)));
        HttpUnitRqParams put = units.getHttpUnitRqParams(url("/j"));
        put.setMethod("PUT");
        // A media type set on the params replaces the JSON default and is sent unchanged as
        // Content-Type.
        put.setMediaType("application/vnd.api+json; charset=utf-8");
        // json() uses the method carried by the params, so this request is a PUT.
        units.json(attr, put.getBodyJSON(new JSONObject(Map.of("b", 2))));
        // A bean body is serialized by its properties, giving {"a":"y"}.
        units.post_json(attr, units.getHttpUnitRqParams(url("/j")).getBodyJSON(new Query("y")));

        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("application/json; charset=utf-8", post.getHeader("Content-Type"));
        assertEquals("{\"a\":1}", post.getBody().readUtf8());
        RecordedRequest sent = server.takeRequest();
        assertEquals("PUT", sent.getMethod());
        assertEquals("application/vnd.api+json; charset=utf-8", sent.getHeader("Content-Type"));
        assertEquals("{\"b\":2}", sent.getBody().readUtf8());
        assertEquals("{\"a\":\"y\"}", server.takeRequest().getBody().readUtf8());
    }

    @Test
    void formBodyIsUrlEncoded() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse());
        }
        units.post_json(attr, units.getHttpUnitRqParams(url("/f")).getBodyFrom(Map.of("a", "1")));
        // The null-valued c is left out of the form, so the body is just b=2.
        units.post_json(attr, units.getHttpUnitRqParams(url("/f")).getBodyFrom(JSONObject.parseObject("{\"b\":2,\"c\":null}")));
        units.post_json(attr, units.getHttpUnitRqParams(url("/f")).getBodyFrom((Object) new Query("y")));
        for (String body : List.of("a=1", "b=2", "a=y")) {
            RecordedRequest request = server.takeRequest();
            // Every form body is sent as application/x-www-form-urlencoded with no charset
            // parameter.
            assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"));
            assertEquals(body, request.getBody().readUtf8());
        }
    }

    @Test
    void rawBodyTakesMediaTypeAndFilesAreMultipart(@TempDir Path dir) throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse());
        }
        HttpUnitRqParams raw = units.getHttpUnitRqParams(url("/r"));
        // With getBody the raw string is sent as is under the media type set here.
        raw.setMediaType("text/xml; charset=utf-8");
        units.post_json(attr, raw.getBody("<a/>"));
        File file = Files.writeString(dir.resolve("f.txt"), "file data").toFile();
        units.post_json(attr, units.getHttpUnitRqParams(url("/r")).getBodyFrom(file));
        // Bytes have no file name, so their part gets filename "file", while the File part keeps
        // its own name, f.txt.
        units.post_json(attr, units.getHttpUnitRqParams(url("/r")).getBodyFrom("bytes".getBytes()));

        RecordedRequest xml = server.takeRequest();
        assertEquals("text/xml; charset=utf-8", xml.getHeader("Content-Type"));
        assertEquals("<a/>", xml.getBody().readUtf8());
        for (String[] sent : List.of(new String[] {"f.txt", "file data"}, new String[] {"file", "bytes"})) {
            RecordedRequest request = server.takeRequest();
            // The body is parsed back with OkHttp's MultipartReader, using the boundary in the
            // request's Content-Type, and only the first part is checked.
            MultipartReader.Part part = new MultipartReader(ResponseBody.create(request.getBody().readByteArray(),
                    MediaType.parse(request.getHeader("Content-Type")))).nextPart();
            // Both uploads use a form field named file.
            assertEquals("form-data; name=\"file\"; filename=\"" + sent[0] + "\"", part.headers().get("Content-Disposition"));
            assertEquals(sent[1], part.body().readUtf8());
        }
    }

    @Test
    void refusedConnectionReturnsNullAndLogsTheError() throws Exception {
        int port;
        // Binding and then closing a ServerSocket yields a port with nothing listening, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/";
        String log = logOf(() -> {
            // On connection failure each send returns null instead of throwing, and writes an
            // error line to stderr.
            assertNull(units.get(attr, url));
            assertNull(units.post_json(attr, units.getHttpUnitRqParams(url).getBodyJSON(Map.of())));
        });
        // Error lines carry the attr uid in 「」 brackets and the name of the failing method.
        assertTrue(log.contains("「u1」HttpUnits_OKHTTP get error"), log);
        assertTrue(log.contains("「u1」HttpUnits_OKHTTP post_json error"), log);
    }

    @Test
    void eachLogSwitchTurnsOnlyItsOwnLine() {
        // Each key is the exact text a switch must put in the log, paired with the setter that
        // turns that switch on.
        Map<String, Consumer<HttpLogConfig>> switches = new LinkedHashMap<>();
        switches.put("request url ", c -> c.setLog_requestUrl(true));
        switches.put("request header ", c -> c.setLog_requestHeader(true));
        switches.put("request entity ", c -> c.setLog_requestEntity(true));
        switches.put("request body ", c -> c.setLog_requestBody(true));
        switches.put("response time ", c -> c.setLog_showTime(true));
        switches.put("response statusLine ", c -> c.setLog_responseStatusLine(true));
        switches.put("response header", c -> c.setLog_responseHeader(true));
        switches.put("response body ", c -> c.setLog_responseBody(true));
        attr.setHeader(Map.of("X-Token", "t1"));
        // Each switch gets a fresh config with only that switch on and one JSON POST, so the
        // captured log must hold that switch's text and none of the others.
        for (Map.Entry<String, Consumer<HttpLogConfig>> on : switches.entrySet()) {
            HttpLogConfig config = new HttpLogConfig();
            on.getValue().accept(config);
            // One response is enqueued per iteration because each iteration makes exactly one
            // request.
            server.enqueue(new MockResponse().setBody("ok"));
            HttpUnits_OKHTTP logging = new HttpUnits_OKHTTP(client, config);
            String log = logOf(() -> logging.post_json(attr, logging.getHttpUnitRqParams(url("/l")).getBodyJSON(Map.of("a", 1))));
            for (String line : switches.keySet()) {
                // Comparing the booleans checks both directions: the own line must appear and
                // every other line must be absent.
                assertEquals(line.equals(on.getKey()), log.contains(line), on.getKey() + " -> " + log);
            }
        }
    }

    @Test
    void unitWithoutLogConfigWorksAndLogsNothing() {
        server.enqueue(new MockResponse().setBody("ok"));
        String log = logOf(() -> {
            // The one-argument constructor takes no log config, and the call still returns the 200
            // and its body.
            HttpResponse response = new HttpUnits_OKHTTP(client).get(attr, url("/n"));
            assertEquals("200 ok", response.getStatusCode() + " " + response.getBody());
        });
        // Nothing at all reaches stderr when no log config is given.
        assertEquals("", log);
    }

    @Test
    void requestRecordIsHandedTheRequestAndTheResponse() {
        List<Record_request> requests = new ArrayList<>();
        List<Record_response> responses = new ArrayList<>();
        // The recorder stores each record and returns null from request(), and both calls still
        // complete, giving two response records.
        attr.setRequestRecord(new RequestRecord() {
            public String request(Record_request req) {
                requests.add(req);
                return null;
            }

            public void response(Record_response response) {
                responses.add(response);
            }
        });
        HttpReqAttr reqAttr = new HttpReqAttr();
        reqAttr.setVendor("v");
        reqAttr.setName("n");
        reqAttr.setPath("/p");
        attr.setReqAttr(reqAttr);
        // A 201 with a body checks that the response record carries the real code and body.
        server.enqueue(new MockResponse().setResponseCode(201).setBody("made"));
        server.enqueue(new MockResponse());
        Map<String, String> form = new LinkedHashMap<>();
        form.put("a", "1");
        form.put("b", "x");
        // Form params are recorded as key=value pairs joined by commas in map order, here a=1,b=x,
        // while a JSON body is recorded as its JSON text.
        units.post_json(attr, units.getHttpUnitRqParams(url("/p")).getBodyFrom(form));
        units.post_json(attr, units.getHttpUnitRqParams(url("/p")).getBodyJSON(Map.of("a", 1)));

        Record_request req = requests.get(0);
        // The request record takes the uid from attr, vendor, name and path from reqAttr, and the
        // full URL and the method from the params.
        assertEquals(List.of("u1", "v", "n", "/p", url("/p"), "POST", "a=1,b=x"), List.of(req.getUid(),
                req.getVendor(), req.getName(), req.getPath(), req.getUrl(), req.getMethod(), req.getParams()));
        assertEquals("{\"a\":1}", requests.get(1).getParams());
        Record_response res = responses.get(0);
        assertEquals(List.of("u1", 201, "made"), List.of(res.getUid(), res.getHttpCode(), res.getBody()));
        // The time is checked only as non-negative, since a loopback call can take 0 ms.
        assertTrue(res.getTime() >= 0);
        // The second, empty response is recorded too, so there is one response record per call.
        assertEquals(2, responses.size());
    }
}
