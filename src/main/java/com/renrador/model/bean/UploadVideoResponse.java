/*
 * Wraps a single result string; no other field is mapped.
 */
package com.renrador.model.bean;

public class UploadVideoResponse {
    public String result;
}
