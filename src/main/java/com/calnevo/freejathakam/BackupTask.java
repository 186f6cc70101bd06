/*
 * Shows a chain of dialogs for browsing folders and reports the chosen absolute path to a
 * BackupCallback. setPath picks the starting folder and opens the first dialog. Each tap on a
 * subfolder updates the shared folder field and builds a new dialog for it, so folder always
 * matches the latest dialog's title. setReady must be called before a dialog is built for that
 * dialog to include the "New folder" button.
 */
package com.calnevo.freejathakam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * A folder-picker dialog for the backup: subfolders are walked into on tap, OK hands the current
 * folder to the callback; when ready, "New folder" creates a named subfolder.
 */
public class BackupTask {
    /**
     * Receives the absolute path of the folder on screen when OK is pressed.
     */
    public interface BackupCallback {
        void onFolderPicked(String folderName);
    }

    private Context context;
    private BackupCallback callback;
    /**
     * Read each time a folder dialog is built, so a change affects only dialogs shown afterwards.
     */
    private boolean ready;
    /**
     * The current folder, changed by taps on subfolders and by a successful mkdir, and read by
     * every button handler.
     */
    private File folder;

    public BackupTask(Context context, BackupCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setPath(String path) {
        // An empty path starts at the external storage root; any other string is used as a folder
        // path as given.
        folder = path.equals("") ? Environment.getExternalStorageDirectory() : new File(path);
        showFolder();
    }

    private void showFolder() {
        // Only directories are kept. listFiles returns null for a folder that can't be read, and
        // that case becomes an empty list below.
        File[] dirs = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory();
            }
        });
        final String[] names = new String[dirs == null ? 0 : dirs.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = dirs[i].getName();
        }
        // The names are sorted after copying, so the tap index "which" refers to this sorted array
        // rather than to the listFiles order.
        Arrays.sort(names);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(folder.getAbsolutePath())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Descends one level into the tapped name and builds a new dialog for it.
                        folder = new File(folder, names[which]);
                        showFolder();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFolderPicked(folder.getAbsolutePath());
                    }
                })
                .setNegativeButton("Cancel", null);
        if (ready) {
            builder.setNeutralButton("New folder", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    askFolderName();
                }
            });
        }
        builder.show();
    }

    private void askFolderName() {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("New folder")
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed name is trimmed and resolved under the current folder.
                        File created = new File(folder, input.getText().toString().trim());
                        // If mkdir fails, for example because the name already exists, folder
                        // stays unchanged and the same folder is shown again.
                        if (created.mkdir()) {
                            folder = created;
                        }
                        showFolder();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
