/*
 * Connects the OperateCenter SDK to the AbstractActivity channel interface. init registers the
 * command strings this class handles in sendStringData. onActivityCreate must run before any
 * command, because it builds the OperateCenter config from the "Calrevia.4399GameKey" meta-data
 * and sets mOpeCenter, which every command uses. sendStringData sends a command to login, account
 * switch, logout, server id or quit game, and login outcomes reach the game through
 * joyCallback.loginCallback as LoginDataEntity objects. onDestroy releases the OperateCenter
 * instance.
 */
package com.calrevia.sdk.m4399;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import com.calrevia.sdkbase.CalreviaConf;
import com.calrevia.sdkbase.define.AbstractActivity;
import com.calrevia.sdkbase.define.CalreviaListener;
import com.calrevia.sdkbase.define.LoginDataEntity;
import com.calrevia.sdkbase.util.JoyLogger;

public class M4399SDKImpl extends AbstractActivity {

    private static final String LOGIN = "4399_login";
    private static final String LOGOUT = "4399_logout";
    private static final String SWITCH_ACCOUNT = "4399_switch_account";
    private static final String SHOW_GAME_CIRCLE_DETAIL = "4399_show_game_circle_detail";
    private static final String SET_SERVER_ID = "4399_set_server_id";
    private static final String QUITE_GAME = "4399_quit_game";


    /**
     * gamekey
     */
    private static final String GAME_KEY = "Calrevia.4399GameKey";

    /**
     * Login result code that login reports as a cancellation instead of an error.
     */
    private static int LOGIN_CANCEL_CODE = 18;


    @Override
    public void init(String clientId, CalreviaListener.SDKFuncListener joyCallback) {
        super.init(clientId, joyCallback);

        writeLog("init");
        // Only the commands added here are handled by the switch in sendStringData.
        functionList.add(LOGIN);
        functionList.add(LOGOUT);
        functionList.add(SWITCH_ACCOUNT);
        functionList.add(SET_SERVER_ID);
        functionList.add(QUITE_GAME);
    }


    OperateCenter mOpeCenter;

