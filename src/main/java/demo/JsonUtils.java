/*
 * Loads a JSON config from the app's assets and copies five of its fields into static Res fields;
 * the asset is opened through MainActivity.mContext, which must already be set.
 */
package demo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

//解析本地包的配置文件
public class JsonUtils {
    public static String TAG = "JsonUtils";
    public static void readJson(String path){
        try {
            InputStream inputStream = MainActivity.mContext.getAssets().open(path);
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined with no separator, which leaves valid JSON parseable since line
                // breaks there are only whitespace.
                sb.append(line);
            }
            br.close();
            JSONObject jSONObject = new JSONObject(sb.toString());
            Res.gameUrl = jSONObject.get("gameUrl").toString();//访问的URL地址
            Res.localize = jSONObject.get("localize").toString();//当次包翻译文本
            Res.use4399 = jSONObject.getBoolean("use4399");//当次包是否执行4399
            Res.useTencent = jSONObject.getBoolean("useTencent");//当次包是否执行腾讯
            Res.usePhone = jSONObject.getBoolean("usePhone");//当次包是否执行本地
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
