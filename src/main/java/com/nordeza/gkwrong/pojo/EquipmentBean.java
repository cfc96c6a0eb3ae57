/*
 * Holds server time, status and message, an ad list of field-less entries, and a data block
 * listing devices with id, name, last login time, model and system version.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;
import java.util.List;

public class EquipmentBean {

    public int serverTime;

    public int status;

    public String msg;

    public List<_adDic> _adDic;

    /**
     * Empty inner class, so list entries carry no data.
     */
    public class _adDic {

    }

    public Data data;

    public class Data implements Serializable {

        public List<DevicesBean> devices;

        public class DevicesBean implements Serializable {

            public String dev_id;

            public String dev_name;

            public String last_login_time;

            public String phone_model;

            public String system_version;


        }
    }


}
