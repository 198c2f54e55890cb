package com.dralatix.conference.settings.profileViewHolders;

/**
 * Photo actions of the My Profile photo row, carried out by the profile screen.
 */
public interface MyProfilePhotoActionListener {

    /**
     * The user wants a new photo (choose a source, crop, upload).
     */
    void requestUpdatePhoto();

    void removeProfilePhoto();

    /**
     * A photo was picked (from the gallery, or taken with the camera).
     */
    void onPhotoChosen(String imagePath, boolean isFromCamera);
}
