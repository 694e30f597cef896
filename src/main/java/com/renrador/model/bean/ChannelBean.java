package com.renrador.model.bean;

import java.util.List;

public class ChannelBean {
    public List<DataBean> data;

    public static class DataBean {
        /** 1 limited channel, -1 open. */
        public int status;
        public int statusNum;
        /** alipay, reapal, sxy, sand or "false". */
        public String pay_status;
    }
}
