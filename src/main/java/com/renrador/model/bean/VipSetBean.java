/*
 * Mirrors a nested reply: data wraps a second data object with four parts, visit, material, head
 * and remark, each next to an integer id field. The first three parts carry one content string,
 * remark a list of strings. All nested classes are static, so each can be built without an outer
 * instance.
 */
package com.renrador.model.bean;

import java.util.List;

public class VipSetBean {
    public DataBeanX data;

    public static class DataBeanX {
        public DataBean data;
    }

    public static class DataBean {
        public int is_head;
        public int visit_id;
        public VisitBean visit;
        public int material_id;
        public MaterialBean material;
        public int is_typeset;
        public int head_id;
        public HeadBean head;
        public int remark_id;
        public RemarkBean remark;
    }

    public static class VisitBean {
        public String content;
    }

    public static class MaterialBean {
        public String content;
    }

    public static class HeadBean {
        public String content;
    }

    public static class RemarkBean {
        public List<String> content;
    }
}
