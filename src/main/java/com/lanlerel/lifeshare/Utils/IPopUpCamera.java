package com.lanlerel.lifeshare.Utils;

/**
 * Choice made in the image picker dialog (PopUtils.showImagePickerDialog).
 */
public interface IPopUpCamera {

    void btnCameraClicked();

    void btnChooseExistClicked();
}
