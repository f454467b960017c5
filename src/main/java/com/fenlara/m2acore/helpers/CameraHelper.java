/*
 * Starts the system camera app with an output file in the public Pictures directory and returns
 * that file's path. The caller can read the photo once the result arrives under request code
 * REQUEST_IMAGE_CAPTURE.
 */
package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraHelper {

    static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Returns null when no camera app resolves the intent or the file could not be created. The
     * file holds a photo only after the launched activity finishes.
     */
    public static String takePhotoAndRetrieveAddress(@NonNull Activity activity, String errorMessage) {
        // Intent per aprire app fotocamera
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                }
                // Avvia un'activity esterna in modo da ottenere la risposta
                if (photoFile != null) {
                    // The file is passed as a content URI through the FileProvider whose authority
                    // is the package name plus the suffix below. getUriForFile throws if no
                    // provider with that authority is declared.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".file_provider_authority", photoFile));
                    activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
        } else {
            // Nessuna app di supporto trovata
            M2AToastHelper.showWarningToast(activity, errorMessage);
        }
        if (photoFile != null) {
            return photoFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    private static File createImageFile() throws IOException {
        // Crea un file per salvare l'immagine
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ITALY).format(new Date());
        // createTempFile adds generated characters between the timestamped prefix and the .jpg
        // suffix. Two calls within the same second therefore still get distinct files.
        String imageFileName = "IMG_" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates storageDir
        storageDir.mkdirs();
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
}