    @Override
    public void onActivityCreate(Context context) {
        // The meta-data is read as an int and turned into text, so a value of 12345 becomes the
        // game key "12345".
        String gameKey = String.valueOf(CalreviaConf.getInstance().getIntMetaData(GAME_KEY));
        writeLog("onActivityCreate, get gameKey:" + gameKey);

        mOpeCenter = OperateCenter.getInstance();
        OperateCenterConfig config = new OperateCenterConfig.Builder(context)
                .setGameKey(gameKey) // 渠道定义的应用标识
                .setDebugEnabled(JoyLogger.isDebug()) // 是否启用Debug
                .setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE) // 悬浮按钮样式
                .setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT) // 悬浮按钮位置：左侧
                .build(); // 构建出配置对象
        mOpeCenter.setConfig(config);

        // The context is cast to Activity, so callers must pass an Activity here.
        mOpeCenter.init((Activity) context, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean isLogin, User userInfo) {
                /**
                 * 回调参数说明：
                 * isLogin：   表示当前是否有登录状态
                 * userInfo： 当前登录/用象信息；当isLogin为false时，userInfo为null
                 *
                 * 在本回调里，实现游戏初始化的结果判断，以决定游戏下一步操作
                 */
                writeLog("onInitFinished, isLogin:" + isLogin + "\nuserInfo:" + userInfo);
            }

            @Override
            public void onUserAccountLogout(boolean fromUserCenter) {
                /**
                 * 回调参数说明：
                 * fromUserCenter：  表示是否是从用户中心退出帐号导致的游戏本次登录帐号注销
                 *
                 * 在本回调里，游戏应判断当前登录是否有其它操作，
                 * 正常需要退出当前游戏应用进程，重新恢复到初始化调用状态
                 */
                writeLog("onUserAccountLogout, fromUserCenter:" + fromUserCenter);
            }

            @Override
            public void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo) {
                /**
                 * 回调参数说明：
                 * fromUserCenter：  表示是否由用户中心引发的帐号切换
                 * userInfo:        本次切换后的帐号信息
                 *
                 * 在本回调里，游戏应重新更新角色信息，在游戏内体现帐号切换后的状态变化
                 */
                writeLog("onSwitchUserAccountFinished, fromUserCenter:" + fromUserCenter + "\nuserInfo:" + userInfo);
            }
        });

    }

    @Override
    public void sendStringData(final Activity activity, String type, String message) {
        switch (type) {
            case LOGIN: {
                login(activity);
                break;
            }
            case SWITCH_ACCOUNT:
                // Only a successful switch is reported, as a new login; failures are just logged.
                mOpeCenter.switchAccount(activity, new OperateCenter.OnLoginFinishedListener() {

                    @Override
                    public void onLoginFinished(boolean isSuccess, int resultCode, User userInfo) {
                        /**
                         * 参数说明：
                         * isSuccess:       表示是否登录成功（包括切换登录）
                         * resultCode:      错误码
                         * userInfo:        当次登录后的用户信息
                         */

                        String msg = OperateCenter.getResultMsg(resultCode);
                        String strUserInfo = String.valueOf(userInfo);
                        JoyLogger.i(M4399SDKImpl.class, "onSwitchFinished, isSuccess:" + isSuccess + " resultCode:" + resultCode + " msg:" + msg+" userInfo:"+strUserInfo);
                        if (isSuccess) {
                            // Same field order as in login: uid, state used as the token, nick,
                            // and an empty last field.
                            joyCallback.loginCallback(new LoginDataEntity(userInfo.getUid(), userInfo.getState(), userInfo.getNick(), ""));
                        }

                    }
                });
                break;
            case LOGOUT:
                mOpeCenter.logout();
                break;
            case SET_SERVER_ID:
                // For this command the message carries the server id.
                mOpeCenter.setServer(message);
                break;
            case QUITE_GAME:
                mOpeCenter.shouldQuitGame(activity, new OperateCenter.OnQuitGameListener() {
                    @Override
                    public void onQuitGame(final boolean isQuit) {
                        // The activity is finished only when the SDK reports that the player chose
                        // to quit.
                        if (isQuit){
                            activity.finish();
                        }
                    }
                });
                break;
            default:
                // Unknown command types are only logged; no callback is made.
                writeError("sendBytesData type：" + type + "is not defined");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run safely before onActivityCreate, or a second time.
        if (mOpeCenter != null) {
            mOpeCenter.destroy();
            mOpeCenter = null;
        }
    }

    private void login(Activity activity) {
        mOpeCenter.login(activity, new OperateCenter.OnLoginFinishedListener() {

            @Override
            public void onLoginFinished(boolean isSuccess, int resultCode, User userInfo) {
                /**
                 * 参数说明：
                 * isSuccess:       表示是否登录成功
                 * resultCode:      错误码，取消登录时为LOGIN_CANCEL_CODE
                 * userInfo:        当次登录后的用户信息
                 *
                 * 根据登录结果回调登录成功、取消或失败
                 */

                String msg = OperateCenter.getResultMsg(resultCode);
                if (isSuccess) {
                    String uid = userInfo.getUid();
                    String userName = userInfo.getNick();
                    // The user's state value is passed as the login token.
                    String token = userInfo.getState();

                    LoginDataEntity loginInfo = new LoginDataEntity(uid, token, userName, "");
                    joyCallback.loginCallback(loginInfo);
                } else {
                    // Failures are split by result code: LOGIN_CANCEL_CODE is reported as CANCER,
                    // every other code as ERROR, both with the SDK's message text.
                    if (resultCode == LOGIN_CANCEL_CODE) {
                        LoginDataEntity loginInfo = new LoginDataEntity(CalreviaListener.ResultDefine.CANCER, msg);
                        joyCallback.loginCallback(loginInfo);
                    } else {
                        writeError("login error:" + msg);
                        LoginDataEntity loginInfo = new LoginDataEntity(CalreviaListener.ResultDefine.ERROR, msg);
                        joyCallback.loginCallback(loginInfo);
                    }
                }

            }
        });
    }

    @Override
    public String getSDKConfig(String type, String config) {
        // No configuration is provided; null is returned for every type.
        return null;
    }

    /**
     * Byte data is ignored for every type.
     */
    @Override
    public void sendBytesData(Activity activity, String type, byte[] data) {

    }
}
