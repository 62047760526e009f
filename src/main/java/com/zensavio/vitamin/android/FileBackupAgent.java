/*
 * Backs up and restores one file in the app's files directory, named by joining ENVIRONMENT and
 * USERID_FILENAME, through the platform backup service. onCreate registers the helper under
 * FILES_BACKUP_KEY, and both transfers run while holding LOCK.
 */
package com.zensavio.vitamin.android;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class FileBackupAgent extends BackupAgentHelper {
    static final String TAG = "FileBakupAgent";
    static final String ENVIRONMENT = "PRODUCTION";
    static final String USERID_FILENAME = "001.bin";
    static final String FILES_BACKUP_KEY = "files";
    /**
     * Package-visible, so code that writes the file can synchronize on it too and not overlap a
     * backup or restore.
     */
    static final Object LOCK = new Object();

    @Override
    public void onCreate() {
        FileBackupHelper helper = new FileBackupHelper(this, ENVIRONMENT + USERID_FILENAME);
        addHelper(FILES_BACKUP_KEY, helper);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        Log.d(TAG, "Backup files...");
        synchronized (LOCK) {
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        Log.d(TAG, "Restore files...");
        synchronized (LOCK) {
            super.onRestore(data, appVersionCode, newState);
        }
    }
}
