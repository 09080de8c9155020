package com.vc.managephone.sharefriend.utils;

import java.io.File;

/**
 * 文件操作类.
 *
 */
public class FileUtil {

    /**
     * 单例
     */
    private static FileUtil fileUtil;

    /**
     * FileUtil.
     *
     * @return FileUtil
     */
    public static FileUtil getInstance() {
        // Lazy creation without synchronization; concurrent first calls may build two instances,
        // which is harmless because the class holds no state.
        if (fileUtil == null) {
            fileUtil = new FileUtil();
        }

        return fileUtil;
    }

    /**
     * default constructor.
     */
    private FileUtil() {
    }

    /**
     * create file，use filePathName.
     *
     * @param filePathName file path name.
     *
     * @return File
     */
    public File CreateFile(String filePathName) {
        // A null path yields null instead of throwing; callers must check the result.
        File file = null;
        if (filePathName != null) {
            file = new File(filePathName);
        }
        return file;
    }

    /**
     * judge file is exists.
     *
     * @param path path
     *
     * @return boolean
     */
    public boolean isFileExists(File path) {
        // A null File counts as not existing.
        if (path == null) {
            return false;
        }
        return path.exists();
    }

    /**
     * Judged is a directory, and there.
     *
     * @param path path
     *
     * @return boolean
     */
    public boolean isDirectoryExists(File path) {
        // isDirectory() is already false for a missing path, so the exists() check adds nothing;
        // null gives false.
        if (path != null && path.isDirectory() && path.exists()) {
            return true;
        }
        return false;
    }

}
