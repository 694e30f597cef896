/*
 * Membership tiers. Home3Fragment lists them in VipPriceAdapter and takes id and money from the
 * tapped one.
 */
package com.renrador.model.bean;

import java.util.List;

public class VipListResponse {
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String money;
        public String originalMoney;
        public int day_time;
        public int user_num;
    }
}
