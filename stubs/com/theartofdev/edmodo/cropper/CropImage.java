package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Android Image Cropper's CropImage: the crop screen's request code and the reading
 * of its result, the cropped image's Uri carried as the result Intent's data.
 */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data == null ? null : data.getData());
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
