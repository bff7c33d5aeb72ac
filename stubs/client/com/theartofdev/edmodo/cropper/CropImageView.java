/*
 * Stand-in for Android-Image-Cropper's CropImageView (the library is not served here; see
 * CropImage): only its guideline modes are used. The replacement shows no crop window, so the
 * mode changes nothing.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
