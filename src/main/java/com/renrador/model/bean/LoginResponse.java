/*
 * Plain holder for an integer status and a token string.
 */
package com.renrador.model.bean;

public class LoginResponse {
    public int status;
    public String token;
}
