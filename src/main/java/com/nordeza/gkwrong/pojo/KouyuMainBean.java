/*
 * Holds a home summary made of six parts: greeting text, clock-in record, today's study time,
 * today's study counts, the current book unit and a banner list. Each part is its own static
 * nested class with private fields and getter and setter pairs. None of them computes anything.
 * Object parts stay null until set, while int and boolean fields default to 0 and false. So an
 * unset part reads as null, but an unset count inside a present part reads as 0.
 */
package com.nordeza.gkwrong.pojo;

import java.util.List;

public class KouyuMainBean {

    /**
     * Plain text, with no formatting applied here.
     */
    private String indexGetGreetings;
    /**
     * Null until set, so callers must check it before reading clockInCount or todayIsClockIn.
     */
    private IndexGetClockInRecordInfoBean indexGetClockInRecordInfo;
    private IndexGetTodayStudyTimeBean indexGetTodayStudyTime;
    private IndexGetTodayStudyStatisticsBean indexGetTodayStudyStatistics;
    private ExerciseCurStudySyncBookBean exerciseCurStudySyncBook;
    /**
     * May be null or empty. No default list is created.
     */
    private List<IndexGetBannerBean> indexGetBanner;

    public String getIndexGetGreetings() {
        return indexGetGreetings;
    }

    public void setIndexGetGreetings(String indexGetGreetings) {
        this.indexGetGreetings = indexGetGreetings;
    }

    public IndexGetClockInRecordInfoBean getIndexGetClockInRecordInfo() {
        return indexGetClockInRecordInfo;
    }

    public void setIndexGetClockInRecordInfo(IndexGetClockInRecordInfoBean indexGetClockInRecordInfo) {
        this.indexGetClockInRecordInfo = indexGetClockInRecordInfo;
    }

    public IndexGetTodayStudyTimeBean getIndexGetTodayStudyTime() {
        return indexGetTodayStudyTime;
    }

    public void setIndexGetTodayStudyTime(IndexGetTodayStudyTimeBean indexGetTodayStudyTime) {
        this.indexGetTodayStudyTime = indexGetTodayStudyTime;
    }

    public IndexGetTodayStudyStatisticsBean getIndexGetTodayStudyStatistics() {
        return indexGetTodayStudyStatistics;
    }

    public void setIndexGetTodayStudyStatistics(IndexGetTodayStudyStatisticsBean indexGetTodayStudyStatistics) {
        this.indexGetTodayStudyStatistics = indexGetTodayStudyStatistics;
    }

    public ExerciseCurStudySyncBookBean getExerciseCurStudySyncBook() {
        return exerciseCurStudySyncBook;
    }

    public void setExerciseCurStudySyncBook(ExerciseCurStudySyncBookBean exerciseCurStudySyncBook) {
        this.exerciseCurStudySyncBook = exerciseCurStudySyncBook;
    }

    public List<IndexGetBannerBean> getIndexGetBanner() {
        return indexGetBanner;
    }

    public void setIndexGetBanner(List<IndexGetBannerBean> indexGetBanner) {
        this.indexGetBanner = indexGetBanner;
    }

    /**
     * Total clock-in count plus a flag for whether today has one.
     */
    public static class IndexGetClockInRecordInfoBean {

        private int clockInCount;
        private boolean todayIsClockIn;

        public int getClockInCount() {
            return clockInCount;
        }

        public void setClockInCount(int clockInCount) {
            this.clockInCount = clockInCount;
        }

        /**
         * The getter name adds is in front of the field name, which gives isTodayIsClockIn.
         */
        public boolean isTodayIsClockIn() {
            return todayIsClockIn;
        }

        public void setTodayIsClockIn(boolean todayIsClockIn) {
            this.todayIsClockIn = todayIsClockIn;
        }
    }

    /**
     * Minutes studied against minutes needed, plus a status text and three boolean flags.
     */
    public static class IndexGetTodayStudyTimeBean {

        /**
         * Both minute counts are ints. For a progress ratio, 15 of 30 gives 0.5, but a total of 0
         * makes integer division throw ArithmeticException. Callers must check the total before
         * dividing.
         */
        private int alreadyStudyMinuteNum;
        private int totalNeedStudyMinuteNum;
        private String statusText;
        private boolean isAlterClockIn;
        private boolean isAlterRest;
        private boolean isAlterToDayFinish;

