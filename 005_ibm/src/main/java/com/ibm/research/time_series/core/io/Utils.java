/*
 * Opens a file for reading whether it is gzip, zip or plain. getTextFileType sniffs the leading
 * bytes to choose between these, and inferInputStream wraps the file to match. Both methods print
 * failures to standard error instead of throwing, so a failure gives null or 0.
 */
package com.ibm.research.time_series.core.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipFile;

public class Utils {
    public static InputStream inferInputStream(String path) {
        InputStream result = null;
        try {
            // A missing or unreadable file is typed 0 here and then fails again in the default
            // branch, so result stays null.
            switch (getTextFileType(path)) {
                case 1:
                    FileInputStream fis = new FileInputStream(path);
                    try {
                        // The GZIPInputStream constructor reads the header at once, so a bad
                        // header throws here; the file stream is closed before rethrowing.
                        result = new GZIPInputStream(fis);
                    } catch (IOException e) {
                        fis.close();
                        throw e;
                    }
                    break;
                case 2:
                    final ZipFile zf = new ZipFile(path);
                    // Only the first archive entry is read. Closing the wrapper closes the entry
                    // stream and then, in the finally, the ZipFile, even if the first close fails.
                    result = new FilterInputStream(zf.getInputStream(zf.entries().nextElement())) {
                        @Override
                        public void close() throws IOException {
                            try {
                                super.close();
                            } finally {
                                zf.close();
                            }
                        }
                    };
                    break;
                default:
                    result = new FileInputStream(path);
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace(System.err);
        }
        return result;
    }

    /**
     * @return 1 for gzip, 2 for zip, 0 otherwise
     */
    public static int getTextFileType(String path) {
        try {
            RandomAccessFile raf = new RandomAccessFile(new File(path), "r");
            // Puts the first byte low and the second high to compare with
            // GZIPInputStream.GZIP_MAGIC; at end of file read() gives -1, which masks to 0xffff
            // and never matches.
            int magic = raf.read() & 0xff | raf.read() << 8 & 0xff00;
            raf.close();
            if (magic == GZIPInputStream.GZIP_MAGIC) {
                return 1;
            } else {
                raf = new RandomAccessFile(new File(path), "r");
                int fileSignature;
                try {
                    // Reads the first four bytes as a big-endian int; a shorter file throws
                    // EOFException, and the outer catch turns that into 0.
                    fileSignature = raf.readInt();
                } finally {
                    raf.close();
                }
                if (fileSignature == 1347093252 || fileSignature == 1347093766 || fileSignature == 1347094280) {
                    return 2;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace(System.err);
        }
        return 0;
    }
}
