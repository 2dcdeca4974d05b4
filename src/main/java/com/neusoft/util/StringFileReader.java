/*
 * Reads a whole file as UTF-8 text. Each line is returned followed by "\n", so a last line with no
 * trailing newline still gets one.
 */
package com.neusoft.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class StringFileReader {

    public static String read(String filePathAndName) {
        File file = new File(filePathAndName);
        return read(file);
    }

    /**
     * Returns an empty result when the path is not an existing, readable regular file. An
     * IOException partway through returns the lines read up to that point.
     */
    public static String read(File file) {
        BufferedReader reader = null;
        StringBuffer bf = new StringBuffer();
        if (file.isFile() && file.exists() && file.canRead()) {
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                String line = "";
                // readLine strips "\r\n" as well as "\n", so "a\r\nb" comes back as "a\nb\n".
                while (null != (line = reader.readLine())) {
                    bf.append(line).append("\n");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The reader is closed on every path once it has been opened, including after a
                // read error.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bf.toString();
    }
}
