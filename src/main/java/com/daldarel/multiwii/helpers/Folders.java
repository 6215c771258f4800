/*
 * Builds fixed storage paths under the external storage root and offers helpers to create them,
 * name files by timestamp and delete files by suffix. Every path is a static string derived from
 * FULL_PATH_TO_MAIN_FOLDER when the class initialises, so later changes to FOLDER_ON_SDCARD don't
 * update the others. CreateFolders should run before code writes into these folders.
 */
package com.daldarel.multiwii.helpers;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Folders {

    public static String FOLDER_ON_SDCARD = "EZ-GUI";
    public static String LOGS_EXTENSION = "el2";
    public static String LOGS_BLACKBOX_EXTENSION = "TXT";
    public static String MISSION_EXTENSION = "mission";
    /**
     * Resolved once at class load, so the storage root is read when the class is first used and is
     * not refreshed afterwards.
     */
    public static String FULL_PATH_TO_MAIN_FOLDER = Environment.getExternalStorageDirectory()+"/"+FOLDER_ON_SDCARD;
    public static String FULL_PATH_TO_LOGS_FOLDER = FULL_PATH_TO_MAIN_FOLDER+"/logs";
    public static String FULL_PATH_TO_MISSIONS_FOLDER = FULL_PATH_TO_MAIN_FOLDER+"/missions";
    public static String FULL_PATH_TO_MISSIONS_KML_FOLDER = FULL_PATH_TO_MISSIONS_FOLDER+"/kml";
    public static String FULL_PATH_TO_TEMP_FOLDER = FULL_PATH_TO_MAIN_FOLDER+"/temp";
    public static String FULL_PATH_TO_MWI_AUX_FOLDER = FULL_PATH_TO_MAIN_FOLDER+"/mwi_aux";
    public static String FULL_PATH_TO_DATA_FOLDER = FULL_PATH_TO_MAIN_FOLDER+"/data";
    public static String FULL_PATH_TO_CONVERTED_LOGS_FILES = FULL_PATH_TO_MAIN_FOLDER+"/converted_logs";
    public static String FULL_PATH_TO_LOGS_BLACKBOX = FULL_PATH_TO_MAIN_FOLDER+"/blackbox_logs";
    /**
     * Nested inside the data folder rather than the main folder, so it depends on
     * FULL_PATH_TO_DATA_FOLDER.
     */
    public static String FULL_PATH_TO_MODELS_CONFIG = FULL_PATH_TO_DATA_FOLDER+"/models";
    public static String FULL_PATH_TO_MSP_LTM_LOGS = FULL_PATH_TO_MAIN_FOLDER+"/raw_logs";
    public static String FULL_PATH_TO_DUMPS_FOLDER = FULL_PATH_TO_MAIN_FOLDER+"/dumps";

    /**
     * Each call goes through createFolder, which uses mkdirs, so missing parents such as the main
     * folder and missions folder are created along the way and the order of calls doesn't matter.
     */
    public static void CreateFolders()
    {
        createFolder(FULL_PATH_TO_LOGS_FOLDER);
        createFolder(FULL_PATH_TO_MISSIONS_FOLDER);
        createFolder(FULL_PATH_TO_MISSIONS_KML_FOLDER);
        createFolder(FULL_PATH_TO_MWI_AUX_FOLDER);
        createFolder(FULL_PATH_TO_TEMP_FOLDER);
        createFolder(FULL_PATH_TO_DATA_FOLDER);
        createFolder(FULL_PATH_TO_CONVERTED_LOGS_FILES);
        createFolder(FULL_PATH_TO_LOGS_BLACKBOX);
        createFolder(FULL_PATH_TO_MODELS_CONFIG);
        createFolder(FULL_PATH_TO_MSP_LTM_LOGS);
        createFolder(FULL_PATH_TO_DUMPS_FOLDER);
    }

    public static String GenerateFileNameWithDateAndTime()
    {
        // Uses the default locale and hyphens throughout, with a space between date and time and
        // no extension; callers append the extension themselves.
        return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date());
    }

    public static void createFolder(String folderPath)
    {
        File file = new File(folderPath);
        // An existing path is left alone; mkdirs' boolean result is ignored, so a failed creation
        // goes unnoticed here.
        if (!file.exists())
        {
            file.mkdirs();
        }
    }

    /**
     * Deletes only regular files directly inside folderPath whose names end with ext; subfolders
     * are not entered.
     */
    public static void deleteFilesInFolder(String folderPath, String ext)
    {
        File dir = new File(folderPath);
        boolean isDirectory = dir.isDirectory();
        Log.d("aaa", String.valueOf(isDirectory));
        // A missing path, a plain file or an unreadable directory all fall through and nothing is
        // deleted.
        if (isDirectory && dir.listFiles() != null) {
            {
                for (File f : dir.listFiles()) {
                    if (f.isFile()) {
                        Log.d("aaa", f.getName());
                        // Plain suffix match with no dot required, so ext "el2" also matches a
                        // name like "fileel2", and matching is case-sensitive.
                        if (f.getName().endsWith(ext)) {
                            Log.d("aaa", f.getAbsolutePath());
                            f.delete();
                        }
                    }
                }

            }
        }
    }


}
