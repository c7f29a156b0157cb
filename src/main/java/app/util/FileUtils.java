/*
 * Small file helpers for appending lines, truncating, reading a whole text file and creating the
 * app's directory tree. appendYbLog writes timestamped lines to one fixed log file under the app's
 * external files directory, and createDirIfMissing reports its exceptions through that log.
 * Failures are printed and swallowed rather than thrown, so callers learn of them only through a
 * return value where one exists.
 */
package app.util;

import android.text.TextUtils;

import com.welrevex.main.AppBuildInfo;
import com.welrevex.main.AppConfig;
import com.welrevex.main.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

public abstract class FileUtils {

    public static BaseApplication app = BaseApplication.INSTANCE;

    /**
     * Synchronized on the class so concurrent appends from different threads do not interleave; an
     * empty name or content writes nothing. println adds the line separator, so each call adds
     * exactly one line.
     */
    public static synchronized void appendToFile(String fileName, String content) {

        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(content)) {
            return;
        }

        FileWriter writer = null;
        PrintWriter out = null;


        try {
            File file = new File(fileName);
            // true opens in append mode; the file is created if absent, provided its directory
            // exists.
            writer = new FileWriter(file, true);
            out = new PrintWriter(writer);
            out.println(content);
            out.flush();
            writer.flush();

            out.close();
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (writer != null)
                    writer.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            try {
                if (out != null)
                    out.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }


    /**
     * Opening a FileWriter without append truncates the file to zero length, creating it if
     * absent.
     */
    public static void clearFile(String fileName) {
        // 清空文件
        File file = new File(fileName);
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);
            fw.write("");
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the timestamped line was written and both streams closed. Each line
     * is the time as year-month-day hour:minute:second, one space, then the content, then a
     * newline.
     */
    public static boolean appendYbLog(String content) {
        LogUtils.warn("xbl-locate-bug FileUtils logYbLog2File--->newLog:" + content);
        boolean flag = false;
        String rootDirPath = BaseApplication.INSTANCE.getExternalFilesDir("") + "/youban/.xiaobanlong/";
        String fileName = rootDirPath + "ybLog2.txt";
        File pathFile = new File(fileName);
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        // Both branches write the same way; a missing file is created first, which throws an
        // IOException when its directory does not exist, and false is then returned.
        if (!pathFile.exists()) {
            try {
                pathFile.createNewFile();
                fos = new FileOutputStream(fileName, true);
                osw = new OutputStreamWriter(fos, "UTF-8");
                osw.write(AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + content);
                osw.write("\n");
                osw.flush();
                osw.close();
                fos.close();
                flag = true;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (fos != null) fos.close();
                } catch (IOException ignored) {
                }
            }
        } else {
            try {
                fos = new FileOutputStream(fileName, true);
                osw = new OutputStreamWriter(fos, "UTF-8");
                osw.write(AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + content);
                osw.write("\n");
                osw.flush();
                osw.close();
                fos.close();
                flag = true;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (fos != null) fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return flag;
    }

    /**
     * Returns true whatever mkdirs did, since createDirIfMissing hands nothing back.
     */
    public static boolean createAppDirs() {

        FileUtils.createDirIfMissing(AppBuildInfo.rootDir);
        FileUtils.createDirIfMissing(AppBuildInfo.baseDir);
        FileUtils.createDirIfMissing(AppBuildInfo.baseDir + "/content/");
        FileUtils.createDirIfMissing(AppBuildInfo.logDir);
        FileUtils.createDirIfMissing(AppBuildInfo.tempDir);
        FileUtils.createDirIfMissing(AppBuildInfo.downloadDir);
        FileUtils.createDirIfMissing(AppBuildInfo.audioDir);
        FileUtils.createDirIfMissing(AppBuildInfo.imageDir);
        FileUtils.createDirIfMissing(AppBuildInfo.videoDir);

        return true;
    }

    /**
     * Returns null for a null or missing file. Each line gets the platform line separator
     * appended, so a file holding a, newline, b comes back as a and b each followed by a
     * separator; an empty file gives an empty string, and a read error returns the lines read so
     * far.
     */
    public static String readFileToString(File file) {

        if (file == null || !file.exists())
            return null;

        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        String line = null;

        try {
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append(System.getProperty("line.separator"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Only thrown exceptions are logged through appendYbLog; the boolean from mkdirs is not read.
     */
    public static void createDirIfMissing(String filepath) {
        try {

            File f = new File(filepath);
            if (!f.exists()) {
                f.mkdirs();
            }

        } catch (Exception e) {
            e.printStackTrace();
            appendYbLog("tryCreateDir--->Exception:" + e.getMessage() + ",dirPath:" + filepath);
        }
    }
}
