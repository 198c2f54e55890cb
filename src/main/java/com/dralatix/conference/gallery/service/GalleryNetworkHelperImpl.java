/*
 * Uploads a gallery photo in two network steps and flags photos, reporting results through
 * caller-supplied QMCallback instances. An upload first calls the contributePhoto RPC with only
 * the user's authentication token. Its completion callback reads a "url" field from the response,
 * turns a Bitmap into bytes if no byte array was given, and posts the image as a multipart form to
 * that url. The multipart completion and progress callbacks then pass success or failure and
 * percentage progress to the caller. Reporting sends a single flagContent RPC. Each request builds
 * its own NetworkContext with the event's app id, the user's attendee id and caching turned off.
 */
package com.dralatix.conference.gallery.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.core.QMContext;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.NetworkManagerMultipartFormMetadata;
import com.dralatix.core.networking.NetworkProgressCallback;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.tools.notification.ProgressNotificationClassic;
import com.dralatix.core.tools.notification.ProgressNotificationUtility;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.BitmapDrawableUtil;
import com.dralatix.utility.BitmapDrawableUtilImpl;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryNetworkHelperImpl implements GalleryNetworkHelper {

	/**
	 * Log key used by the upload completion and progress callbacks.
	 */
	private static final String LOG_KEY_GALLERY_NETWORK_HELPER = "PhotoUpload";
	
	/**
	 * Sent as the second positional parameter of flagContent to name the kind of content being
	 * flagged.
	 */
	protected static final String PHOTOS_FLAG_TYPE = "Photos";

	/**
	 * Every request goes through this manager, so it must be injected before any upload or report
	 * call.
	 */
	@Inject
    NetworkManagerInterface networkManager;

	private QMGalleryComponent qmGalleryComponent;

	private ProgressNotificationUtility mProgressNotificationUtility;
	/**
	 * Converts a Bitmap to bytes only on the Bitmap upload path; setDrawableUtility can replace
	 * it.
	 */
	private BitmapDrawableUtil mDrawableUtility;

	/**
	 * Multipart boundary string returned by getPostUrlBoundary.
	 */
	private static final String POST_URL_BOUNDARY = "----------MyB0uNDryStr1ng4QuickMobile";
	/**
	 * Used only as the logging context for the callbacks.
	 */
	QMContext mQMContext;

	/**
	 * The QMContext is read once here, so the component's QMQuickEvent must already be available
	 * when the helper is built.
	 */
	public GalleryNetworkHelperImpl(QMGalleryComponent qmGalleryComponent) {
		this.qmGalleryComponent = qmGalleryComponent;
		mProgressNotificationUtility = new ProgressNotificationClassic();
		mDrawableUtility = new BitmapDrawableUtilImpl();
		mQMContext = qmGalleryComponent.getQMQuickEvent().getQMContext();
	}

	@Override
	public void uploadPhoto(Context context, byte[] photoBytes, String comment,
			QMCallback<Boolean> contributePhotoCallback,
			QMCallback<Integer> contributePhotoProgressCallback) {
		// The Bitmap argument is null, so the completion callback uploads these bytes as given.
		NetworkCompletionCallback contributePhotoNetworkCompletionCallback = getContributePhotoNetworkCompletionCallback(context, null, photoBytes, comment, contributePhotoCallback, contributePhotoProgressCallback);

		//Start upload for image
		contributePhotoRequest(contributePhotoNetworkCompletionCallback);
	}

	@Override
	public void uploadPhoto(final Context context, Bitmap photoBitmap,
	        			 String comment, QMCallback<Boolean> contributePhotoCallback,
	        			 QMCallback<Integer> contributePhotoProgressCallback) {
		
		// The byte array is null, so the Bitmap is converted only after contributePhoto returns a
		// usable url, and never if that first step fails.
		NetworkCompletionCallback contributePhotoNetworkCompletionCallback = getContributePhotoNetworkCompletionCallback(context, photoBitmap, null, comment, contributePhotoCallback, contributePhotoProgressCallback);

        //Start upload for image
        contributePhotoRequest(contributePhotoNetworkCompletionCallback);
	}

    @Override
    public void reportPhoto(String photoId, final QMCallback<Boolean> flagImageCallback) {
        // The result mapping is built before the request, and the request does not wait for it.
        NetworkCompletionCallback reportPhotoCallback = getReportPhotoCallback(flagImageCallback);

        QMQuickEvent qmQuickEvent = qmGalleryComponent.getQMQuickEvent();
        String url = qmQuickEvent.getRPCUrl(GALLERY_RPC_METHOD_NAMES.flagContent.name());
        NetworkContext networkContext = new NetworkContext();
        networkContext.setAppId(qmQuickEvent.getAppId());
        networkContext.cacheRequired = false;
        networkContext.attendeeId = qmQuickEvent.getQMUserManager().getUserAttendeeId();
        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = GALLERY_RPC_METHOD_NAMES.flagContent.name();
        // The server reads these parameters by position: token, content type, photo id, then an
        // empty string, in that order.
        requestBody.params = new ArrayList<>();
        requestBody.params.add(qmQuickEvent.getQMUserManager().getUserAuthenticationToken());
        requestBody.params.add(PHOTOS_FLAG_TYPE);
        requestBody.params.add(photoId);
        requestBody.params.add("");
        networkManager.callRPCMethodName(url, networkContext, requestBody, null, reportPhotoCallback);

    }

	/**
	 * Maps the outcome to a Boolean: no exception gives true, any exception gives false and passes
	 * it along. A null callback discards the outcome.
	 */
	protected NetworkCompletionCallback getReportPhotoCallback(final QMCallback<Boolean> flagImageCallback) {
        return new NetworkCompletionCallback() {
            @Override
            public void done(String result, com.dralatix.core.networking.NetworkManagerException e) {
                if (flagImageCallback != null) {
                    if (e == null) {
                        flagImageCallback.done(true, e);
                    } else {
                        flagImageCallback.done(false, e);
                    }
                }
            }
        };

	}

	/**
	 * First step of an upload: no image data is sent here. The response is expected to contain the
	 * url that receives the multipart upload.
	 */
	private void contributePhotoRequest(NetworkCompletionCallback contributePhotoNetworkCompletionCallback) {
		String url = qmGalleryComponent.getQMQuickEvent().getRPCUrl(GALLERY_RPC_METHOD_NAMES.contributePhoto.name());

		NetworkContext networkContext = new NetworkContext();
		networkContext.setAppId(qmGalleryComponent.getQMQuickEvent().getAppId());
		networkContext.cacheRequired = false;
		networkContext.attendeeId = qmGalleryComponent.getQMQuickEvent().getQMUserManager().getUserAttendeeId();
		QPJsonRequestBody requestBody = new QPJsonRequestBody();
		requestBody.method = GALLERY_RPC_METHOD_NAMES.contributePhoto.name();

		ArrayList<Object> contributePhotoParams = new ArrayList<>();
		contributePhotoParams.add(qmGalleryComponent.getQMQuickEvent().getQMUserManager().getUserAuthenticationToken());
		requestBody.params = contributePhotoParams;

		networkManager.callRPCMethodName(url, networkContext, requestBody, null, contributePhotoNetworkCompletionCallback, null);

	}

	/**
	 * Holds both image sources and both caller callbacks, and uses them only when the
	 * contributePhoto response arrives.
	 */
	protected NetworkCompletionCallback getContributePhotoNetworkCompletionCallback(final Context context,final Bitmap photoBitmap,final byte[] photoBytes, final String comment, final QMCallback<Boolean> contributePhotoCallback, final QMCallback<Integer> contributePhotoProgressCallback) {
		return new NetworkCompletionBaseCallback() {
			@Override
			public void done(String result, com.dralatix.core.networking.NetworkManagerException e) {
				// The base callback's handling runs before the result is checked.
				super.done(result, e);
				if (e == null) {
					String url = "";
					try {
						// If the result is not JSON or lacks "url", the exception is only logged
						// and url stays "". That case ends in the blank-url failure below, and a
						// response of {"url":""} does as well.
						JSONObject jsonObject = new JSONObject(result);
						url = jsonObject.getString("url");
					} catch (Exception exception) {
						QL.with(mQMContext, this).key("Contribute Photo").e("error parsing result from contribute photo - " + result, exception);
					}
					if (!TextUtils.isEmpty(url)) {
						// A non-null byte array takes precedence, and the Bitmap is used only when
						// no bytes were supplied.
						byte[] imageBytesToUpload = photoBytes;
						if (imageBytesToUpload == null && photoBitmap != null) {
							imageBytesToUpload = mDrawableUtility.convertBitmapToBytes(photoBitmap);
						}
						
						if (imageBytesToUpload != null) {
							NetworkContext networkContext = new NetworkContext();
							networkContext.setAppId(qmGalleryComponent.getQMQuickEvent().getAppId());
							networkContext.cacheRequired = false;
							networkContext.attendeeId = qmGalleryComponent.getQMQuickEvent().getQMUserManager().getUserAttendeeId();

							// getDeviceId returns a fixed string, which is sent as the UID form
							// field.
							String udid = getDeviceId();
							NetworkManagerMultipartFormMetadata metadata = new NetworkManagerMultipartFormMetadata();
							metadata.setFileFieldName("media");
							metadata.setFileName("media.jpg");
							metadata.setFileMimeType("image/jpeg");
							// The metadata's own extra-parameter map is filled in place and sent
							// with the file. A null comment is stored as is.
							Map<String, String> extraParams = metadata.getExtraParams();
							extraParams.put("UID", udid);
							extraParams.put("comment", comment);
							extraParams.put("authenticationToken", qmGalleryComponent.getQMQuickEvent().getQMUserManager().getUserAuthenticationToken());
							// Second step: the multipart request's completion and progress are
							// forwarded to the caller's callbacks.
							networkManager.multipartFormRequest(url, networkContext, imageBytesToUpload, metadata, getUploadPhotoNetworkCompletionCallback(contributePhotoCallback), getUploadPhotoNetworkProgressCallback(contributePhotoProgressCallback));
						} else {
							QL.with(mQMContext, this).key("Photo Upload").e("Photo upload does not have a valid image (byte[] or Bitmap)");
							// contributePhotoCallback is called without a null check on every
							// failure path, so callers must supply it.
							contributePhotoCallback.done(false, new IllegalArgumentException("PhotoUpload could not find image data to upload."));
						}
					} else {
						contributePhotoCallback.done(false, new IllegalArgumentException("PhotoUpload url from contributePhoto is blank or invalid."));
					}
				} else {
					// A failure of the contributePhoto RPC is passed on unchanged, and no upload
					// is attempted.
					contributePhotoCallback.done(false, e);
				}
			}
		};
	}

	/**
	 * Success requires both no network exception and a response that parses as a JSON object. For
	 * example, a response body of OK throws JSONException, sets message, and reports false.
	 */
	protected NetworkCompletionCallback getUploadPhotoNetworkCompletionCallback(final QMCallback<Boolean> contributePhotoCallback) {
		return new NetworkCompletionBaseCallback() {
			@Override
			public void done(String result, NetworkManagerException exception) {
				super.done(result, exception);
				boolean success = false;
				String message = null;
				try {
					// only checks that the response is valid JSON
					getJSONObject(result);
				}
				catch (JSONException e) {
					message = e.toString();
					QL.with(mQMContext, this).e("Error parsing success response for photo upload ", e);
				}
				if (exception == null && message == null) {
					success = true;
				}
				QL.with(mQMContext, this).key(LOG_KEY_GALLERY_NETWORK_HELPER).d("Photo upload callback success=" + success);
				
				if (!success) {
					if (exception == null) {
			    		// A synthetic exception is created only when the network call itself
			    		// succeeded but the body was not JSON. The parser message is appended
			    		// directly after the text.
			    		exception = new NetworkManagerException("Internal Server Error occurred while uploading photo" + message);
			    	}
					QL.with(mQMContext, this).key(LOG_KEY_GALLERY_NETWORK_HELPER).e("Photo upload callback failed with message " + exception.getMessage());
					contributePhotoCallback.done(success, exception);
				}
				else {
					// The exception here is always null, because success requires it.
					contributePhotoCallback.done(true, exception);
				}

			}
		};
	}

	/**
	 * Progress is forwarded only if a progress callback was supplied, and nothing is passed as its
	 * error.
	 */
	protected NetworkProgressCallback getUploadPhotoNetworkProgressCallback(final QMCallback<Integer> contributePhotoProgressCallback) {
		return new NetworkProgressCallback() {

			@Override
			public void processing(int progress) {
				QL.with(mQMContext, this).key(LOG_KEY_GALLERY_NETWORK_HELPER).d(String.format("progress of upload - %s", "" + progress));
				if (contributePhotoProgressCallback != null) {
					contributePhotoProgressCallback.done(progress, null);
				}
			}

			@Override
			public void finishedProcessing() {
				QL.with(mQMContext, this).key(LOG_KEY_GALLERY_NETWORK_HELPER).d("Finished photo upload");
				if (contributePhotoProgressCallback != null) {
					// On completion the caller always receives 100, whatever progress value was
					// reported last.
					contributePhotoProgressCallback.done(100, null);
				}
			}
		};
	}

	/**
	 * Returns boundary for multipart form post request
	 */
	protected String getPostUrlBoundary() {
		return POST_URL_BOUNDARY;
	}

	/**
	 * Always returns the same literal string, not an identifier read from the device.
	 */
	protected String getDeviceId() {
		return "android_id";
	}

    public void setDrawableUtility(BitmapDrawableUtil drawableUtility){
	    mDrawableUtility = drawableUtility;
    }

    /**
     * Throws JSONException unless result is the text of a JSON object.
     */
    public JSONObject getJSONObject(String result) throws JSONException {
        return new JSONObject(result);
    }
}
