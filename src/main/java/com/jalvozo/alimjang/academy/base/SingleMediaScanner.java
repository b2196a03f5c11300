package com.jalvozo.alimjang.academy.base;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Has one file scanned into the media store. MediaScannerConnection.scanFile connects, scans the
 * file and disconnects when the scan completes.
 */
public class SingleMediaScanner {

    public SingleMediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
