/*
 * Appends timestamped lines to text files in a per-day folder on external storage, and echoes each
 * entry to logcat. Each call to output creates the root and day folders if they are missing, then
 * writes one line to the named file.
 */
package com.neusoft.middleware;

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
	private final static String LOG_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/BankTransLog/";
	
	private final static String DEFAULT_FILE_NAME = "BusinessMiddlewareLog.txt";
	
	private final static String m_sDate = new SimpleDateFormat("yyyyMMdd/").format(new Date());
	
	/**
	 * The day folder path ends with a slash, so file names are appended directly; every write in
	 * this process uses the date taken when the class loaded.
	 */
	private static final String m_sCurrFolderPath = LOG_FILE_PATH + m_sDate;
	
	/**
	 * 打印内容到指定文件
	 * @param fileName，文件名
	 * @param content，打印内容
	 */
	public static void output(String fileName,String content){
		Log.i(TAG, content);
		
		//判断父目录是否存在，不存在就创建一个
		File filePath = new File(LOG_FILE_PATH);
		if (!filePath.exists() && !filePath.mkdirs()) {
			Log.e(TAG, "create logDir failed!");
			return;
		}
		
		//判断子目录（当天）是否存在，不存在就创建一个
		File file = new File(m_sCurrFolderPath);
		if (!file.exists() && !file.mkdirs()) {
			Log.e(TAG, "create currFileDir failed!");
			return;
		}
		
		// A null or empty name falls back to the default log file in the day folder.
		if (TextUtils.isEmpty(fileName)) {
			file = new File(m_sCurrFolderPath + DEFAULT_FILE_NAME);
		} else {
			file = new File(m_sCurrFolderPath + fileName);
		}
		
		FileOutputStream outputStream = null;
		RandomAccessFile randomFile = null;
		
		try {
			randomFile = new RandomAccessFile(file,"rw");
			// Seeking to the current length turns each write into an append instead of an
			// overwrite.
			randomFile.seek(randomFile.length());
			// Empty content or a lone newline writes only an empty line with no timestamp;
			// otherwise "pay ok" at 09:05:03 becomes "09:05:03 pay ok" plus a newline, encoded in
			// the platform default charset.
			if (!content.equals("\n")&&!content.equals("")) {
				String time = new SimpleDateFormat("HH:mm:ss ").format(new Date());
		        String tempContent = time+content;
		        randomFile.write(tempContent.getBytes());
			}
			randomFile.write("\n".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
            try {
                if (randomFile != null) {
                	randomFile.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
}
