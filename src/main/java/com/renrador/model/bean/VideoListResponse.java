/*
 * Video list reply: data holds groups, each with a time and its rows. Home3Fragment.requestData
 * flattens every group's list into one list and skips any group whose list is null.
 */
package com.renrador.model.bean;

import java.util.List;

public class VideoListResponse {
    public List<DataBean> data;

    public static class DataBean {
        /** The group's date. */
        public String time;
        public List<ListBean> list;

        public static class ListBean {
            public int id;
            public String title;
            public String long_link;
            public String image_long_link;
            /** Length in seconds. */
            public long time;
            public String size;
            /** Seconds. */
            public long create_time;
        }
    }
}
