package com.nordeza.gkwrong.utils;

/**
 * Grade ids 1 to 12 and their names: 1-6 primary years, 7-9 junior and 10-12 senior middle school.
 */
public class GradeUtil {

    private static final String[] NAMES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
            "初一", "初二", "初三", "高一", "高二", "高三"};

    /** The grade's name, or "" for an id outside 1..12. */
    public static String getGradeName(int gradeId) {
        if (gradeId < 1 || gradeId > NAMES.length) {
            return "";
        }
        return NAMES[gradeId - 1];
    }
}
