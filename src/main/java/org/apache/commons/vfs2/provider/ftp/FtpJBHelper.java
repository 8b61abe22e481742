package org.apache.commons.vfs2.provider.ftp;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FtpJBHelper handles mostly file name listings and file properties.
 */
public class FtpJBHelper {

    /**
     * Static helpers only, so no instances.
     */
    private FtpJBHelper() {}

    /**
     * Change file modification timestamp using mdtm or mfmt commands.
     *
     * @param client
     * @param relPath
     * @param timestamp in epoch
     * @throws IOException
     */
    public static void changeModificationTimestamp(FTPClient client, String relPath, long timestamp) throws IOException {
        if (client.hasFeature("MFMT")) {
            mfmt(client, relPath, timestamp);
        } else {
            mdtm(client, relPath, timestamp);
        }
    }

    private static void mdtm(FTPClient client, String relPath, long timestamp) throws IOException {
        String dateAsString = parseDateToString(timestamp);
        // The timestamp goes before the path in this form of MDTM.
        int out = client.sendCommand("MDTM", dateAsString + " " + relPath);
        // Only reply 213 counts as success here, while MFMT accepts any 2xx reply.
        if (out != FTPReply.FILE_STATUS) {
            throw new IOException("Error changing MDTM: " + client.getReplyString());
        }
    }

    /**
     * Gives seconds precision with the milliseconds truncated, e.g. 1999 ms becomes
     * "19700101000001". A new formatter is built per call because SimpleDateFormat is not
     * thread-safe.
     */
    private static String parseDateToString(long timestamp) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        // Formats in GMT because MFMT and MDTM timestamps are UTC; the JVM default zone would
        // shift the time by its offset.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(new Date(timestamp));
    }

    private static void mfmt(FTPClient client, String relPath, long timestamp) throws IOException {
        String dateAsString = parseDateToString(timestamp);
        int out = client.mfmt(relPath, dateAsString);
        if (!FTPReply.isPositiveCompletion(out)) {
            throw new IOException("Error changing MFMT: " + client.getReplyString());
        }
    }

    /**
     * Get a list of files for the specified relative directory.
     * Uses MLSD when the server supports MLST and the listing is not forced, otherwise LIST.
     * @param relPath Directory name
     * @param ftpClient Connected FTPClient
     * @param forceList Always use LIST
     * @return Files in the requested directory
     * @throws IOException
     */
    public static FTPFile[] listFiles(String relPath, FTPClient ftpClient, boolean forceList) throws IOException {
        // forceList uses LIST even when the server advertises MLST.
        if (!forceList && ftpClient.hasFeature("MLST")) {
            return ftpClient.mlistDir(relPath);
        } else {
            return ftpClient.listFiles(relPath);
        }
    }

    /**
     * Get a list of files for the default directory.
     * Uses MLSD when the server supports MLST and the listing is not forced, otherwise LIST.
     * @param ftpClient Connected FTPClient
     * @param forceList Always use LIST
     * @return Files in the current directory
     * @throws IOException
     */
    public static FTPFile[] listFiles(FTPClient ftpClient, boolean forceList) throws IOException {
        if (!forceList && ftpClient.hasFeature("MLST")) {
            return ftpClient.mlistDir();
        } else {
            return ftpClient.listFiles();
        }
    }
}
