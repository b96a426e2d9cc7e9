/*
 * Sends SDK log events to the server through DataSource and uploads crash log files left on disk.
 * A lazily created singleton offers two trackSdkLogEvent forms: one ignores the outcome, and the
 * other hands it to the caller's listener. checkPart scans the app's files directory under
 * Crash/log, reads each file in chunks and posts every chunk as a "crashlog" event. A file is
 * deleted once one of its uploads reports success.
 */
package com.dormefen.sdk.lib.event;

import android.content.Context;
import android.util.Log;

import com.dormefen.sdk.lib.net.IResponseListener;
import com.dormefen.sdk.lib.repository.DataSource;
import com.dormefen.sdk.lib.repository.response.PostLogResponse;
import com.dormefen.sdk.lib.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class SdkLogAPI {
    /**
     * The field is volatile so that the double-checked locking in getInstance hands other threads
     * a fully built instance.
     */
    private static volatile SdkLogAPI mInstance;

    private SdkLogAPI() {
    }

    public static SdkLogAPI getInstance() {
        if (mInstance == null) {
            synchronized (SdkLogAPI.class) {
                if (mInstance == null) {
                    mInstance = new SdkLogAPI();
                }
            }
        }
        return mInstance;
    }

    /**
     * SDK log 事件，统一做上传服务。
     * @param context            上下文
     * @param ename              事件名称
     * @param logName            日志名称
     * @param logContent         日志内容
     */
    public void trackSdkLogEvent(Context context, String ename, String logName, String logContent) {
        DataSource.getInstance().trackSdkLogEvent(context, ename, logName, logContent, new IResponseListener<PostLogResponse>() {
            @Override
            public void onSucceed(PostLogResponse data) {

            }

            @Override
            public void onFailed() {
            }
        });
    }

    public void trackSdkLogEvent(Context context, String ename, String logName, String logContent, IResponseListener<PostLogResponse> listener) {
        DataSource.getInstance().trackSdkLogEvent(context, ename, logName, logContent, listener);
    }

    /**
     * Each scan sets this from the context's files directory, giving a path ending in /Crash/log/.
     */
    private String mLogPath = null;

    /** Uploads the crash logs kept from earlier runs. */
    public void checkPart(Context context) {
        checkErrorLogAndUpload(context);
    }

    private void checkErrorLogAndUpload(Context context) {
        mLogPath = context.getFilesDir() + "/Crash/log/";
        try {
            File file = new File(mLogPath);
            if (file.exists()) {
                File[] logFiles = file.listFiles();
                // listFiles returns null when the path is not a directory or cannot be read. A
                // null result and an empty folder both end the scan without uploading anything.
                if (logFiles != null && logFiles.length != 0) {
                    LogUtils.e("log files " + logFiles.length);
                    for (int i = 0; i < logFiles.length; i++) {
                        final File logFile = logFiles[i];
                        // Each read of up to 1024 bytes becomes its own upload. For example, a
                        // 2500-byte file is posted three times, with 1024, 1024 and 452 bytes.
                        BufferedInputStream bf = new BufferedInputStream(new FileInputStream(logFile));
                        byte[] b = new byte[1024];
                        int len = 0;
                        try {
                            while ((len = bf.read(b)) != -1) {
                                String s = new String(b, 0, len);
                                Log.e("ErrorLOG", s);
                                //upload
                                postLogToServer(context, s, logFile);
                            }
                        } finally {
                            bf.close();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // A failure while opening or reading any file stops the rest of the scan, and the
            // exception is only printed.
            e.printStackTrace();
        }
    }

    private void postLogToServer(Context context, String s, final File logFile) {
        trackSdkLogEvent(context, "crashlog", "crashlog", s, new IResponseListener<PostLogResponse>() {
            @Override
            public void onSucceed(PostLogResponse data) {
                // The file is deleted only on success, so a file whose uploads all fail stays on
                // disk and is read again on the next scan.
                if (logFile != null) {
                    LogUtils.e("postLogToServer onSucceed" + logFile.getAbsolutePath());
                    logFile.delete();
                }
            }

            @Override
            public void onFailed() {
                LogUtils.e("postLogToServer onFailed");
            }
        });
    }
}
