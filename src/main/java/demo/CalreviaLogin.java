package demo;

import android.util.Log;

import com.calrevia.sdk.CalreviaProxy;
import com.calrevia.sdkbase.define.CalreviaListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login result handler. On success it fetches the account info and sends the merged JSON to the
 * game; otherwise, or when the two can't be merged, it sends a payload holding only code 0 and
 * the SDK channel name.
 */
public class CalreviaLogin implements CalreviaListener.LoginListener {

    private static String TAG = "CalreviaLogin";
    @Override
    public void onComplete(CalreviaListener.ResultDefine resultDefine, String data) {
        Log.i(TAG,"LoginListener:"+ resultDefine +"--"+ data);

        if (resultDefine == CalreviaListener.ResultDefine.SUCCESS){
            CalreviaProxy.getInstance().getUserInfo(new CalreviaListener.GetAccountInfoListener() {
                @Override
                public void onComplete(CalreviaListener.ResultDefine resultDefine, String data2) {
                    Log.i(TAG,"GetAccountInfoListener:"+ resultDefine +"--"+data2);
                    try {
                        // data comes from the outer login callback. Its "token" and "channel"
                        // values are copied into the account-info JSON as "token" and "channelid".
                        JSONObject jsData = new JSONObject(data);
                        JSONObject jsData2 = new JSONObject(data2);
                        jsData2.put("token",jsData.get("token"));
                        jsData2.put("channelid",jsData.get("channel"));
                        // channel_id from the nested "data" object selects channelname. An id
                        // matching neither configured channel leaves channelname out.
                        int channelid = jsData2.getJSONObject("data").getInt("channel_id");
                        if(channelid == MainActivity.sdkPlatform.channelID_phone){
                            jsData2.put("channelname","phone");
                        }else if(channelid == MainActivity.sdkPlatform.channelID_4399){
                            jsData2.put("channelname","bralatix4399");
                        }
                        Log.i(TAG,"GetAccountInfoListener userInfoJson:" + jsData2.toString());
                        JSBridge.LoginData(jsData2.toString());
                    }catch (Exception e){
                        // Account info or login data without its fields: the game hears a failed login.
                        CalreviaLogin.this.onComplete(CalreviaListener.ResultDefine.ERROR, data2);
                    }

                }
            });
        }else{
            JSONObject jso = new JSONObject();
            try {
                jso.put("code",0);
                jso.put("channelname",MainActivity.sdkPlatform.SDKChannle);
                Log.i(TAG,"jso:"+jso.toString());
                JSBridge.LoginData(jso.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
