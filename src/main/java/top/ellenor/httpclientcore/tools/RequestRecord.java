/*
 * Callback interface that receives a record of each request and each response.
 */
package top.ellenor.httpclientcore.tools;

public interface RequestRecord {
    String request(Record_request req);
    void response(Record_response response);
}
