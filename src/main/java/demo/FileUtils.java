/*
 * Creates a timestamped text file for game log lines and appends to it. init picks external
 * storage when mounted, or the app's files directory otherwise, stores the directory and file name
 * in static fields and creates both; writeData appends one line to a given path. Callers build
 * that path from the static fields, so init must run before the first write.
 */
package demo;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

//本代码只作为写日志参考使用
public class FileUtils {
    //全局的日志路径
    public static String PATH_LOGCAT;
    //文件名字
    public static String FILE_LOGCAT;
    public static String TAG = "FileUtils";
    public Context context;

    public void init(Context context) {
        this.context = context;
        Date date = new Date();
        // Hyphens stand in for colons in the time, so 14:07:05 appears as 14-07-05 in the name;
        // each init call yields a new name unless it falls in the same second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        //简单的用当前的日期時間作为文件名字
        FILE_LOGCAT = formatter.format(date) + ".txt";
        //分别创建外部存储文件和应用的目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //当前设备有外部存储卡可以创建
            //linux的路径格式
            //${SDCARD}/MSH5_LogCat/xxx.txt
            PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "MSH5_LogCat/";
        } else {
            //没有就放在内部存储里面
            PATH_LOGCAT = context.getFilesDir().getAbsolutePath()
                    + File.separator + "MSH5_LogCat/";
        }

        Log.v(TAG, "PATH_LOGCAT:" + PATH_LOGCAT);
        Log.v(TAG, "FILE_LOGCAT:" + FILE_LOGCAT);
        //创建目录
        File file = new File(PATH_LOGCAT);
        if (!file.exists()) {
            Log.v(TAG, "文件夹不存在");
            // mkdir creates only the last directory of the path; when it returns false, createFile
            // is skipped.
            if (!file.mkdir()) {
                Log.v(TAG, "创建文件夹失败");
            } else {
                Log.v(TAG, "创建文件夹成功");
                //创建文件
                createFile();
            }
        } else {
            createFile();
        }
    }

    public void createFile() {
        try {
            File file = new File(PATH_LOGCAT + FILE_LOGCAT);
            if (!file.exists()) {
                Log.v(TAG, "文件不存在");
                if (!file.createNewFile()) {
                    Log.v(TAG, "创建文件失败");
                } else {
                    Log.v(TAG, "创建文件成功");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only on an IOException; a missing file first re-runs init, which replaces the
     * static file name, yet this write still uses the path passed in.
     */
    public boolean writeData(String path, String data) {
        File file = new File(path);
        if (!file.exists()) {
            init(context);
        }

        try {
            //向文件中追加数据
            Log.v(TAG, "writeData");
            // Mode "rwd" creates the file if absent and writes content synchronously to the
            // device; seeking to the current length makes each call append.
            RandomAccessFile out = new RandomAccessFile(file, "rwd");
            try {
                out.seek(file.length());
                out.write(data.getBytes());
                out.write("\n".getBytes());
            } finally {
                // Closing in finally releases the handle even when a write throws.
                out.close();
            }
            Log.v(TAG, "writeData end");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
