/*
 * Holds an app update answer: a top-level integer flag and a nested AndroidBean with the details
 * of one release. Both classes are plain holders with getters and setters and no checks, so each
 * field keeps its Java default (0 or null) until it is set.
 */
package com.nordeza.gkwrong.pojo;

import java.util.List;

public  class AppNewVersionBean {

    /**
     * The int flag has no meaning enforced here, so callers decide which values count as an
     * update. It defaults to 0.
     */
    private int isUpdate;
    /**
     * Null until set, so reading its fields needs a null check first.
     */
    private AndroidBean updateData;

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public AndroidBean getUpdateData() {
        return updateData;
    }

    public void setUpdateData(AndroidBean updateData) {
        this.updateData = updateData;
    }

    /**
     * Static nested, so it can be created without an enclosing AppNewVersionBean instance.
     */
    public  static class AndroidBean {
        /**
         * Kept as a String, so callers must parse it to compare versions. Plain string order would
         * put "10" before "9".
         */
        private String versionCode;
        private String versionName;

        private String isAll;
        private String packageSize;
        private String packageUpdatedTime;
        /**
         * This flag is an int while isAll is a String, so the two flags are read differently.
         */
        private int isForce;
        /**
         * May be null, because no empty list is created by default.
         */
        private List<String> forceVersions;


        private String message;
        private String downloadUrl;

        public List<String> getForceVersions() {
            return forceVersions;
        }

        public void setForceVersions(List<String> forceVersions) {
            this.forceVersions = forceVersions;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getIsAll() {
            return isAll;
        }

        public void setIsAll(String isAll) {
            this.isAll = isAll;
        }

        public String getPackageSize() {
            return packageSize;
        }

        public void setPackageSize(String packageSize) {
            this.packageSize = packageSize;
        }

        public String getPackageUpdatedTime() {
            return packageUpdatedTime;
        }

        public void setPackageUpdatedTime(String packageUpdatedTime) {
            this.packageUpdatedTime = packageUpdatedTime;
        }

        public int getIsForce() {
            return isForce;
        }

        public void setIsForce(int isForce) {
            this.isForce = isForce;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }
    }
}
