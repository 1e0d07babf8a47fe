// Stand-in for the platform's file helper: reads a text file or a stream.
package com.torravio.common;

import java.io.InputStream;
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

    /** The whole text of a stream, left open. */
    public static String readStream(InputStream pStream) throws Exception {
        return new String(pStream.readAllBytes(), StandardCharsets.UTF_8);
    }
}
