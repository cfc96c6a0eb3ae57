package com.nordeza.gkwrong.pojo;

/**
 * One row of the course list: a lesson header (level "1") or one of its sections (level "2").
 */
public class LessonListBean {
    public String id;
    public String name;
    public String level;
    public String num;
    public String resourceType;
    public String has_question;
    public String unitTestAddress;
    public String section_name;
    public String section_id;
    public String free;
    public String studyProgress;
    public String commentSubjectKey;
}
