/*
 * Writes log messages through HiLog at four severities. Each message is first cut into pieces of
 * at most 800 characters, and each piece is logged on its own with the tag in front. When the
 * class loads, it also creates a LogEventPrinter, which starts its daemon thread.
 */
package galvodor;

import com.hihonor.android.app.HiLog;

import java.util.ArrayList;
import java.util.Iterator;

/** @noinspection unused*/
public final class DMLog {
    public static void info(String tag, String msg) {
        // A null msg throws a NullPointerException in splitChunks before anything is logged.
        ArrayList chunkList = splitChunks(msg);
        for (Iterator it = chunkList.iterator(); it.hasNext(); ) {
            // The tag is repeated on every piece, so each log line carries its own source.
            HiLog.i(ILOG_DOMAIN, "DMLog", false, tag+":"+it.next(), new Object[0]);
        }
    }// 日志

    public static void debug(String tag, String msg) {
        ArrayList chunkList = splitChunks(msg);
        for (Iterator it = chunkList.iterator(); it.hasNext(); ) {
            HiLog.d(ILOG_DOMAIN, "DMLog", false, tag + ":" + it.next(), new Object[0]);
        }
    }

    public static void warn(String tag, String msg) {
        ArrayList chunkList = splitChunks(msg);
        for (Iterator it = chunkList.iterator(); it.hasNext(); ) {
            HiLog.w(ILOG_DOMAIN, "DMLog", false, tag+":"+it.next(), new Object[0]);
        }
    }

    public static void error(String tag, String msg) {
        ArrayList chunkList = splitChunks(msg);
        for (Iterator it = chunkList.iterator(); it.hasNext(); ) {
            HiLog.e(ILOG_DOMAIN, "DMLog", false, tag+":"+it.next(), new Object[0]);
        }
    }

    // Splits the message into pieces of at most ONE_CHUNK_LEN characters
    public static  ArrayList splitChunks(String desc) {    
        // Trace for a 1700-character message: the first pass adds [0,800), the second adds
        // [800,1600), and the third finds 1700 <= 2400 and adds [1600,1700) before returning.
        ArrayList arrayList = new ArrayList();
        int length = desc.length();
        int chunkSize = ONE_CHUNK_LEN;
        int i = 0;
        int chunkLength = chunkSize;
        // At 1700 / 800 = 2, passes for i = 0, 1 and 2 are allowed, so the final partial piece is
        // reached.
        while (i <= (desc.length() / chunkSize)) {
            // An empty string gives 0 <= 800 on the first pass, so the list holds one empty piece
            // and one empty line is logged. A message of exactly 1600 characters ends with
            // [800,1600) and no empty piece after it.
            if (length <= chunkLength) {
                String chunk = desc.substring(chunkLength - chunkSize, length);
                arrayList.add(chunk);
                return arrayList;
            }
            String chunk = desc.substring(chunkLength - chunkSize, chunkLength);
            arrayList.add(chunk);
            i++;
            chunkLength += chunkSize;
        }
        return arrayList;
    }

    static {
        new LogEventPrinter();
    }

    private static final int     ONE_CHUNK_LEN = 800;
    private static final int ILOG_DOMAIN           = 218119422;
}
