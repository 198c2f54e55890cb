/*
 * Shows a list dialog of photo actions and forwards the chosen one to a PhotoChooseListener.
 * onAttach resolves the listener, preferring the target fragment and falling back to the host
 * activity. The listener must be set before onCreateDialog, which asks it whether a remove option
 * should appear. Each tap calls at most one listener method and then dismisses the dialog.
 */
package com.dralatix.conference.settings.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

public class PhotoChooseSourceDialogFragment extends QMDialogFragment {

    public static final int INTENT_CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 222;

    public static final int INTENT_ACTIVITY_SELECT_IMAGE_REQUEST_CODE = 122;

    private PhotoChooseListener mListener;

    public static final String TAG = PhotoChooseSourceDialogFragment.class.getName();

    private Uri cameraOutputUri;

    public static PhotoChooseSourceDialogFragment newInstance(){

        PhotoChooseSourceDialogFragment frag = new PhotoChooseSourceDialogFragment();
        return frag;
    }
    
    @Override
    public void onAttach(Activity activity) {
        // Verify that the target fragment or host activity implements the callback interface
        super.onAttach(activity);

        // Cast failures are swallowed, so a target fragment that does not implement the interface
        // falls through to the activity check instead of failing here.
        if(getTargetFragment() != null){
            try {
                mListener = (PhotoChooseListener) getTargetFragment();
            } catch (Exception e) {
            }
        }

        if(mListener==null) {
            try {
                mListener = (PhotoChooseListener) getActivity();
            } catch (Exception e) {
            }
        }
        

        // Neither candidate implemented the interface, so the dialog would have nothing to report
        // to. It fails at attach time rather than on the first tap.
        if (mListener == null) {
            throw new IllegalArgumentException("The actiivty or target fragment must implement " + PhotoChooseListener.class.getSimpleName());
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return ActivityUtility.getAlertDialogBuilder(mContext)
                .setTitle(L.getString(L.LABEL_EDIT_PHOTO, getString(R.string.LABEL_EDIT_PHOTO)))
                .setItems(getEditPhotoOptions(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the array from getEditPhotoOptions. Case 2 can
                        // only fire when canRemoveAttendeePhoto returned true and three options
                        // were shown.
                        switch (which) {
                            case 0: {
                                PhotoChooseSourceDialogFragment.this.mListener.requestPhotoCapture();
                            } break;
                            case 1: {
                                PhotoChooseSourceDialogFragment.this.mListener.requestPhotoCropFromPhotoUri(cameraOutputUri);
                            } break;
                            case 2: {
                                PhotoChooseSourceDialogFragment.this.mListener.removeAttendeePhoto();
                            } break;
                        }
                        // The dialog is dismissed after every tap, including an index that no case
                        // matches.
                        PhotoChooseSourceDialogFragment.this.dismiss();
                    }
                })
                .create();
    }
    
    private String[] getEditPhotoOptions(){
        String interactionChooseFromLibrary = L.getString(L.OPTION_CHOOSE_FROM_GALLERY, getString(R.string.ALERT_CHOOSE_EXISTING_PHOTO));
        String interactionTakePhoto = L.getString(L.OPTION_CAPTURE_PHOTO, getString(R.string.ALERT_TAKE_PHOTO));
        String interactionRemovePhoto = L.getString(L.BUTTON_REMOVE_PHOTO, getString(R.string.BUTTON_REMOVE_PHOTO));
        // The remove option is appended last. The first two indices are therefore identical in
        // both arrays, so the click switch works for either length.
        return mListener.canRemoveAttendeePhoto() ? new String[] {interactionChooseFromLibrary, interactionTakePhoto, interactionRemovePhoto} : new String[] {interactionChooseFromLibrary, interactionTakePhoto};
    }

    public static interface PhotoChooseListener{
        void requestPhotoCapture();
        void requestPhotoCropFromPhotoUri(Uri uri);
        boolean canRemoveAttendeePhoto();
        void removeAttendeePhoto();
    }

}
