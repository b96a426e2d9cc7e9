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
    private static volatile SdkLogAPI mInstance;

    private SdkLogAPI() {
    }

    /**
     * Creates the shared instance on the first call and returns it after that.
     */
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
        // Fire-and-forget upload: both callbacks are empty, so a failed post is neither retried
        // nor reported.
        DataSource.getInstance().trackSdkLogEvent(context, ename, logName, logContent, new IResponseListener<PostLogResponse>() {
            @Override
            public void onSucceed(PostLogResponse data) {

            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Same upload, but the caller learns of success or failure through its own listener.
     */
    public void trackSdkLogEvent(Context context, String ename, String logName, String logContent, IResponseListener<PostLogResponse> responseIResponseListener) {
        DataSource.getInstance().trackSdkLogEvent(context, ename, logName, logContent, responseIResponseListener);
    }

    private String PATH = null;

    /** Uploads the crash logs kept from earlier runs. */
    public void checkPart(Context context) {
        checkErrorLogAndUpload(context);
    }

    /**
     * Scans Crash/log/ under the app's private files folder; a missing folder or an empty listing
     * uploads nothing.
     */
    private void checkErrorLogAndUpload(Context context) {
        PATH = context.getFilesDir() + "/Crash/log/";
        try {
            File file = new File(PATH);
            if (file.exists()) {
                File[] logfile = file.listFiles();
                if (logfile != null && logfile.length != 0) {
                    LogUtils.e("log files " + logfile.length);
                    for (int i = 0; i < logfile.length; i++) {
                        final File file1 = logfile[i];
                        // Each read of up to 1024 bytes is posted as its own event, so a 2500-byte
                        // file goes out as three posts of 1024, 1024 and 452 bytes.
                        BufferedInputStream bf = new BufferedInputStream(new FileInputStream(file1));
                        byte[] b = new byte[1024];
                        int len = 0;
                        try {
                            while ((len = bf.read(b)) != -1) {
                                // Bytes are decoded with the platform default charset.
                                String s = new String(b, 0, len);
                                Log.e("ErrorLOG", s);
                                //upload
                                postLogToServer(context, s, file1);
                            }
                        } finally {
                            bf.close();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception ends the scan, so the remaining files are not read; the error is only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * The file is deleted only on a confirmed post, and any one confirmed chunk deletes the whole
     * file. A failed post leaves the file where it is.
     */
    private void postLogToServer(Context context, String s, final File file1) {
        trackSdkLogEvent(context, "crashlog", "crashlog", s, new IResponseListener<PostLogResponse>() {
            @Override
            public void onSucceed(PostLogResponse data) {
                if (file1 != null) {
                    LogUtils.e("postLogToServer onSucceed" + file1.getAbsolutePath());
                    file1.delete();
                }
            }

            @Override
            public void onFailed() {
                LogUtils.e("postLogToServer onFailed");
            }
        });
    }
}
