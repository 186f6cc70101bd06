/*
 * Copies bundled HTML pages byte for byte from the app's report/web/ assets into an LSMEL
 * directory under the app's private files directory. copyHtmlAssets creates LSMEL and writes two
 * pages into it. copyAssetFolder copies one asset subfolder into a folder of the same name inside
 * LSMEL. Because copyAssetFolder creates only the last directory level, LSMEL must already exist,
 * so copyHtmlAssets has to run first. Failures are printed and swallowed, so callers get nothing
 * to check.
 */
package com.calnevo.freejathakam;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    public static File dataFile;
    public static File quoteFile;


    public static boolean isAstrologer=false ;

    public static void copyHtmlAssets(Context context){
        try {
            AssetManager am = context.getAssets();
            String filename = "report/web/dataentry.html";
            InputStream in = am.open(filename);
            String path = context.getFilesDir().toString();
            // mkdir fails silently if the directory already exists, and the copy still goes ahead.
            File lsmelDir = new File(path + File.separator + "LSMEL");
            lsmelDir.mkdir();
            FileOutputStream out = new FileOutputStream(path + File.separator + "LSMEL"+File.separator+"dataentry.html");
            int read;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks and writes only the count just read, so a 2500-byte file
            // goes out as 1024, 1024 and 452 bytes with no padding.
            while( ( read = in.read( buffer ) ) != -1){
                out.write(buffer,0,read);
            }
            in.close();
            out.flush();
            out.close();


            // Both copies share one try block, so if the first page fails, the second is never
            // attempted.
            filename = "report/web/getquote.html";
            in = am.open(filename);
            path = context.getFilesDir().toString();
            // FileOutputStream truncates an existing file, so running this again replaces the
            // earlier copies.
            out = new FileOutputStream(path + File.separator + "LSMEL"+File.separator+"getquote.html");
            buffer = new byte[1024];
            while( ( read = in.read( buffer ) ) != -1){
                out.write(buffer,0,read);
            }
            in.close();
            out.flush();
            out.close();

        }catch (IOException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void copyAssetFolder(Context context,String foldername) {
        try {
            AssetManager am = context.getAssets();
            String rootpath = "report/web/";
            // list returns bare entry names, so each path is rebuilt from them: for foldername
            // "css", the entry "a.css" is read from report/web/css/a.css and written to
            // LSMEL/css/a.css.
            String[] fileList = am.list(rootpath+foldername);
            String lsmelPath = context.getFilesDir().toString();
            File filePath = new File(lsmelPath + File.separator + "LSMEL"+File.separator+foldername);
            // mkdir creates no parents, so if LSMEL is missing it fails, every file open below
            // then fails, and each failure is only printed.
            filePath.mkdir();
            for(int i=0;i<fileList.length;i++) {
                //copy all files here

                String filename = rootpath+foldername+"/"+fileList[i];
                // A subdirectory entry makes open throw; that entry is skipped and the loop goes on.
                try (InputStream in = am.open(filename);
                     OutputStream out = new FileOutputStream(lsmelPath + File.separator + "LSMEL" + File.separator + foldername +File.separator+ fileList[i])) {
                    int read;
                    byte[] buffer = new byte[1024];
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


}
