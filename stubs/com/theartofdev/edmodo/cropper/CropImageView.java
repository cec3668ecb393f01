/*
 * Stand-in for the image cropper library's CropImageView (see CropImage): only the Guidelines
 * values that Caller passes to the crop builder.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
