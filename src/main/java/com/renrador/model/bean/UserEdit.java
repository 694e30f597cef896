/*
 * Carries one integer status and nothing else from its reply.
 */
package com.renrador.model.bean;

public class UserEdit {
    public int status;
}
