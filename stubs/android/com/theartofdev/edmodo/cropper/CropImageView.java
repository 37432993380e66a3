// Stand-in for Android-Image-Cropper (not served here).
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