        public String getStatusText() {
            return statusText;
        }

        public void setStatusText(String statusText) {
            this.statusText = statusText;
        }
        public int getAlreadyStudyMinuteNum() {
            return alreadyStudyMinuteNum;
        }

        public void setAlreadyStudyMinuteNum(int alreadyStudyMinuteNum) {
            this.alreadyStudyMinuteNum = alreadyStudyMinuteNum;
        }

        public int getTotalNeedStudyMinuteNum() {
            return totalNeedStudyMinuteNum;
        }

        public void setTotalNeedStudyMinuteNum(int totalNeedStudyMinuteNum) {
            this.totalNeedStudyMinuteNum = totalNeedStudyMinuteNum;
        }

        /**
         * The getter doubles the prefix, giving isIsAlterClockIn, because the field name already
         * starts with is. The setter keeps it as setIsAlterClockIn.
         */
        public boolean isIsAlterClockIn() {
            return isAlterClockIn;
        }

        public void setIsAlterClockIn(boolean isAlterClockIn) {
            this.isAlterClockIn = isAlterClockIn;
        }

        public boolean isIsAlterRest() {
            return isAlterRest;
        }

        public void setIsAlterRest(boolean isAlterRest) {
            this.isAlterRest = isAlterRest;
        }

        public boolean isIsAlterToDayFinish() {
            return isAlterToDayFinish;
        }

        public void setIsAlterToDayFinish(boolean isAlterToDayFinish) {
            this.isAlterToDayFinish = isAlterToDayFinish;
        }
    }

    /**
     * Three int counts for words, sentences and role plays, each defaulting to 0.
     */
    public static class IndexGetTodayStudyStatisticsBean {

        private int wordsNum;
        private int sentenceNum;
        private int rolePlayNum;

        public int getWordsNum() {
            return wordsNum;
        }

        public void setWordsNum(int wordsNum) {
            this.wordsNum = wordsNum;
        }

        public int getSentenceNum() {
            return sentenceNum;
        }

        public void setSentenceNum(int sentenceNum) {
            this.sentenceNum = sentenceNum;
        }

        public int getRolePlayNum() {
            return rolePlayNum;
        }

        public void setRolePlayNum(int rolePlayNum) {
            this.rolePlayNum = rolePlayNum;
        }
    }

    /**
     * The current book unit: ids, unit text, picture, period, material, three counts and an
     * ownership flag.
     */
    public static class ExerciseCurStudySyncBookBean {

        private String id;
        private String unit;
        private String pic;
        /**
         * Kept as a String, like id. It keeps its underscore in both the field and accessor names.
         */
        private String unit_id;
        private String period;
        private MaterialBean material;
        /**
         * Totals for this unit. Each stays 0 until set.
         */
        private int wordsCount;
        private int sentenceCount;
        private int rolePlayCount;
        /**
         * Defaults to false until set.
         */
        private boolean userHave;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getUnit_id() {
            return unit_id;
        }

        public void setUnit_id(String unit_id) {
            this.unit_id = unit_id;
        }

        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }


        public int getWordsCount() {
            return wordsCount;
        }

        public void setWordsCount(int wordsCount) {
            this.wordsCount = wordsCount;
        }

        public int getSentenceCount() {
            return sentenceCount;
        }

        public void setSentenceCount(int sentenceCount) {
            this.sentenceCount = sentenceCount;
        }

        public int getRolePlayCount() {
            return rolePlayCount;
        }

        public void setRolePlayCount(int rolePlayCount) {
            this.rolePlayCount = rolePlayCount;
        }

        public boolean isUserHave() {
            return userHave;
        }

        public void setUserHave(boolean userHave) {
            this.userHave = userHave;
        }

        public MaterialBean getMaterial() {
            return material;
        }

        public void setMaterial(MaterialBean material) {
            this.material = material;
        }

        /**
         * Wraps a single materials string, so the material field and its string can each be null.
         */
        public static class MaterialBean {

            private String materials;

            public String getMaterials() {
                return materials;
            }

            public void setMaterials(String materials) {
                this.materials = materials;
            }
        }
    }

    /**
     * One banner entry: an image URL and a click link, both Strings.
     */
    public static class IndexGetBannerBean {

        private String url;
        private String clicklink;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getClicklink() {
            return clicklink;
        }

        public void setClicklink(String clicklink) {
            this.clicklink = clicklink;
        }
    }
}
