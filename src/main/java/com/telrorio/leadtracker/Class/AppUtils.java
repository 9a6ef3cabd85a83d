package com.telrorio.leadtracker.Class;

import android.app.Activity;
import android.os.Environment;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * Folders on external storage and the bottom ad banner.
 */
public class AppUtils {

    /** The app's folder on external storage; the others sit inside it. */
    private static final String APP_DIR = "LeadTracker";
    private static final String BACKUP_DIR = "Backup";
    private static final String ITEM_PHOTO_DIR = "ProductPhotos";
    private static final String LEAD_PHOTO_DIR = "LeadPhotos";

    /** Folder of the backup data file and its images, without a trailing separator; null when it can't be made. */
    public static String getBackupDir() {
        return getDir(BACKUP_DIR);
    }

    /** Folder of product photos, without a trailing separator; null when it can't be made. */
    public static String getItemPhotoDir() {
        return getDir(ITEM_PHOTO_DIR);
    }

    /** Folder of lead photos, without a trailing separator; null when it can't be made. */
    public static String getLeadPhotoDir() {
        return getDir(LEAD_PHOTO_DIR);
    }

    /**
     * External storage / APP_DIR / name as an absolute path, created when missing. Callers add
     * File.separator and the file name.
     */
    private static String getDir(String name) {
        File root = Environment.getExternalStorageDirectory();
        if (root == null) {
            return null;
        }
        File dir = new File(new File(root, APP_DIR), name);
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /** Puts a banner into the layout and asks it to load. */
    public static void loadBottomAd(Activity activity, LinearLayout layout) {
        if (activity == null || layout == null) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
