/*
 * Deletes stale cache files on a new background thread so the caller is not blocked. A file
 * qualifies when its name is 12 characters long and its first eight characters parse as yyyyMMdd;
 * it is deleted when that date is more than seven days old.
 */
package app.util;

import com.welrevex.main.AppBuildInfo;
import com.welrevex.main.AppConfig;

import java.io.File;
import java.text.ParseException;

public abstract class OldFileCleaner {

    public static void deleteExpiredFiles() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File cacheDir = new File(AppBuildInfo.cacheDir);

                    // A missing cache directory means nothing to clean; listFiles can also return
                    // null, which is checked below.
                    if (!cacheDir.exists()) {
                        return;
                    }

                    File[] cacheFiles = cacheDir.listFiles();

                    if (cacheFiles != null) {
                        File file;

                        for (int i = 0, len = cacheFiles.length; i < len; i++) {
                            file = cacheFiles[i];

                            if (file.isFile() && file.getName() != null && file.getName().length() == 12) {

                                long fileCreateTime;
                                try {
                                    fileCreateTime = AppConfig.getDateFormat("yyyyMMdd").parse(file.getName().substring(0, 8)).getTime();
                                } catch (ParseException e) {
                                    // A name whose date does not parse is skipped; the scan goes on.
                                    continue;
                                }

                                // 1000*60*60*24*7 is 604,800,000 ms, seven days, and fits in an
                                // int. The parsed time is the start of the named day, so a name
                                // dated eight days back is removed and one dated six days back is
                                // kept.
                                if (System.currentTimeMillis() - fileCreateTime > 1000 * 60 * 60 * 24 * 7) {
                                    file.delete();
                                }
                            }
                        }
                    }
                } catch (Throwable tr) {
                    // Any other failure ends the whole scan.
                    tr.printStackTrace();
                }
            }
        })).start();
    }
}
