/*
 * Wraps a list of contact entries, each a mobile number and an email.
 */
package com.renrador.model.bean;

import java.util.List;

public class ServiceBean {
    public List<DataBean> data;

    public static class DataBean {
        public String mobile;
        public String email;
    }
}
