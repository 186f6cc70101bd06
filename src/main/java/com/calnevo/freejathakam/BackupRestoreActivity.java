/*
 * Backs up and restores the record files kept in the private LSMEL_PERSON_DATA directory as one
 * LSMELITE_DATA_BACKUP.dat file. BackupData and RestoreData are the click entry points. On Android
 * M and later without storage write permission, they first go through PermissionActivity.
 * onActivityResult then picks up the flow by request code: 2 continues a backup, 3 opens
 * FileChooser for a restore, and 0 reads the backup file from the chosen folder. Backup packs
 * every file into one checksum-prefixed string and writes it to the folder named in BackupTask's
 * callback. Restore checks that string with BackupUtils.isValidBackup and writes each entry back
 * into the private directory.
 */
package com.calnevo.freejathakam;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.AppConfig;
import app.RecordCodec;
import com.calnevo.freejataka.kannada.R;
import com.calnevo.freejathakam.o.AppPreferences;
import com.calnevo.freejathakam.o.EventLogger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class BackupRestoreActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used for toasts, permission checks and intents, so it
     * must not be read before onCreate runs.
     */
    Context context;

    /**
     * Folder name last delivered through BackupTask's callback; empty until the first pick.
     */
    private String backupPath;
    /**
     * Handed to each new BackupTask through setReady and flipped after every startBackup call, so
     * successive calls pass true, false, true and so on.
     */
    private boolean ready;

    public BackupRestoreActivity() {
        backupPath = "";
        ready = true;
    }

    /**
     * Reports whether file resolves to a location under dir. Both paths are canonicalised, so '..'
     * segments and symbolic links are resolved first. A trailing separator is added to dir, so a
     * sibling such as LSMEL_PERSON_DATA2 does not match, and neither does dir itself (an empty
     * entry name). Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates a BackupTask whose callback does the real backup once a folder name arrives; this
     * method itself writes no file.
     */
    private void startBackup() {
        BackupTask backupTask = new BackupTask(context, new BackupTask.BackupCallback() {
            @Override
            public void onFolderPicked(String folderName) {
                backupPath = folderName;
                File dir = getDir("LSMEL_PERSON_DATA", Context.MODE_PRIVATE);
                String[] fileList = dir.list();
                // With no files there is nothing to pack, so only a toast is shown.
                if (fileList.length == 0) {
                    Toast.makeText(context, "Nothing to Backup", Toast.LENGTH_SHORT).show();
                } else {
                    String dataString = "";
                    InputStreamReader fis = null;
                    File f = null;
                    // Each file becomes one '#'-separated entry: its name, then each line read
                    // with RecordCodec.readLine, each prefixed by '|'. Files a (lines x, y) and b
                    // (line z) give a|x|y#b|z.
                    for (int i = 0; i < fileList.length; i++) {
                        if (i > 0) {
                            dataString += "#";
                        }
                        dataString += fileList[i];

                        // If a file fails to read, its name stays in dataString with whatever
                        // lines were read before the failure, and the loop moves on to the next
                        // file.
                        try {
                            f = new File(dir, fileList[i]);
                            fis = new InputStreamReader(new FileInputStream(f));

                            String content;
                            while ((content = RecordCodec.readLine(fis)) != null) {
                                dataString += "|" + content;
                            }
                        } catch (IOException e) {
                        } finally {
                            // Closed in finally so each reader is released whether or not reading
                            // succeeded.
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException ignored) {}
                            }
                        }
                    }
                    // The write is attempted only when BackupUtils.isStorageAvailable reports
                    // true; otherwise the user is told the SD card is missing.
                    if (BackupUtils.isStorageAvailable()) {
                        File finalPath = new File(backupPath, "");
                        // The mkdirs result is not checked; if the folder cannot be made, the
                        // failure shows up as the IOException when the file is opened below.
                        if (!finalPath.exists()) {
                            finalPath.mkdirs();
                        }

                        // Backup file layout: checksum#name|line|line#name|line...
                        String finalDataString = BackupUtils.checksum(dataString) + "#" + dataString;

                        // The file name is fixed, so a later backup into the same folder replaces
                        // the earlier file.
                        File mediaFile = new File(finalPath, "LSMELITE_DATA_BACKUP.dat");
                        FileOutputStream fo;
                        try {
                            fo = new FileOutputStream(mediaFile);
                            try {
                                // The platform default charset is used here, and restore decodes
                                // with new String(bytes), which uses the same default.
                                fo.write(finalDataString.getBytes());
                            } finally {
                                fo.close();
                            }

                            Toast.makeText(context, "Backup File LSMELITE_DATA_BACKUP.dat Created.", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            Toast.makeText(context, "Backup Failed !", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "Data Backup Failed. SD Card not available.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // setPath receives backupPath as it stands now, before this task's callback assigns a new
        // value; on the first call it is empty.
        backupTask.setReady(ready);
        backupTask.setPath(backupPath);
        ready = !ready;
    }

    /**
     * Click handler. On API 23 and later without WRITE_EXTERNAL_STORAGE, it launches
     * PermissionActivity with perm_type 2 and waits for request code 2; otherwise it backs up at
     * once. AppConfig.sdkVersion is set in LSMEApplication.onCreate.
     */
    public void BackupData(final View view){
        if (AppConfig.sdkVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Intent permIntent = new Intent(context, PermissionActivity.class);
                Bundle b = new Bundle();
                b.putInt("perm_type", 2);
                permIntent.putExtras(b);
                startActivityForResult(permIntent, 2);
            } else {
                startBackup();
            }
        } else {
            startBackup();
        }
    }

    /**
     * Click handler that makes one startActivityForResult call. It launches PermissionActivity
     * under request code 3 when permission is missing, and otherwise FileChooser under request
     * code 0.
     */
    public void RestoreData(final View view)
    {
        Intent intent=null;
        int requestCode = 0;
        if (AppConfig.sdkVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                intent = new Intent(context, PermissionActivity.class);
                Bundle b = new Bundle();
                b.putInt("perm_type", 2);
                intent.putExtras(b);
                requestCode = 3;
            } else {
                intent = new Intent(BackupRestoreActivity.this, FileChooser.class);
            }
        } else {
            intent = new Intent(BackupRestoreActivity.this, FileChooser.class);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // FileChooser returned, so the file read is always LSMELITE_DATA_BACKUP.dat inside the
            // static FileChooser.currentDir.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    FileInputStream fileInputStream = null;
                    byte[] fileContents;
                    String content;
                    try {
                        File file = new File(FileChooser.currentDir, "LSMELITE_DATA_BACKUP.dat");
                        fileInputStream = new FileInputStream(file);
                        try {
                            // The whole file is read into one array sized from file.length(), and
                            // the text is trimmed before validation.
                            fileContents = new byte[(int) file.length()];
                            new DataInputStream(fileInputStream).readFully(fileContents);
                            content = new String(fileContents).trim();
                        } catch (IOException e) {
                            Toast.makeText(context, "Error Reading Backup File", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Nothing is written unless BackupUtils.isValidBackup accepts the full
                        // string.
                        if (BackupUtils.isValidBackup(content)) {
                            String[] cntArr = content.split("#");
                            String flname, dataStr;
                            // Index 0 holds the checksum, so entries start at 1.
                            for (int i = 1; i < cntArr.length; i++) {
                                // An entry with no '|' gets one appended, so the substrings below
                                // give its whole text as the name and an empty body; 'c' becomes
                                // file c with empty content.
                                String entry = cntArr[i].contains("|") ? cntArr[i] : cntArr[i] + "|";
                                flname = entry.substring(0, entry.indexOf("|")).trim();
                                // Everything after the first '|' becomes the file body, including
                                // later '|' separators: a|x|y restores file a with content x|y.
                                dataStr = entry.substring(entry.indexOf("|") + 1).trim();

                                File dir = getDir("LSMEL_PERSON_DATA", Context.MODE_PRIVATE);
                                File filePath = new File(dir, flname);
                                // Entries whose name resolves outside the private directory, such
                                // as ../x or an empty name, are skipped.
                                if (!isInsideDir(dir, filePath)) {
                                    continue;
                                }

                                FileOutputStream fos;
                                try {
                                    // append is false, so an existing file of that name is
                                    // truncated before writing.
                                    fos = new FileOutputStream(filePath, false);
                                    try {
                                        fos.write(dataStr.getBytes());
                                        // Write and open failures are dropped per file, and the
                                        // success toast below is shown after the loop in either
                                        // case.
                                        fos.close();
                                    } catch (IOException ignored) {}
                                } catch (FileNotFoundException ignored) {
                                }
                            }
                            Toast.makeText(BackupRestoreActivity.this, "Data Restored Successfully", Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(BackupRestoreActivity.this, "Restore Failed. Backup file is corrupted.", Toast.LENGTH_LONG).show();
                        }
                    } catch (FileNotFoundException e) {
                        Toast.makeText(context, "Error Opening Backup File", Toast.LENGTH_LONG).show();
                        return;
                    } finally {
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException ignored) {}
                        }
                    }
                }
                break;
            // Answer to the backup permission request: continue with startBackup on RESULT_OK,
            // otherwise close the screen.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    startBackup();
                } else {
                    finish();
                }
                break;
            case 3:
                // Answer to the restore permission request: on RESULT_OK, open FileChooser under
                // request code 0 so that case 0 handles its result.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(context, FileChooser.class);
                    startActivityForResult(intent, 0);
                } else {
                    finish();
                }
                break;
            default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        context = this;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Logs a visit event for this screen each time it comes to the foreground.
        EventLogger.logSimpleEvent( BackupRestoreActivity.this,"lsme_visit", new String[]{"none", "lsme_backup_restore_screen", AppPreferences.getUtmResource(this)});
    }
}
