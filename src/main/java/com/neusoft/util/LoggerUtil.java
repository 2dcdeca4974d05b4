/*
 * Appends timestamped lines to text files under BankTransLog on external storage, one folder per
 * day, and echoes each message to logcat. output creates the root and the day folder when they are
 * absent, opens the target file in "rw" mode, seeks to its end, and writes "HH:mm:ss " plus the
 * content and a newline. Content of "\n" or "" writes the newline alone. The day folder is fixed
 * when the class loads, so a process still running after midnight keeps writing to the earlier
 * day's folder. A folder that cannot be created stops the call after an error log, and an
 * IOException drops the message after printing its trace.
 */
package com.neusoft.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerUtil {

    private static final String TAG = LoggerUtil.class.getSimpleName();
    //Log存放根目录
    private static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/BankTransLog/";
    //日志所带日期当前精确到天，也可以按时间区分
    private static final String m_sDate = new SimpleDateFormat("yyyyMMdd/").format(new Date());
    /**
     * m_sDate ends in "/", so this path ends in a slash and file names can be appended directly.
     */
    private static final String m_sCurrFolderPath = LOG_FILE_PATH + m_sDate;
    private static final String DEFAULT_FILE_NAME = "BusinessActivityLog.txt";

    /**
     * fileName:文件名，当传入fileName为空时，默认将当前记录存放于以当前日期命名的文件夹下的默认日志文件中
     * content：记录内容
     */
    public static void output(String fileName, String content) {
        Log.i(TAG, content);
        File logDir = new File(LOG_FILE_PATH);
        //判断root日志存放文件夹是否存在，若不存在即创建
        if (!logDir.exists()) {
            if (!logDir.mkdirs()) {
                Log.e(TAG, "create logDir failed!");
                return;
            }
        }
        //判断以当前日期命名的文件夹是否存在，若不存在即创建
        File currFileDir = new File(m_sCurrFolderPath);
        if (!currFileDir.exists()) {
            if (!currFileDir.mkdirs()) {
                Log.e(TAG, "create currFileDir failed!");
                return;
            }
        }

        File file;
        // A null or empty fileName selects BusinessActivityLog.txt. SignInActivity always passes
        // null.
        if (TextUtils.isEmpty(fileName)) {
            file = new File(m_sCurrFolderPath + DEFAULT_FILE_NAME);
        } else {
            file = new File(m_sCurrFolderPath + fileName);
        }
        FileOutputStream outputStream = null;
        boolean bOpenOutStream = false;
        RandomAccessFile randomFile = null;
        try {
            // "rw" mode creates the file if it is missing. Seeking to its length makes each write
            // an append.
            randomFile = new RandomAccessFile(file, "rw");
            long fileLength = randomFile.length(); //移动文件记录指针到文件末尾 将要写入的数据追加到文件末尾
            randomFile.seek(fileLength);
            if (!content.equals("\n") && !content.equals("")) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss ");
                String sTimeStamp = simpleDateFormat.format(new Date()); //获得当前时间
                String sContent = sTimeStamp + content;  //内容中插入时间以做区分
                // getBytes uses the platform default charset.
                randomFile.write(sContent.getBytes());  //写入数据
            }
            randomFile.write("\n".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (randomFile != null) {
                    randomFile.close();
                }
                if (bOpenOutStream) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
