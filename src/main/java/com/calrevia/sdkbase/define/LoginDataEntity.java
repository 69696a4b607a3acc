/*
 * Carries a login outcome, the type handed to SDKFuncListener.loginCallback. The error constructor
 * turns a failure or cancel result into a localized message, and the two success constructors fill
 * the user fields and set SUCCESS with the message "success". Every string field starts as an
 * empty string, so a getter returns "" instead of null for anything a constructor leaves unset.
 */
package com.calrevia.sdkbase.define;

import com.calrevia.sdkbase.lang.LanguageManager;

public class LoginDataEntity {
    /*返回结果*/
    private CalreviaListener.ResultDefine result;
    /*返回信息*/
    private String msg = "";
    /*用户ID*/
    private String userID = "";
    /*用户Token*/
    private String token = "";
    /*用户Token Secret Key*/
    private String token_secret = "";
    /*用户账号Name*/
    private String accountName = "";
    /*用户邮箱*/
    private String email = "";

    /**
     * Only ERROR and CANCER are handled. ERROR is reported as SDKLoginError with the localized
     * failure text, and CANCER keeps its own code with the cancel text. Any other value leaves
     * result null and msg empty. The message language follows whatever LanguageManager currently
     * resolves.
     */
    public LoginDataEntity(CalreviaListener.ResultDefine ret, String errorInfo) {
        if (ret == CalreviaListener.ResultDefine.ERROR) {
            this.result = CalreviaListener.ResultDefine.SDKLoginError;
            msg = LanguageManager.getInstance().sdkLoginFailed();
        } else if (ret == CalreviaListener.ResultDefine.CANCER) {
            this.result = ret;
            msg = LanguageManager.getInstance().sdkLoginCancel();
        }
    }

    /**
     * 仅有一个Token的构造函数
     *
     * @param UID         用户ID
     * @param TOKEN       用户Token
     * @param AccountName 用户账号Name
     * @param email       用户邮箱信息
     */
    public LoginDataEntity(String UID, String TOKEN, String AccountName, String email) {
        this.result = CalreviaListener.ResultDefine.SUCCESS;
        this.msg = "success";
        this.userID = UID;
        this.token = TOKEN;
        this.accountName = AccountName;
        this.email = email;
    }

    /**
     * 仅有两个个Token的构造函数
     *
     * @param UID         用户ID
     * @param TOKEN       用户Token
     * @param Token_Key   用户TokenKey
     * @param AccountName 用户账号Name
     * @param email       用户邮箱信息
     */
    public LoginDataEntity(String UID, String TOKEN, String Token_Key, String AccountName, String email) {
        // Works like the four-argument constructor but also stores Token_Key as the token secret.
        this.result = CalreviaListener.ResultDefine.SUCCESS;
        this.msg = "success";
        this.userID = UID;
        this.token = TOKEN;
        this.token_secret = Token_Key;
        this.accountName = AccountName;
        this.email = email;
    }

    /**
     * 获取登陆结果
     */
    public CalreviaListener.ResultDefine getResult() {
        return result;
    }

    /**
     * 获取登陆信息
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 获取第三方用户ID
     */
    public String getUserID() {
        return userID;
    }

    /**
     * 获取用户Token凭证
     */
    public String getToken() {
        return token;
    }

    /**
     * 获取第三方用户账号名称
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * 获取第三方用户邮箱信息
     */
    public String getEmail() {
        return email;
    }
}
