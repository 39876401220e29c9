/*
 * Creates a directory together with any missing parents, and returns true when the path is a
 * directory afterwards or already was one.
 */
package com.renvadex.seller.permission;

import java.io.File;

import com.renvadex.seller.support.AppLogger;

public class FileUtil {
    public static boolean createFolder(String path) {

        File file = new File(path);
        // mkdirs 여러개 mkdir 하나만.
        if (file.exists() && file.isDirectory() == true) {

            AppLogger.logInfo("FileUtil", "createFolder(path: " + path + "), folder already existed");

        } else {

            // When a regular file already sits at the path, mkdirs fails and false is returned.
            boolean bResult = file.mkdirs();

            if (bResult == true) {
                AppLogger.logInfo("FileUtil", "createFolder(path: " + path + "), folder successfully created");

            } else {
                AppLogger.logWarning("FileUtil", "createFolder(path: " + path + "), failed to create directory");
                return false;
            }
        }

        return true;
    }
}
