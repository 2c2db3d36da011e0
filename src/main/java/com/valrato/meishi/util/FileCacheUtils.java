/*
 * Stores one object per cache file with Java serialization and reads it back. Both methods build
 * the path by joining Constant.BASE_CACHE and the file name directly. fileCache replaces any
 * earlier file and deletes a partly written one if writing fails. readObj returns null when the
 * file is absent or cannot be read back. Errors are printed, never thrown, so callers see only a
 * missing file or a null result.
 */
package com.valrato.meishi.util;

import com.valrato.meishi.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 文件缓存
 */
public class FileCacheUtils {

    /**
     * @param fileName 缓存文件
     * @param obj      要缓存的数据
     */
    public static void fileCache(String fileName, Object obj) {
        // A null object writes nothing and leaves any existing cache file as it was.
        if (obj != null) {
            // The path is plain concatenation, so BASE_CACHE must end with a separator for the
            // file to land inside that directory.
            File file = new File(Constant.BASE_CACHE + fileName);
            // The old copy is deleted first, so a failed write cannot leave stale data that
            // readObj would return.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                fos = new FileOutputStream(file);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(obj);
            } catch (Exception e) {
                e.printStackTrace();
                // Deleting the partial file makes readObj return null instead of reading a
                // truncated stream.
                file.delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * @param fileName 缓存文件
     * @return 返回读取的对象
     */
    public static Object readObj(String fileName) {
        // Uses the same path rule as fileCache, so a name written there is found here.
        File file = new File(Constant.BASE_CACHE + fileName);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);

            // The caller must cast the result to whatever type fileCache stored.
            // ClassNotFoundException is raised if that class cannot be loaded.
            return ois.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after one of the caught exceptions, because a successful read returns
        // inside the try.
        return null;

    }
}
