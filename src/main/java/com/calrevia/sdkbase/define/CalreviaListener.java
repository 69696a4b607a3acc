package com.calrevia.sdkbase.define;

/**
 * Calrevia sdk回调
 */
public class CalreviaListener {
    /**
     * Generic callback. SwitchListener and BindListener fix T to String and redeclare onComplete
     * only to restate that signature.
     */
    public interface Result<T> {
        /**
         * 回调方法
         *
         * @param ret    结果标识
         * @param result 附属信息
         */
        void onComplete(ResultDefine ret, T result);
    }

    /**
     * 登陆回调
     */
    public interface LoginListener {
        /**
         * 回调方法
         *
         * @param ret    结果标识
         * @param result 用户ID
         */
        void onComplete(ResultDefine ret, String result);
    }

    /**
     * 第三方分享回调
     */
    public interface ShareListener {
        /**
         * 回调方法
         *
         * @param ret    结果标识
         * @param result 附属信息
         */
        void onComplete(ResultDefine ret, String result);
    }

    /**
     * SDK 映射回调
     */
    public interface SDKFuncListener {
        /**
         * 第三方分享回调
         *
         * @param ret    结果标识
         * @param result 附属信息
         */
        void shareCallback(ResultDefine ret, String result);

        /**
         * 登陆回调
         *
         * @param loginDataEntity 登陆数据实体类
         */
        void loginCallback(LoginDataEntity loginDataEntity);
    }

    /**
     * 切换模式
     */
    public interface SwitchListener extends Result<String> {
        @Override
        void onComplete(ResultDefine ret, String result);
    }

    /**
     * 获取第三方账号信息
     */
    public interface GetAccountInfoListener {
        /**
         * 回调方法
         *
         * @param code   结果标识
         * @param result 附属信息
         */
        void onComplete(ResultDefine code, String result);
    }

    /**
     * 绑定参数
     */
    public interface BindListener extends Result<String> {
        @Override
        void onComplete(ResultDefine ret, String result);
    }

    /**
     * 支付回调
     */
    public interface PurchaseListener {
        /**
         * 回调方法
         *
         * @param code   结果标识
         * @param result 附属信息
         */
        void onComplete(ResultDefine code, String result);
    }

    /**
     * 获取支付订单
     */
    public interface GetOrderListener {
        /**
         * 回调方法
         *
         * @param code            结果标识
         * @param result          附属信息
         * @param httpDataEntity  Http返回结果实体类
         */
        void onComplete(int code, String result, HttpDataEntity httpDataEntity);
    }

    /**
     * The int given to each constant is what value() returns. Codes 0 to 3 are generic and per-SDK
     * codes start at 1001. Nothing here checks that codes are unique, so a new constant must not
     * reuse an existing number.
     */
    public enum ResultDefine {
        SUCCESS(0),//成功
        ERROR(1),//错误
        /**
         * LoginDataEntity keeps this constant as the result and pairs it with the localized cancel
         * text.
         */
        CANCER(2), //取消
        /**
         * LoginDataEntity stores this in place of ERROR when it builds a failed login.
         */
        SDKLoginError(3),//SDK登录错误

        // 每个SDK对应的异常Code 请从 1001 开始
        VERIFY_PURCHASE_ERROR(1001), // 该订单已被嫌疑行为，无法支付

        // SDK 异常处理
        NETWORK_ERROR(1002), // 网络请求错误

        // Onestore
        ONESTORE_NEED_LOGIN(2001); // OneStore 需要登录后操作

        private final int value;

        ResultDefine(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
