/*
 * Data handed to a RequestRecord after a call: the uid, the elapsed time, the HTTP code and the
 * body.
 */
package top.ellenor.httpclientcore.tools;

import lombok.Data;

@Data
public class Record_response {
    private String uid;
    private long time;
    private int httpCode;
    private String body;
}
