/*
 * Base for gallery detail screens that handles photo upload. A dialog offers picking an image or
 * capturing one with the camera, each started for a result, and a successful result opens the
 * upload screen with the image URI under PHOTO_IMAGE_PATH. The camera's target URI is kept in
 * outputFileUri between launch and result and is written to instance state, so it survives the
 * activity being recreated while the camera is open. setupActivity casts the generic component to
 * the gallery component that every step here uses.
 */
package com.dralatix.conference.gallery.view.details;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;

import java.io.File;

public abstract class GalleryDetailsParentFragmentActivity extends QMActionBarFragmentActivity {

	/**
	 * This code is public and distinct from the private codes 111 and 222, so subclasses can
	 * handle it in their own onActivityResult.
	 */
	public static final int THUMBNAIL_ACTIVITY_REQUEST_CODE = 131;
	protected static final int DIALOG_UPLOAD_PHOTO = 3;
	private static final int ACTIVITY_SELECT_IMAGE_REQUEST_CODE = 111;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 222;

	protected Uri outputFileUri = null;
    protected QMGalleryComponent qmGalleryComponent;

	protected void showUploadOptions() {
		// showDialog builds the dialog through onCreateDialog the first time and reuses it after
		// that.
		showDialog(DIALOG_UPLOAD_PHOTO);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alertDialog;
		// The labels use English fallbacks, and their order fixes the click indices: 0 picks from
		// the device and 1 captures.
		String[] UPLOAD_OPTIONS = { L.getString(L.OPTION_CHOOSE_FROM_GALLERY, "Choose from Gallery"),
				L.getString(L.OPTION_CAPTURE_PHOTO, "Capture a photo")};

		switch (id) {
		case DIALOG_UPLOAD_PHOTO:
			alertDialog = ActivityUtility.getAlertDialogBuilder(this)
			.setTitle(L.getString(L.DIALOG_UPLOAD_PHOTO, "Upload photo"))
			.setItems(UPLOAD_OPTIONS, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent i = qmGalleryComponent.getChoosePhotoFromDeviceIntent(GalleryDetailsParentFragmentActivity.this);
						startActivityForResult(i, ACTIVITY_SELECT_IMAGE_REQUEST_CODE);
						break;
					case 1:
						// The temp file URI is created before the camera starts and kept in the
						// field, because the capture result branch reads the image location from
						// it.
						outputFileUri = BitmapDrawableUtility.getTempImageOutputFileUri(GalleryDetailsParentFragmentActivity.this,qmContext);
						Intent b = qmGalleryComponent.getChoosePhotoFromCamera(GalleryDetailsParentFragmentActivity.this,outputFileUri);
						startActivityForResult(b, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
						break;
					default:
						break;
					}
				}
			})
			.create();
			break;
		default:
			alertDialog = super.onCreateDialog(id);
			break;
		}

		return alertDialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
					
		switch (requestCode) {
		case ACTIVITY_SELECT_IMAGE_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Intent intent = qmGalleryComponent.getPhotoUploadViewIntent(this);

				// For a device pick, the image URI comes back as the result intent's data.
				Uri selectedImage = imageReturnedIntent.getData();
				Bundle b = new Bundle();
				String path = selectedImage.toString();
				b.putString(QMBundleKeys.PHOTO_IMAGE_PATH, path);
				intent.putExtras(b);
				startActivity(intent);
			}
			break;
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Intent intent = qmGalleryComponent.getPhotoUploadViewIntent(this);
				Bundle b = new Bundle();
		 		File file = new File(outputFileUri.getPath());
		 		// The capture is announced as ready before the upload screen opens, and
		 		// PHOTO_CAMERA marks the image as camera-taken.
		 		BitmapDrawableUtility.notifyImageOutputFileReady(this, file);
	 			
				b.putString(QMBundleKeys.PHOTO_IMAGE_PATH, outputFileUri.toString());
				b.putBoolean(QMBundleKeys.PHOTO_CAMERA, true);
				intent.putExtras(b);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
        // Subclasses must call super.setupActivity before using qmGalleryComponent.
        qmGalleryComponent = (QMGalleryComponent) qmComponent;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(outputFileUri != null){
			outState.putString("cameraImageUri", outputFileUri.toString());
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		String cameraImageUri = savedInstanceState.getString("cameraImageUri");
		// A missing or empty saved value leaves outputFileUri unchanged.
		if(!TextUtils.isEmpty(cameraImageUri)){
			outputFileUri = Uri.parse(cameraImageUri);
		}
	}
}
