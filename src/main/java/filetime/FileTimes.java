package filetime;

import java.io.File;

/**
 * Modification times of scan files.
 */
public class FileTimes {

    /**
     * Milliseconds since the epoch; 0 when the file does not exist.
     */
    public static long lastModified(File file) {
        return file.lastModified();
    }
}
