/*
 * Data handed to a RequestRecord before a call: the uid, the API attributes, the URL, the method
 * and the parameters as text.
 */
package top.ellenor.httpclientcore.tools;

import lombok.Data;

@Data
public class Record_request {
    private String uid;
    private String vendor;
    private String name;
    private String path;
    private String url;
    private String method;
    private String params;
}
