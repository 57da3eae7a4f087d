// Stand-in for the APICloud engine's utility class (a host program, not rebuilt here).
package com.uzmap.pkg.uzkit;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {

    /** Opens the file at a real path; IOException when it can't. */
    public static InputStream guessInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }
}
