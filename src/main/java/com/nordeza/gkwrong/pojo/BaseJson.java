/*
 * Generic response wrapper: a payload of type T, two integer fields code and status, a message,
 * and a list of ad entries. The is... methods sort a response into cases by matching code and
 * status against fixed numbers. Each check runs on its own, so several can be true at once or none
 * at all. The data, code, status and msg fields have getters but no setters in this class.
 */
package com.nordeza.gkwrong.pojo;

import java.io.Serializable;
import java.util.List;

public class BaseJson<T> implements Serializable {
    /**
     * An inner (non-static) class, so each instance needs an enclosing BaseJson.
     */
    public class _adDic{

        private String id;
        private String img;
        private String name;
        private String link;

        public int getNeedLogin() {
            return needLogin;
        }

        public void setNeedLogin(int needLogin) {
            this.needLogin = needLogin;
        }

        private int needLogin;

        public int getForceView() {
            return forceView;
        }

        public void setForceView(int forceView) {
            this.forceView = forceView;
        }

        private int forceView;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }

    /**
     * The field and the nested class share the name _adDic. In type position the name resolves to
     * the class.
     */
    private List<_adDic> _adDic;

    public List<BaseJson<T>._adDic> get_adDic() {
        return _adDic;
    }


    public void set_adDic(List<BaseJson<T>._adDic> _adDic) {
        this._adDic = _adDic;
    }

    public T getData() {
        return data;
    }

     //返回数据
    private T data;
     //错误码
    private int code;
    //状态码
    private int status;
    //错误消息
    private String msg;

    public int getCode() {
        return this.code;
    }

    public int getStatus() {
        return this.status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Either field can match on its own. For example, code 0 with status 200 still returns true.
     */
    public boolean isSuccess() {
        if (200 == this.code || 2 == this.code || 200 == this.status) {
            return true;
        }
        return false;
    }


    /**
     * True when either field holds 500.
     */
    public boolean isToken() {

        if (500 == this.code || 500 == this.status) {
            return true;
        }
        return false;
    }

    public boolean isError() {
        // A code of 1 counts as an error, but a status of 1 does not. With code 400 and status
        // 200, both isError and isSuccess return true.
        if (400 == this.code || 400 == this.status || 1 == this.code) {
            return true;
        }
        return false;
    }

    public boolean isCard() {
        if (604 == this.code || 604 == this.status) {
            return true;
        }
        return false;
    }

    public boolean isAccount() {
        if (401 == this.code || 401 == this.status) {
            return true;
        }
        return false;
    }
}
