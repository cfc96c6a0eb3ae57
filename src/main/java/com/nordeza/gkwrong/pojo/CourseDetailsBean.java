package com.nordeza.gkwrong.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A course with its lessons and each lesson's sections (child). Passed to VideoListPlayActivity
 * in the intent, so every part is Serializable.
 */
public class CourseDetailsBean implements Serializable {
    public CourseBean course;
    public List<LessonBean> lesson;

    public static class CourseBean implements Serializable {
        public int id;
        public String title_pic;
    }

    public static class LessonBean implements Serializable {
        public int id;
        public String name;
        public List<ChildBean> child;
    }

    public static class ChildBean implements Serializable {
        public String section_id;
        public String section_name;
        public String resourceType;
        public String has_question;
        public String unitTestAddress;
        public String free;
        public String studyProgress;
        public String commentSubjectKey;
    }
}
