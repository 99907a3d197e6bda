package com.drarivan.lgp2plib;

import android.util.Log;

import java.io.File;

/**
 * File helpers of the camera library.
 */
public class LgFile
{
    private static final String TAG = "LgFile";

    /**
     * Makes the folder and any missing parents. Returns true when the folder exists afterwards;
     * an existing folder or storage that can't be written is not an error for the callers.
     */
    public static boolean createDir(String Path)
    {
        if((Path==null)||(Path.equals(""))) return false;
        File Dir = new File(Path);
        try
        {
            if(Dir.isDirectory()) return true;
            if(!Dir.mkdirs()) Log.e(TAG,"createDir: 创建文件夹失败 "+Path);
        }
        catch (SecurityException e)
        {
            Log.e(TAG,"createDir: "+e.getMessage());
        }
        return Dir.isDirectory();
    }
}
