/*
 * Callback for a camera capture flow. It has one method per outcome (photo URI found with its
 * rotation, deletion request, unmounted card, cancellation, failures) plus one for logging
 * exceptions.
 */
package com.jallevan.Quantofa.Libraries;

import android.net.Uri;

import java.util.Date;

public interface CameraIntentHelperCallback {
    void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri,
            int rotateXDegrees);

    void deletePhotoWithUri(Uri photoUri);

    void onSdCardNotMounted();

    void onCanceled();

    void onCouldNotTakePhoto();

    void onPhotoUriNotFound();

    void logException(Exception e);
}
