// Stand-in for the platform's file helper: reads a text file.
package com.torravio.common;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class FileHelper {

    private FileHelper() {
    }

    /** The whole text of the file. */
    public static String readFile(String pPath) throws Exception {
        return new String(Files.readAllBytes(Paths.get(pPath)), StandardCharsets.UTF_8);
    }
}
