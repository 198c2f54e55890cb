package com.dralatix.conference.gallery.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Gallery photo upload and photo flagging. Results come back through QMCallback objects.
 */
public interface GalleryNetworkHelper {

	/**
	 * 
	 * @param photoBytes
	 * @param comment
	 * @param contributePhotoCallback the Callback w/ Boolean Success and a NetworkManagerException
	 * @param contributePhotoProgressCallback the Callback w/ Current Percentage Progress of the single photo upload and a throwable
	 */
	void uploadPhoto(Context context, byte[] photoBytes, String comment,
					 QMCallback<Boolean> contributePhotoCallback,
					 QMCallback<Integer> contributePhotoProgressCallback);

	/**
	 * The callback gets true when the flag request returns without a network exception. The
	 * response body is never examined.
	 */
	void reportPhoto(String photoId, QMCallback<Boolean> flagImageCallback);

	/**
	 * The Bitmap is only converted to bytes after the server hands out an upload url.
	 */
	void uploadPhoto(Context context, Bitmap photoBitmap, String comment,
					 QMCallback<Boolean> contributePhotoCallback,
					 QMCallback<Integer> contributePhotoProgressCallback);
}
