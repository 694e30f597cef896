package com.renrador.model.bean;

public class UserDetailBean {
    public DataBean data;

    public static class DataBean {
        public int id;
        public String name;
        public String avatar;
        /** Membership end in seconds; null for non-members. */
        public String member_time;
        public int login_num;
        /** "1" for tourists. */
        public String is_tourist;
    }
}
