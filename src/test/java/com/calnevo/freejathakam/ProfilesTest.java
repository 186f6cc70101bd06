/*
 * Covers the person records kept in the app's private folders: the recent list on the home screen,
 * the Open screen of saved profiles, and backup to and restore from a file on external storage.
 * Backup and restore get the storage permission through PermissionActivity, then go on through
 * dialogs or FileChooser. Each started activity is built from the intent the screen launched, and
 * its result is handed back by hand. A backup file is a checksum followed by '#'-separated entries
 * of a profile name, '|' and the profile's contents; restore checks the checksum before writing
 * anything.
 */
package com.calnevo.freejathakam;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calnevo.freejataka.kannada.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfilesTest extends AppCase {
    /**
     * What onPageLoad hands the form for a reopened Asha record: the form's fields joined by '|',
     * with the place name followed by two spaces and the state.
     */
    static final String RECORD = "Asha|15/08/1990|22:30:00|Mysuru  Karnataka|05:30:E|IST|0|76:39:E|12:18:N|KAN|F|India|Mysuru";

    /**
     * Adapter rows are maps with the shown text under "First" and "Second".
     */
    static Map row(ListView list, int position) {
        return (Map) list.getAdapter().getItem(position);
    }

    /** Asha's report, after Save & Generate on the form. */
    void saveAsha(MainActivity main) {
        knownContact(main);
        bridge(openForm(main)).saveAndGenerateReport(form("Asha"));
        finishWork();
    }

    @Test
    public void theTwoNewestRecentRecordsAreListedAndReopenTheFilledForm() {
        MainActivity main = start();
        knownContact(main);
        for (String name : new String[] {"Arun", "Meera", "Asha"}) {
            bridge(openForm(main)).generateReport(form(name));
            finishWork();
        }
        // The folder lists in an order of its own: stamp its first name newest, so that order can't pass for the storing order.
        File dir = main.getDir("LSMEL_PERSON_DATA_RECENT", 0);
        String[] listed = dir.list();
        for (int i = 0; i < listed.length; i++) {
            // File i is stamped (i + 1) minutes old, so listed[0] is newest at one minute and
            // listed[2], at three minutes, is the one the list must drop.
            new File(dir, listed[i]).setLastModified(System.currentTimeMillis() - (i + 1) * 60000L);
        }
        // Pausing and resuming the home screen makes it list the recent folder again with the new
        // times.
        home.pause().resume();
        ListView recent = main.findViewById(R.id.lvBirthData);
        assertEquals(2, recent.getAdapter().getCount());
        assertEquals(listed[0], row(recent, 0).get("First"));
        assertEquals(listed[1], row(recent, 1).get("First"));
        // The second column shows date and time without seconds, two spaces apart.
        assertEquals("15/08/1990  22:30", row(recent, 0).get("Second"));
        recent.performItemClick(null, 0, 0);
        // Tapping a recent row opens the form filled with that person's record.
        assertEquals(RECORD.replace("Asha", listed[0]), bridge(next(main, DataEntryActivity.class)).onPageLoad());
    }

    @Test
    public void openListsTheSavedProfilesAndReopensOne() {
        MainActivity main = start();
        main.findViewById(R.id.btnOpenData).performClick();
        // With nothing saved, Open still lists the single placeholder row.
        assertEquals("No Data Found", row(next(main, OpenDataActivity.class).listView, 0).get("First"));

        saveAsha(main);
        main.findViewById(R.id.btnOpenData).performClick();
        OpenDataActivity open = next(main, OpenDataActivity.class);
        assertEquals(1, open.listView.getAdapter().getCount());
        assertEquals("Asha", row(open.listView, 0).get("First"));
        open.listView.performItemClick(null, 0, 0);
        // Reopening from Open hands the form the same record as the recent list does.
        assertEquals(RECORD, bridge(next(open, DataEntryActivity.class)).onPageLoad());

        offline();
        open.listView.performItemClick(null, 0, 0);
        // Offline, a tap on a saved profile shows the message instead of the form.
        assertEquals("Please turn on the Internet and try again.", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    BackupRestoreActivity backupScreen(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.backuprestore);
        return next(main, BackupRestoreActivity.class);
    }

    /** The user answers the storage permission that the screen asked PermissionActivity for. */
    void answerPermission(BackupRestoreActivity screen, boolean grant) {
        // The screen asks for the permission by starting PermissionActivity, which requests
        // WRITE_EXTERNAL_STORAGE and finishes with a result code that is fed back to the screen.
        Intent request = shadowOf(screen).getNextStartedActivity();
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            // Granting in the shadow application first lets later permission checks see the grant,
            // not only the result callback.
            shadowOf(screen.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        ask.onRequestPermissionsResult(11, new String[] {WRITE_EXTERNAL_STORAGE},
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        assertTrue(ask.isFinishing());
        // No intent data comes back; only the result code tells the screen whether the permission
        // was given.
        shadowOf(screen).receiveResult(request, shadowOf(ask).getResultCode(), null);
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, so the next dialog or toast
        // exists before the following step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupWritesTheProfilesIntoANewFolder() throws Exception {
        MainActivity main = start();
        saveAsha(main);
        BackupRestoreActivity screen = backupScreen(main);
        screen.findViewById(R.id.btnBackup).performClick();
        answerPermission(screen, true);
        // The neutral button leads to a folder-name prompt; Jataka is typed there, and the final
        // prompt is confirmed.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Jataka");
        press(name, DialogInterface.BUTTON_POSITIVE);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        File backup = new File(Environment.getExternalStorageDirectory(), "Jataka/LSMELITE_DATA_BACKUP.dat");
        String content = new String(Files.readAllBytes(backup.toPath()));
        String profile = new String(Files.readAllBytes(new File(main.getDir("LSMEL_PERSON_DATA", 0), "Asha").toPath()));
        // From the first '#' on, the backup holds '#', the profile name, '|' and the file's bytes;
        // the checksum before that is what isValidBackup checks.
        assertEquals("#Asha|" + profile, content.substring(content.indexOf('#')));
        assertTrue(BackupUtils.isValidBackup(content));
        assertEquals("Backup File LSMELITE_DATA_BACKUP.dat Created.", ShadowToast.getTextOfLatestToast());

        backup.delete(); // a full disk: the file opens, but no byte can be written to it
        Files.createSymbolicLink(backup.toPath(), new File("/dev/full").toPath());
        // This second backup needs only a single confirmation before it writes.
        screen.findViewById(R.id.btnBackup).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Backup Failed !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupNeedsThePermissionAndSomethingToBackUp() {
        MainActivity main = start();
        BackupRestoreActivity screen = backupScreen(main);
        screen.findViewById(R.id.btnBackup).performClick();
        answerPermission(screen, false);
        // A denied permission closes the backup screen.
        assertTrue(screen.isFinishing());

        screen = backupScreen(main);
        screen.findViewById(R.id.btnBackup).performClick();
        answerPermission(screen, true);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // With the permission but no saved profile, the backup stops at a toast.
        assertEquals("Nothing to Backup", ShadowToast.getTextOfLatestToast());
    }

    /** Restore on the screen: the file chooser walks into Jataka and picks the backup. */
    void restoreFromJataka(BackupRestoreActivity screen) {
        screen.findViewById(R.id.btnRestore).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, pick).setup().get();
        // FileChooser puts its ListView as the first child of the content view.
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (String name : new String[] {"Jataka", "LSMELITE_DATA_BACKUP.dat"}) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Names are matched against the adapter items, so the folder is entered first and
                // the file is then picked from its listing; break stops the scan once the list has
                // changed.
                if (list.getAdapter().getItem(i).equals(name)) {
                    list.performItemClick(null, i, i);
                    break;
                }
            }
        }
        // Picking a file finishes the chooser, and its result code goes back to the screen.
        assertTrue(chooser.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(chooser).getResultCode(), null);
    }

    @Test
    public void restoreBringsBackTheProfilesOfAnIntactBackupOnly() throws Exception {
        MainActivity main = start();
        File folder = new File(Environment.getExternalStorageDirectory(), "Jataka");
        folder.mkdirs();
        String data = "Asha|Name=Asha|DOB=15/08/1990|TOB=22:30:00";
        File backup = new File(folder, "LSMELITE_DATA_BACKUP.dat");
        // The checksum is taken over the 1990 text but the file holds 1991, so the check must
        // fail.
        Files.write(backup.toPath(), (BackupUtils.checksum(data) + "#" + data.replace("1990", "1991")).getBytes());
        BackupRestoreActivity screen = backupScreen(main);
        screen.findViewById(R.id.btnRestore).performClick();
        answerPermission(screen, true);
        restoreFromJataka(screen);
        assertEquals("Restore Failed. Backup file is corrupted.", ShadowToast.getTextOfLatestToast());
        File profile = new File(main.getDir("LSMEL_PERSON_DATA", 0), "Asha");
        // A corrupted backup writes no profile at all.
        assertFalse(profile.exists());

        data = "Ravi#" + data; // an empty profile file is backed up as its name alone
        // Ravi comes first with no '|', so it restores as an empty file; Asha's part after her
        // name becomes her file.
        Files.write(backup.toPath(), (BackupUtils.checksum(data) + "#" + data).getBytes());
        // The permission was granted on the first restore, so this one goes straight to the
        // chooser.
        restoreFromJataka(screen);
        assertEquals("Data Restored Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Name=Asha|DOB=15/08/1990|TOB=22:30:00", new String(Files.readAllBytes(profile.toPath())));
        assertEquals(0, Files.size(new File(main.getDir("LSMEL_PERSON_DATA", 0), "Ravi").toPath()));
    }
}
