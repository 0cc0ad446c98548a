/*
 * Empty marker interface implemented by client-specific configuration classes such as
 * HttpClientConfig_OKHTTP.
 */
package top.ellenor.httpclientcore.tools;

public interface HttpClientConfig {

}
