/*
 * Holds status, message and server time, plus a data block with its own code, message and user id.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;
import java.util.List;

public class FindPwdBean implements Serializable {

    public int serverTime;

    public int status;

    public String msg;

    public List<_adDic> _adDic;

    public class _adDic {

    }

    public Data data;

    public class Data  implements Serializable {

        public String code;

        public String msg;

        public int user_id;

    }
}
