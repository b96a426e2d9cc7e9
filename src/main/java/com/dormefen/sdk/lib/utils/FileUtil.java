/*
 * Static helpers for files and directories on local storage, plus conversion of Java objects to
 * and from strings. Most methods report problems through their result instead of throwing: the
 * delete and create helpers return false, and readFile and the byte writeFile return null.
 * deleteFolder dispatches to deleteFile or to the recursive deleteDirectory. serialize and
 * deSerialization throw their exceptions and are inverse encodings that must be used as a pair.
 */
package com.dormefen.sdk.lib.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 文件操作辅助类
 */

public class FileUtil {


    /**
     * 删除文件
     *
     * @param filePath
     * @return 成功删除返回true遭遇错误返回false
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // A true isFile already implies the file exists, so directories and missing paths both
        // return false without deleting anything.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * @param filePath 文件夹路径
     * @return
     */
    public static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        // Deletes children depth first, e.g. for a/x.txt and a/b/y.txt it removes x.txt, empties
        // and removes b, then removes a. The first failure stops the loop and keeps this
        // directory, so a partly emptied tree can remain.
        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                //删除子文件
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {
                //删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {

            return false;
        }
        //删除当前空目录
        return dirFile.delete();

    }

    /**
     * 创建目录
     *
     * @param filePath
     * @return
     */
    public static boolean makeDir(String filePath) {
        File dir = new File(filePath);
        boolean flag = false;
        // Returns true only when the path did not exist and mkdirs created it along with any
        // missing parents; an existing directory or file gives false.
        if (!dir.exists()) {
            if (!filePath.endsWith(File.separator)) {
                filePath = filePath + File.separator;
            }
            flag = dir.mkdirs();
            return flag;
        }

        return flag;
    }

    /**
     * 创建文件
     *
     * @param filePath
     * @return
     */
    public static boolean createFile(String filePath) {
        File file = new File(filePath);
        boolean flag = false;
        // An existing path, or a path ending in the separator, gets false, so true always means a
        // new empty file was created.
        if (file.exists() || filePath.endsWith(File.separator)) {
            return flag;
        }
        // Missing parent directories are created first; if mkdirs reports failure, the method
        // stops with false.
        if (!file.getParentFile().exists()) {
            try {
                if (!file.getParentFile().mkdirs()) {
                    return flag;
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
        try {
            if (file.createNewFile()) {
                flag = true;
            }
        } catch (IOException e) {
            LogUtils.e(e.getMessage());

        }
        return flag;
    }


    /**
     * 创建目录
     *
     * @param destDirName 目标目录路径
     * @return 目录创建成功返回true，否则返回false
     */
    public static boolean createDir(String destDirName) {
        File dir = new File(destDirName);
        // Unlike makeDir, this prints each outcome to standard output; an existing file or
        // directory at the path returns false.
        if (dir.exists()) {
            System.out.println("创建目录失败，目标目录已存在！");
            return false;
        }
        if (!destDirName.endsWith(File.separator)) {
            destDirName = destDirName + File.separator;
        }
        // 创建单个目录
        if (dir.mkdirs()) {
            System.out.println("创建目录成功！" + destDirName);
            return true;
        } else {
            System.out.println("创建目录失败！");
            return false;
        }
    }


    /**
     * 删除文件或目录
     */
    public static boolean deleteFolder(String fileName) {
        // Missing paths return false before the type check, so deleteDirectory is only reached for
        // paths that exist.
        File f = new File(fileName);
        if (!f.exists()) {
            return false;
        }
        if (f.isFile()) {
            return FileUtil.deleteFile(fileName);
        } else {
            return deleteDirectory(fileName);
        }
    }

    public static boolean isExist(String fullPath) {
        File file = new File(fullPath);
        return file.exists();
    }

    /**
     * Reads to end of stream in 1 KB chunks and closes the stream in every case. Bytes are decoded
     * with the platform default charset. On a read error, the bytes gathered so far are still
     * returned.
     */
    public static String readStream(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return new String(out.toByteArray());
    }

    /**
     * 读取文件
     *
     * @param filePath
     * @return
     */
    public static String readFile(String filePath) {
        // An empty path gives null. Otherwise fos exists before the file is opened, so an
        // unreadable file yields an empty or partial string rather than null.
        String res = null;
        if (!TextUtils.isEmpty(filePath)) {
            ByteArrayOutputStream fos = null;
            BufferedInputStream ins = null;
            try {
                fos = new ByteArrayOutputStream();
                ins = new BufferedInputStream(new FileInputStream(filePath));
                byte[] buf = new byte[1024];
                int len;
                while ((len = ins.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ins != null) {
                        ins.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                // ByteArrayOutputStream.toString decodes with the platform default charset.
                res = fos.toString();
            }
        }
        return res;
    }

    public static void writeFile(String data, String path) {

        // Null or empty data writes nothing and leaves any existing file untouched. Otherwise
        // FileWriter replaces the file's contents, and I/O errors are swallowed.
        if (!TextUtils.isEmpty(data)) {
            File file = new File(path);
            FileWriter fileWriter = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                fileWriter = new FileWriter(file);
                fileWriter.write(data);
                fileWriter.close();
            } catch (IOException e) {

            } finally {
                try {
                    if (fileWriter != null) {
                        fileWriter.close();
                    }
                } catch (IOException e) {

                }
            }
        }
    }

    public static String writeFile(byte[] data, String path) {
        String res = null;
        // Returns null when data is null, the path is empty or the write fails.
        if (data == null || TextUtils.isEmpty(path)) {
            return res;
        }
        DataOutputStream dou = null;
        File file = null;
        try {
            file = new File(path);
            // When the path is not an existing file, missing parents are created and an empty file
            // is made first; FileOutputStream then truncates any old content.
            if (!file.isFile()) {
                if (!file.getParentFile().isDirectory()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            dou = new DataOutputStream(new FileOutputStream(file));
            dou.write(data);
            dou.flush();
        } catch (Exception e) {
            // A failed write returns null, like missing input.
            file = null;
        } finally {
            if (dou != null) {
                try {
                    dou.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (file != null) {
            // Success returns the absolute path, e.g. out/a.bin resolved against the working
            // directory.
            res = file.getAbsolutePath();
        }
        return res;
    }

    /**
     * 对象转为字符串
     */

    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

        objectOutputStream.writeObject(object);
        // ISO-8859-1 maps each byte to one char and back, so the binary stream survives as a
        // String; URL encoding then makes it plain text.
        String serStr = byteArrayOutputStream.toString("ISO-8859-1");
        serStr = URLEncoder.encode(serStr, "UTF-8");

        objectOutputStream.close();
        byteArrayOutputStream.close();
        LogUtils.d("serialize str =" + serStr);
        return serStr;
    }

    /**
     * 字符串转为对象
     */
    public static Object deSerialization(String str) throws IOException, ClassNotFoundException {

        // Reverses serialize step by step: URL-decode, turn back into bytes with ISO-8859-1, then
        // read a single object. Input not produced by serialize makes the object stream throw.
        String redStr = URLDecoder.decode(str, "UTF-8");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                redStr.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);
        Object object = objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();
        return object;

    }

}
