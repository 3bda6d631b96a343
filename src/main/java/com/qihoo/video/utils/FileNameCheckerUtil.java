/*
 * Replaces characters that are not allowed in file names with underscores, either in a bare name
 * or in the last segment of a path.
 */
package com.qihoo.video.utils;

import java.io.File;

/**
 * 文件名称检查工具类
 */
public enum FileNameCheckerUtil {
    INSTANCE;

    /**
     * 检测和格式化文件名地址
     * 
     * @param fileName
     * @return
     */
    public String checkName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Each of \ < > " * | ! / : becomes "_", e.g. "a/b:c" becomes "a_b_c".
        return fileName.replaceAll("[\\\\<>\"*|!/:]", "_");
    }

    /**
     * 检测和格式化文件绝对路径地址
     * 
     * @param path
     * @return
     */
    public String checkPath(String path) {
        File f = new File(path);
        String parentPath = f.getParent();
        String fileName = f.getName();
        // Only the name part is changed; the parent directories are kept as File.getParent returns
        // them.
        return parentPath + File.separator + checkName(fileName);
    }

}
