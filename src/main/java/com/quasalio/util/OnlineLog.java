/*
 * Appends log lines to text files under the app's external files directory, one file per process
 * tag per day. The first writeLog call made while storage is mounted runs initLogDir. That method
 * creates the directory, starts a single-thread executor whose thread runs a Looper hosting the
 * LogWriter handler, and queues a LogCleanTask on ThreadUtil's request executor. writeLog wraps
 * each message in a LogRecord and posts it to that handler, so file writes happen in order on one
 * background thread. LogCleanTask trims the directory by deleting the oldest files once it passes
 * 20 MB.
 */
package com.quasalio.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quasalio.date.DateUtils;
import com.quasalio.divination.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.Executors;

public class OnlineLog {

    public static void info(String tag, String msg) {
        // index into LEVEL_NAMES: "I"
        writeLog(2, tag, msg);
    }


    public static void error(String tag, String msg) {
        // index into LEVEL_NAMES: "E"
        writeLog(4, tag, msg);
    }

    /**
     * Assigned on the looper thread once it starts, and null until then; volatile so that calling
     * threads see the assignment.
     */
    private static volatile LogWriter writer;
    /**
     * Set inside initLogDir before the writer thread starts and never reset, so a later unmount is
     * not checked again.
     */
    private static volatile File logDir;
    /**
     * writeLog indexes this array directly with its level, so a level outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] LEVEL_NAMES = new String[]{"V", "D", "I", "W", "E"};


    /**
     * resolveProcessTag matches these as substrings of the process name.
     */
    private static String pushSuffix = ":push";
    private static String syncSuffix = ":sync";
    private static String widgetSuffix = ":widget";
    /**
     * Resolved lazily on the writer thread, then reused for every file name.
     */
    private static String currentTag;

    public static void writeLog(int level, String tag, String msg) {
        // The storage state is checked only until logDir is set. With storage unmounted, the
        // message is dropped after a platform log line.
        if (logDir == null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                initLogDir();
            } else {
                Log.e("LOG", "sdCard unmounted!");
                return;
            }
        }
        // Records that arrive before the looper thread assigns writer are dropped, which usually
        // includes the call that triggered initialization.
        if (writer != null) {
            LogRecord record = new LogRecord();
            record.level = LEVEL_NAMES[level];
            record.tag = tag;
            record.message = msg;
            writer.obtainMessage(0, record).sendToTarget();
        }
    }

    private static class LogRecord {
        /**
         * Time and thread are captured when the record is built on the calling thread, so file
         * lines show the caller rather than the writer thread.
         */
        private long time = System.currentTimeMillis();
        private String level;
        private String tag;
        private String message;
        /**
         * Thread id and priority, such as "12-5".
         */
        private String threadInfo = Thread.currentThread().getId() + "-" + Thread.currentThread().getPriority();
    }

    /**
     * Synchronized with a recheck so that concurrent first calls start only one writer thread.
     * Exceptions are swallowed, and if one occurs after logDir is set, initialization is not
     * retried.
     */
    private static synchronized void initLogDir() {
        if (logDir != null) {
            return;
        }
        try {
            logDir = new File(App.instance.getExternalFilesDir(null), "onlineLog");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            // The single task runs Looper.loop and does not return, so this executor's thread
            // serves the handler for the life of the process.
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    writer = new LogWriter(Looper.myLooper());
                    Looper.loop();
                }
            });

            // Cleanup runs once per process, right after initialization.
            ThreadUtil.executeRequest(new LogCleanTask());
        } catch (Throwable e) {
        }
    }

    private static class LogCleanTask extends ThreadUtil.NamedTask {

        public LogCleanTask() {
            super("Log Clean");
        }

        @Override
        public void run() {
            try {
                if (logDir == null) {
                    return;
                }
                long dirSize = 0;
                File[] files = logDir.listFiles();
                ArrayList<LogFile> fileList = new ArrayList<>();
                for (File file : files) {
                    if (file != null) {
                        dirSize += file.length();
                        fileList.add(new LogFile(file, file.lastModified()));
                    }
                }
                // The limit is 20 * 1024 * 1024 = 20,971,520 bytes; below it nothing is deleted.
                if (dirSize < 20 * 1024 * 1024) {
                    return;
                }
                // Sorted by lastModified in ascending order, so the oldest files come first.
                Collections.sort(fileList);
                Iterator<LogFile> itor = fileList.listIterator();
                while (itor.hasNext() && dirSize > 20 * 1024 * 1024) {
                    LogFile file = itor.next();
                    // The hasNext check keeps the last, newest file even when it alone exceeds the
                    // limit. With three 8 MB files (24 MB), the oldest is deleted, leaving 16 MB,
                    // and the loop stops.
                    if (itor.hasNext() && file != null) {
                        dirSize -= file.file.length();
                        file.file.delete();
                    }
                }
            } catch (Throwable e) {
            }
        }
    }


    private static class LogFile implements Comparable<LogFile> {
        long lastModified;
        File file;

        public LogFile(File file, long lastModified) {
            this.file = file;
            this.lastModified = lastModified;
        }

        public int compareByTime(LogFile obj) {
            return Long.compare(lastModified, obj.lastModified);
        }

        @Override
        public int compareTo(LogFile another) {
            return compareByTime(another);
        }
    }

    private static class LogWriter extends Handler {

        public LogWriter(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            if (!(obj instanceof LogRecord)) {
                return;
            }
            if (TextUtils.isEmpty(currentTag)) {
                currentTag = resolveProcessTag();
            }
            LogRecord record = (LogRecord) obj;
            // The file date comes from the time of writing, not from record.time, so a record
            // queued just before midnight can land in the next day's file.
            String date = DateUtils.formatDate("yyyy_MM_dd", System.currentTimeMillis());
            BufferedWriter bw = null;
            try {
                // Names look like "main_<yyyy_MM_dd>.txt".
                File file = new File(logDir, currentTag + "_" + date + ".txt");
                // The file is opened in append mode and closed again after each record.
                bw = new BufferedWriter(new FileWriter(file, true));
                // Each line reads "HH:mm:ss:SSS threadId-priority level/[tag]:message".
                String time = DateUtils.formatDate("HH:mm:ss:SSS", record.time);
                bw.append(time);
                bw.append(" ");
                bw.append(record.threadInfo);
                bw.append(" ");
                bw.append(record.level);
                bw.append("/[");
                bw.append(record.tag);
                bw.append("]:");
                bw.append(record.message);
                bw.append("\n");
                bw.flush();
            } catch (Throwable e) {
                // A failed write is reported only to the platform log, and the record is lost.
                Log.e("FLog", "Write: " + e);
            } finally {
                CollectionUtils.closeQuietly(bw);
            }
        }
    }

    /**
     * Checks push, sync and widget in that order; any other name, or an empty one, maps to "main".
     */
    private static String resolveProcessTag() {
        String processName = App.instance.getCurrentProcessName();
        if (!TextUtils.isEmpty(processName)) {
            if (processName.contains(pushSuffix)) {
                return "push";
            } else if (processName.contains(syncSuffix)) {
                return "sync";
            } else if (processName.contains(widgetSuffix)) {
                return "widget";
            }
        }
        return "main";
    }
}
