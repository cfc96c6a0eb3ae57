package com.nordeza.gkwrong.pojo;

import java.util.List;

/**
 * The play address of one course section: code "200" with resource.qiniuVideo, else msg.
 */
public class CourseVideoBean {
    public String code;
    public String msg;
    public ResourceBean resource;

    public static class ResourceBean {
        public List<QiniuVideoBean> qiniuVideo;
    }

    public static class QiniuVideoBean {
        public String src;
    }
}
