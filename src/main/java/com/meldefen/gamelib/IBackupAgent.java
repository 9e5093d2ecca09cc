/*
 * Gathers the absolute paths of ".sav" files found directly inside a given directory into a shared
 * static list, and registers them with the Android backup framework when the agent is created.
 * recurseDirSav must run in the same process before onCreate, or the list is empty and no helper
 * is added. onCreate turns each path into a name relative to the files directory before handing
 * the names to FileBackupHelper.
 */
package com.meldefen.gamelib;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.Vector;

public class IBackupAgent extends BackupAgentHelper {

    /**
     * Appended to and never cleared, so scanning the same directory twice adds duplicate entries.
     */
    public static Vector<String> filesToBackup = new Vector<String>();

    public static void recurseDirSav(String dir)
    {
        recurseInDirFrom(dir);
    }
    /**
     * Lists only direct children and does not descend into subfolders; a missing path, a plain
     * file or a failed listing (null) adds nothing.
     */
    private static void recurseInDirFrom(String dirItem) {
        File file = new File(dirItem);
        if(file.isDirectory())
        {
            file.list();
            File[] fileslist = file.listFiles(new MyDocFileFilter());

            if(null!=fileslist) {
                for (File f : fileslist)
                {
                    filesToBackup.add(f.getAbsolutePath());
                }
            }
        }
    }
    @Override
    public void onCreate() {
        Log.e("ttt", "IBackupAgent");
        if(0 != filesToBackup.size())
        {
            // FileBackupHelper takes names relative to the files directory
            String[] files = filesToBackup.toArray(new String[0]);
            for (int n = 0; n < files.length; n++)
                files[n] = getFilesDir().toURI().relativize(new File(files[n]).toURI()).getPath();
            FileBackupHelper myFileHelper = new FileBackupHelper(this, files);
            addHelper(FILES_BACKUP_KEY, myFileHelper);
        }

    }

    // A key to uniquely identify the set of backup data
    static final String FILES_BACKUP_KEY = "myfiles";

    static class MyDocFileFilter implements FileFilter {

        /**
         * Matching is case-sensitive, so "GAME.SAV" is rejected.
         */
        private final String[] myDocumentExtensions = {".sav"};

        @Override
        public boolean accept(File pathname) {
            boolean readable = false;
            if (pathname.isFile()) {
                for (String extension : myDocumentExtensions)  {
                    if (pathname.getName().endsWith(extension)) {
                        readable = true;
                        break;
                    }
                }
            }
            return (readable);
        }
    }

}
