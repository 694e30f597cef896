/*
 * Holds a version string and a URL, the payload ApiService.requestVersion returns.
 */
package com.renrador.model.bean;

public class CheckVersionBean {
    public String version;
    public String url;
}
