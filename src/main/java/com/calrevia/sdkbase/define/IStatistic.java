package com.calrevia.sdkbase.define;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Analytics backend contract. AssistMethod creates implementations by class name through a no-arg
 * constructor and calls init straight after, so init comes before any event call made through that
 * path.
 */
public interface IStatistic {
    /**
     * appId receives the gameKey passed to AssistMethod.getStatisticSDk.
     */
    void init(Context app, String appId);

    /**
     * 记录特定视图的浏览的事件. 例如，用提供的QQ / MicroBlog / FB创建登录的视图。
     *
     * @param contentType 将浏览内容的内容分类。例如。“结帐”视图
     * @param contentId   所提供的内容的标识符。例如。SKUID，“A1234”
     * @param contentName 提供的内容的名称。例如。 “骑士王冠”
     */
    void onEventViewContent(String contentType, String contentId, String contentName);

    /**
     * 记录游戏内角色创建的事件
     *
     * @param uid 用户id
     */
    void onEventCreateGameRole(String uid);

    /**
     * 记录游戏内发生购买项目的事件. 它应该在交易完成后被调用. 支付re-validation/updated失败不应该被计算在内。
     *
     * @param orderId   唯一订单标识符
     * @param productId 应用内产品SKU代码
     * @param payType   商品价格的货币代码  (e.g.,USD)
     * @param price     以货币特定的小精度单位为买收费
     *                  e.g.  $4.23会	记录为423
     * @param gamekey   厂家key
     * @param cp        透传参数
     * @param result    是否成功
     * @param count     用户实名认证年龄
     */
    void onEventPurchase(String orderId, String productId, String payType,
                         int price, String gamekey, String cp, boolean result, int count);


    /**
     * 记录用户登录的事件.
     *
     * @param method  用户登录方式
     * @param result  是否成功
     */
    void onEventLogin(String method, boolean result);

    /**
     * 用户注册的事件.
     *
     * @param method  用户登录方式
     * @param result  是否成功
     */
    void onEventRegister(String method, boolean result);

    /**
     * 记录游戏内等级、资历（或角色）级别的事件。
     *
     * @param level 玩家等级
     */
    void onEventUpdateLevel(int level);

    /**
     * 记录自定义事件.
     *
     * @param eventid 主要是区分事件作用
     * @param map     其他参数
     */
    void onEventCustomize(String eventid, JSONObject map);

    /**
     * 设置用户信息
     *
     * @param map 用户信息参数
     */
    void setUserInfo(HashMap map);
}
