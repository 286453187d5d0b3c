/*
 * Holds the logged-in user's login name and certification flag, read through getters only.
 */
package com.quarotro.oa.beans;

/**
 * 登录用户信息 (part of LoginResult).
 */
public class LoginResultObject {

    private String loginName;
    /** "1" = 认证用户 */
    private String certification;

    public String getLoginName() {
        return loginName;
    }

    public String getCertification() {
        return certification;
    }
}
