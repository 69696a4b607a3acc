/*
 * Sets up Bugly crash reporting when the application starts and limits report upload to the main
 * process, found by reading the current pid's name from /proc and comparing it with the package
 * name.
 */
package demo;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 *  bugly 异常日志捕获入口
 */

public class MSApplication extends Application {

    private static  String TAG = "MSApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG,"启动MSApplication");
        // 获取当前包名
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Upload is on when the name equals the package or could not be read; a process named as
        // the package plus :remote turns it off.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(context, strategy);
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private static String getProcessName(int pid) {

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            // cmdline has no line break, so readLine returns its whole content; trailing NUL
            // separators are stripped by trim, which removes characters up to U+0020.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only after a Throwable; onCreate treats this null as the main process.
        return null;
    }
}
