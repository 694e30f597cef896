/*
 * Carries a single msg_id string, the only field it maps.
 */
package com.renrador.model.bean;

public class ValidationResponse {
    public String msg_id;
}
