/*
 * Builds file paths under external storage and copies an InputStream into a file there. Paths are
 * joined by plain string concatenation, so directory arguments must already end in a separator.
 */
package com.dorrobex.audioplayer;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Read once when the object is created, and always ends with a slash.
     */
    private String SDCARDPATH = Environment.getExternalStorageDirectory() + "/";

    //获取路径
    public String getSDCARDPATH() {
        return SDCARDPATH;
    }

    /**
     * The name is relative to SDCARDPATH.
     */
    public File creatSDFile(String fileName) {
        return new File(SDCARDPATH + fileName);
    }

    /**
     * 在sd卡上创建目录
     */
    public void createSDDir(String dirName) {
        // The argument is used as given and is not prefixed with SDCARDPATH.
        new File(dirName).mkdirs();
    }

    /**
     * 判断sd卡上的文件是否存在
     */
    public static boolean isFileExist(String fileName) {
        return new File(fileName).exists();
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File writeToSDCard(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            createSDDir(path);
            // path and fileName are concatenated directly, so "dir/" plus "a.mp3" works but "dir"
            // plus "a.mp3" gives "dira.mp3".
            file = new File(path + fileName);
            output = new FileOutputStream(file);
            //利用一个byte数组，作为数据缓存
            byte[] buffer = new byte[4 * 1024];//每次存4K
            int len;
            // The input stream is read to its end but never closed here; the caller still owns it.
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);//循环的write
            }
            //将缓存区中的数据全部写出到文件
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // a copy that stopped part way is not returned as if it were whole
            file = null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
