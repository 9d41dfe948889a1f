/*
 * Resolves the folder where the app keeps its files and builds File objects for files and
 * subfolders inside it. getAppDirectory picks one of three locations from the app's private shared
 * preferences. Every other method starts from its result and returns null when that result is null
 * or when anything throws. The getFile variants create the parent folders; the getDirectory
 * variants only build the path.
 */
package com.cydario.lecturerecordings;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalStorage
{
    private static final String TAG        = "LectureRecordings";
    private static final boolean log       = false;
    private static final String appName    = "LectureRecordings";
    /**
     * Read as true when absent, so the app-specific directory is used until this key is stored as
     * false.
     */
    public  static final String FALLBACK_METHOD = "ExternalStorage:fallbackMethod";
    public  static final String CUSTOM_METHOD   = "ExternalStorage:customMethod";
    public  static final String APP_DIRNAME     = "ExternalStorage:appDirname";
    public  static final String APP_FULL_DIRNAME= "ExternalStorage:appFullDirname";


    public static File getAppDirectory(Context context)
    {
        try {
            File directory = null;
            // 0: directory below external storage root, 1: full path, 2: app-specific external files directory
            int method = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(FALLBACK_METHOD, true) ?
                         2 : (context.getSharedPreferences(appName, Context.MODE_PRIVATE).getInt(CUSTOM_METHOD, 0) == 0 ? 0 : 1);

            switch(method) {
            case 0:
                File SDCardRootDir = Environment.getExternalStorageDirectory();
                if(SDCardRootDir != null) {
                    // Defaults to the app name as the subfolder when APP_DIRNAME is unset. An
                    // empty stored name leaves the result null.
                    String appDirname = context.getSharedPreferences(appName,Context.MODE_PRIVATE).getString(APP_DIRNAME, appName);
                    if(appDirname.isEmpty() == false) {
                        directory = new File(SDCardRootDir, appDirname);
                    }
                }
                break;
            case 1:
                // There is no default path: an unset or empty APP_FULL_DIRNAME leaves the result
                // null.
                String fullDirname = context.getSharedPreferences(appName,Context.MODE_PRIVATE).getString(APP_FULL_DIRNAME, "");
                if(fullDirname.isEmpty() == false) {
                    directory = new File(fullDirname);
                }
                break;
            case 2:
                // Null asks for the root of the app-specific external files folder, which itself
                // can be null when external storage is unavailable.
                directory = context.getExternalFilesDir(null);
                break;
            }

            return directory;

        } catch(Exception|Error e) { return null; }
    } // end getAppDirectory(context)

    public static File getFile(Context context, String filename)
    {
        try {
            File directory = getAppDirectory(context);
            if(directory != null) {
                // Creates the folder chain only. The returned File is a path, and no file is
                // created.
                directory.mkdirs();
                return new File(directory, filename);
            }

        } catch(Exception|Error e) { }

        return null;
    } // end getFile(context, filename)

    public static File getDirectory(Context context, String directoryName)
    {
        try {
            File directory = getAppDirectory(context);
            if(directory != null) {
                // An empty name returns the app directory itself. No folder is created here.
                if(directoryName.isEmpty() == false) {
                    return new File(directory, directoryName);
                } else {
                    return directory;
                }
            }

        } catch(Exception|Error e) { }

        return null;
    } // end getDirectory(context, directoryName)

    public static File getDirectory(Context context, String main, String sub)
    {
        try {
            File directory = getAppDirectory(context);
            // Joins the parts with the separator and skips an empty one. Main "a" and sub "b" give
            // "a/b", an empty main gives just "b", and both empty give the app directory.
            String directoryName = main.isEmpty() ? sub : (sub.isEmpty() ? main : main + File.separator + sub);
            if(directory != null) {
                if(directoryName.isEmpty() == false) {
                    return new File(directory, directoryName);
                } else {
                    return directory;
                }
            }

        } catch(Exception|Error e) { }

        return null;
    } // end getDirectory(context, main, sub)

    public static File getFile(Context context, String directoryName, String filename)
    {
        try {
            // Goes through getDirectory, so an empty directoryName puts the file directly in the
            // app directory.
            File directory = getDirectory(context, directoryName);
            if(directory != null) {
                directory.mkdirs();
                return new File(directory, filename);
            }

        } catch(Exception|Error e) { }

        return null;
    } // end getFile(context, directoryName, filename)

    public static File getFile(Context context, String main, String sub, String filename)
    {
        try {
            String directoryName = main.isEmpty() ? sub : (sub.isEmpty() ? main : main + File.separator + sub);
            File directory = getDirectory(context, directoryName);
            if(directory != null) {
                directory.mkdirs();
                return new File(directory, filename);
            }

        } catch(Exception|Error e) { }

        return null;
    } // end getFile(context, main, sub, filename)

}
