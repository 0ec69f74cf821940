/*
 * Writes UTF-8 text to a named file in the app's cache directory, either replacing it or appending
 * to it. Failures are printed and swallowed, so the caller never learns whether the write worked.
 */
package com.ixlarel.www;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缓存文件工具
 */
public class CacheUtils {

    /** 把文本写入缓存目录下的文件，append为true时追加，否则覆盖 */
    public static void writeJson(Context context, String text, String fileName, boolean append) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(context.getCacheDir(), fileName), append);
            // Readers of the file must decode it as UTF-8.
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // out is still null when opening the file threw, and then there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
