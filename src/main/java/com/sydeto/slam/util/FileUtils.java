/*
 * Static helpers for local file work: listing the file names in a folder that end with a suffix,
 * sorted by a numeric prefix, and deleting, renaming, writing and reading whole files. Every
 * method catches its own exceptions and prints the stack trace. On failure a method returns an
 * empty list, false or an empty string, or does nothing, so callers learn of failure only from
 * those return values.
 */
package com.sydeto.slam.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

    /**
     * Returns only regular files directly inside filePath whose names end with fileSuffix. A
     * missing folder, an empty folder or any exception gives an empty list, never null.
     */
    public static List<String> listFileNames(String filePath, final String fileSuffix) {
        List<String> data = new ArrayList<>();
        try {
            File file = new File(filePath);
            if (file.exists()) {
                File[] files = file.listFiles();
                // listFiles gives null when the path is not a folder or cannot be read, so a plain
                // file path also ends here with an empty result.
                if (files != null && files.length > 0) {
                    List<File> fileList = Arrays.asList(files);
                    Collections.sort(fileList, new Comparator<File>() {
                        @Override
                        public int compare(File file1, File file2) {
                            // Null entries compare as equal to everything.
                            if (file1 != null && file2 != null) {
                                Integer f1 = parseFileIndex(file1.getName());
                                Integer f2 = parseFileIndex(file2.getName());
                                // Numeric-prefixed names are ordered, e.g. "2.x" before "10.x",
                                // after any other name, which counts as -1. Two other names compare
                                // equal, so those files keep their listed order.
                                if (f1 != -1 || f2 != -1) {
                                    return Integer.compare(f1, f2);
                                }
                            }
                            return 0;
                        }
                    });
                    // Arrays.asList is backed by the files array, so the sort above reordered this
                    // array and the loop sees the names in sorted order.
                    for (File child : files) {
                        //只查找文件
                        if (child.isFile()) {
                            String fileName = child.getName();
                            if (!TextUtils.isEmpty(fileName) && fileName.endsWith(fileSuffix)) {
                                data.add(fileName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns the digits before the first dot as a number; for example, "12.map" gives 12. A name
     * with no dot makes substring throw on index -1, and a prefix that parseInt rejects, such as
     * an empty one or one too large for an int, also throws. Both exceptions are caught, so those
     * names give -1 like any non-numeric prefix.
     */
    private static Integer parseFileIndex(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            try {
                int index = fileName.indexOf(".");
                String prefix = fileName.substring(0, index);
                if (TextUtils.isDigitsOnly(prefix)) {
                    return Integer.parseInt(prefix);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Gives false when nothing exists at the path. Otherwise it gives File.delete's result, which
     * is false for a folder that still holds files.
     */
    public static boolean deleteFile(String mapName) {
        try {
            File file = new File(mapName);
            if (!file.exists()) {
                return false;
            }
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gives false when the source is missing. Otherwise it gives File.renameTo's result, which can
     * be false without any exception being thrown.
     */
    public static boolean renameFile(String oldName, String newName) {
        try {
            File file = new File(oldName);
            if (!file.exists()) {
                return false;
            }
            return file.renameTo(new File(newName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null or empty content writes nothing and leaves any existing file as it was. Otherwise the
     * whole file is replaced, not appended to, with the content encoded in the platform default
     * charset.
     */
    public static void writeFile(String path, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = content.getBytes();
                outputStream.write(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file in a single read, using a buffer sized by available(), and decodes it as
     * UTF-8. A missing file or an error returns the empty string.
     */
    public static String readFile(String path) {
        String result = "";
        File file = new File(path);
        if (file.exists()) {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                result = new String(buffer, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
