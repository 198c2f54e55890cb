/*
 * Lets the user preview a photo, turn it in quarter turns, add a caption and upload it through the
 * gallery component. onCreate loads the layout, finds the views in setupActivity and then, in
 * bindContents, wires the buttons and decodes the image passed in the intent. The send menu item
 * opens a confirmation dialog, and its positive button starts the upload. When the upload
 * succeeds, the result callback dismisses the progress fragment, posts a gallery event and closes
 * the screen. On failure it only shows an error, so the user can try again. rotationInt is the
 * state shared by the rotate buttons and the upload: the on-screen rotation is only an animation,
 * and the bitmap is turned by the same angle just before sending.
 */
package com.dralatix.conference.gallery.view.upload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.gallery.event.QMGalleryOnPhotoUploadEvent;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;

import java.io.IOException;
import java.io.InputStream;

public class PhotoUploadActivity extends QMActionBarFragmentActivity {

    private static final String TAG = PhotoUploadActivity.class.getName();
    /**
     * Set in setupActivity by casting the component held by the base activity, so this screen only
     * works when that component is a QMGalleryComponent.
     */
    private QMGalleryComponent qmGalleryComponent;

    protected ImageView imageView;
    protected ImageButton rotateLeftButton;
    protected ImageButton rotateRightButton;
    protected Button cancelButton;
    protected EditText captionView;
    /**
     * Decoded preview bitmap, already turned to match the orientation stored for the image URI; it
     * is recycled in onDestroy.
     */
    protected Bitmap yourSelectedImage = null;
    /**
     * Rotated copy built for one upload; the upload result callback recycles it whether the upload
     * succeeded or failed.
     */
    protected Bitmap tempBitmapForUpload = null;
    /**
     * User rotation in degrees, always a multiple of 90; rotateImage resets it to 0 at every full
     * turn, so it stays between -270 and 270.
     */
    private int rotationInt = 0;
    private static String ROTATION_0 = "0";
    private static String ROTATION_1 = "90";
    private static String ROTATION_2 = "180";
    private static String ROTATION_3 = "270";

    /**
     * Ids handled by onCreateDialog; only the confirmation id is requested in this class.
     */
    private static final int DIALOG_CONFIRM = 987;
    private static final int DIALOG_SETTING_UP_UPLOAD_CONNECTION = 988;
    /**
     * Tag shared by showUploadProgressDialog and dismissUploadProgressDialog so the second can
     * find the fragment the first added.
     */
    private static final String DIALOG_TAG_UPLOAD_PHOTO = "PhotoUpload";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupActivity must run before bindContents, because bindContents attaches listeners to
        // the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_photo);
        setupActivity();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        this.qmGalleryComponent = (QMGalleryComponent) qmComponent;

        imageView = (ImageView) findViewById(R.id.imageView);
        rotateLeftButton = (ImageButton) findViewById(R.id.rotateLeftButton);
        rotateRightButton = (ImageButton) findViewById(R.id.rotateRightButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        captionView = (EditText) findViewById(R.id.captionView);

        // Bounds the preview to a quarter of the window height and half its width, keeping the
        // aspect ratio.
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight(ActivityUtility.getWindowHeight(this) / 4);
        imageView.setMaxWidth(ActivityUtility.getWindowWidth(this) / 2);

        // L supplies a localized label, with the bundled string resource passed as the fallback;
        // the same pattern is used for every user-facing text below.
        captionView.setHint(L.getString(L.LABEL_PHOTO_DESCRIPTION, getString(R.string.LABEL_PHOTO_DESCRIPTION)));
    }

    private void contributePhoto() {
        // Does nothing when offline, so no progress dialog is shown and no analytics event is
        // reported.
        if (ActivityUtility.isOnlineForAction(this)) {
            String comments = captionView.getText().toString();
            // Bakes the preview rotation into a new bitmap, so the server gets the image as the
            // user sees it; for example, a rotationInt of -90 rotates it back a quarter turn.
            this.tempBitmapForUpload = BitmapDrawableUtility.rotateBitmap(yourSelectedImage, rotationInt);

            qmGalleryComponent.uploadPhoto(this,
                    tempBitmapForUpload,
                    comments,
                    getUploadCallback(),
                    getUploadProgressCallback());
            // The analytics report and progress dialog follow the call without waiting, so
            // uploadPhoto is expected to finish later through the callback.
            qmQuickEvent.getQMAnalyticsHelper().reportAnalyticsByKey(QMGalleryComponent.getComponentName(), "sent:primary");
            showUploadProgressDialog();
        }
    }

    private QMCallback<Boolean> getUploadCallback() {
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean aBoolean, Exception e) {
                // Recycling happens before the UI update, on whatever thread delivers the
                // callback; the preview bitmap is separate and stays usable for a retry.
                if (PhotoUploadActivity.this.tempBitmapForUpload != null &&
                        !PhotoUploadActivity.this.tempBitmapForUpload.isRecycled()) {
                    PhotoUploadActivity.this.tempBitmapForUpload.recycle();
                }
                // Success needs both no exception and a true result; any other combination takes
                // the error branch.
                if ( e == null && aBoolean ) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissUploadProgressDialog();

                            ActivityUtility.showShortToastMessage(PhotoUploadActivity.this,
                                    L.getString(L.ALERT_PHOTO_UPLOAD_DONE_MESSAGE, PhotoUploadActivity.this.getString(R.string.ALERT_PHOTO_UPLOAD_DONE_MESSAGE)));
                            QMGalleryOnPhotoUploadEvent galleryEvent = new QMGalleryOnPhotoUploadEvent();
                            // Lets other gallery screens react to the new photo before this
                            // activity finishes.
                            QMEventBus.getInstance().post(galleryEvent);

                            finish();
                        }
                    });
                } else {
                    // Leaves the activity open with the caption and rotation intact, so the user
                    // can send again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissUploadProgressDialog();
                            ActivityUtility.showShortToastMessage(PhotoUploadActivity.this,
                                    L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, PhotoUploadActivity.this.getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
                        }
                    });
                }

            }
        };
    }

    private QMCallback<Integer> getUploadProgressCallback() {
        // Progress updates are accepted but ignored; only the progress fragment signals that work
        // is ongoing.
        return new QMCallback<Integer>() {
            @Override
            public void done(Integer integer, Exception e) {
            }
        };
    }

    @Override
    protected void bindContents() {
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        rotateLeftButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Clicks already arrive on the UI thread, so the runnable only queues the rotation
                // behind any pending UI work.
                runOnUiThread(new Runnable() {
                    public void run() {
                        rotateImage(-90);
                    }
                });
            }
        });
        rotateRightButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        rotateImage(90);
                    }
                });
            }
        });
        final Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            ActivityUtility.showDebugMessage(this, "ERROR No bundle in intent");
        }
        // A file or content URI takes priority over raw bytes when both extras are present.
        if (bundle.containsKey(QMBundleKeys.PHOTO_IMAGE_PATH)) {
            final String imageUri = bundle.getString(QMBundleKeys.PHOTO_IMAGE_PATH);
            bundle.getBoolean(QMBundleKeys.PHOTO_CAMERA);
            Uri myUri = Uri.parse(imageUri);

            // Tries sample sizes 1 to 4 and stops at the first one that yields a bitmap. For
            // example, size 2 decodes every second pixel in each direction, which uses a quarter
            // of the memory. After size 4 fails, yourSelectedImage stays null.
            for (int inSampleSizeTrue = 1; ((inSampleSizeTrue <= 4) && (yourSelectedImage == null)); inSampleSizeTrue++) {
                try {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = inSampleSizeTrue;
                    // Clears any result from the previous pass so the loop condition reflects only
                    // this attempt.
                    yourSelectedImage = null;
                    // The stream is opened again on every pass because decoding consumes it.
                    final InputStream imageStream = BitmapDrawableUtility.getImageFileInputStream(this, myUri);
                    try {
                        yourSelectedImage = BitmapFactory.decodeStream(imageStream, null, options);
                    } finally {
                        if (imageStream != null) {
                            try {
                                imageStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                    // Applies the orientation recorded for the image, so the preview starts
                    // upright and rotationInt starts at 0 from that upright view.
                    float rotation = BitmapDrawableUtility.getRotationForImageUri(
                            this,
                            qmContext,
                            myUri);
                    if (rotation != 0f) {
                        Bitmap rotatedBitmap = BitmapDrawableUtility.rotateBitmap(
                                yourSelectedImage,
                                rotation);
                        // The unrotated decode is freed right away, so only one full-size bitmap
                        // is kept.
                        yourSelectedImage.recycle();
                        yourSelectedImage = rotatedBitmap;
                    }
                } catch (OutOfMemoryError e) {
                    // BitmapFactory.decodeStream ran out of memory
                    // Try again with a larger inSampleSize, but don't go beyond 4.
                    continue;
                } catch (IOException e) {
                    // A read failure ends the screen immediately instead of trying larger sample
                    // sizes.
                    ActivityUtility.showShortToastMessage(this, "Couldn't load photo.");
                    finish();
                    break;
                }
            }

        } else if (bundle.containsKey(QMBundleKeys.PHOTO_IMAGE_BYTES)) {
            final byte[] bimage = bundle.getByteArray(QMBundleKeys.PHOTO_IMAGE_BYTES);
            // Decodes the raw bytes at full size, with no sampling or orientation step.
            yourSelectedImage = BitmapFactory.decodeByteArray(bimage, 0, bimage.length);
        }
        if (yourSelectedImage != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Draws the preview in a software layer, on API 11 and above only.
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            imageView.setImageBitmap(yourSelectedImage);
        } else {
            // Any path that leaves no bitmap closes the screen, with a message that treats the
            // failure as a photo that was too big.
            finish();
            ActivityUtility.showLongToastMessage(this, L.getString(L.ALERT_PHOTO_SIZE_TOO_BIG, getString(R.string.ALERT_PHOTO_SIZE_TOO_BIG)));
        }
    }

    @Override
    protected void styleViews() {
    }

    private void rotateImage(final int degrees) {
        try {
            // Animates from the current angle to the new one around the view's centre; with
            // setFillAfter the view stays at the end angle, because the bitmap itself is not
            // changed.
            final RotateAnimation rotateAnimation = new RotateAnimation(rotationInt,
                    (rotationInt + degrees),
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());

            // The 100 ms duration keeps the quarter turn close to instant.
            rotateAnimation.setDuration(100);
            rotateAnimation.setFillAfter(true);

            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationEnd(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });

            // Update rotation
            rotationInt += degrees;
            // Resets only at whole turns: 270 plus 90 gives 360 and becomes 0, and -270 minus 90
            // gives -360 and becomes 0. The animation was already built from the old value, so
            // this reset does not affect it; the next one starts from 0, which looks the same on
            // screen.
            if (rotationInt != 0) {
                if ((rotationInt % 360) == 0) {

                    rotationInt = 0;
                }
            }

            imageView.startAnimation(rotateAnimation);
        }catch (OutOfMemoryError oome){
            oome.printStackTrace();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Not cancelable, so the user must answer Yes or No.
            case DIALOG_CONFIRM: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(L.getString(L.ALERT_PHOTO_UPLOAD_MESSAGE, getString(R.string.ALERT_PHOTO_UPLOAD_MESSAGE)))
                        .setCancelable(false)
                        .setTitle(L.getString(L.ALERT_CONFIRM_TITLE, getString(R.string.LABEL_CONFIRM)))
                        .setPositiveButton(L.getString(L.LABEL_YES, getString(R.string.ALERT_YES)), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int id) {
                                // Checked here as well because the connection may have dropped
                                // while the dialog was open.
                                if (ActivityUtility.isOnline(PhotoUploadActivity.this)) {
                                    contributePhoto();
                                } else {
                                    ActivityUtility.showMissingInternetToast(PhotoUploadActivity.this);
                                }
                            }
                        }).setNegativeButton(L.getString(L.LABEL_NO, getString(R.string.ALERT_NO)), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                dialog = builder.create();
                break;
            }
            case DIALOG_SETTING_UP_UPLOAD_CONNECTION: {
                // Built with a title and message but no explicit show, since showDialog displays
                // whatever this method returns.
                ProgressDialog dialogs = new ProgressDialog(PhotoUploadActivity.this);
                dialog = dialogs;
                dialogs.setTitle(L.getString(L.DIALOG_UPLOAD_PHOTO, getString(R.string.DIALOG_UPLOAD_PHOTO)));
                dialogs.setMessage(L.getString(L.LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO, getString(R.string.LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO)));
                break;
            }
            default:
                // Unknown ids go to the superclass.
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private void uploadPhotoAction() {
        // Uses the Activity-managed dialog API, which builds the dialog once through
        // onCreateDialog and can reuse it on later calls.
        showDialog(DIALOG_CONFIRM);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (yourSelectedImage != null) {
            yourSelectedImage.recycle();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.send:
                // Falls through to the superclass call so the base activity can still handle the
                // item.
                uploadPhotoAction();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getAnalyticsViewKey() {
        return "compose:primary";
    }

    private void showUploadProgressDialog(){
        QMProgressDialogFragment progressDialogFragment = QMProgressDialogFragment.newInstance(
                L.getString(L.LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO, getString(R.string.LABEL_ACTIVITY_INDICATOR_UPLOAD_PHOTO)));
        // Displayed as a fragment, unlike the confirmation dialog, so it can be found again by tag
        // when the callback fires.
        launchDialog(progressDialogFragment, DIALOG_TAG_UPLOAD_PHOTO);
    }

    private void dismissUploadProgressDialog(){
        Fragment frag = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_UPLOAD_PHOTO);
        if(frag!=null) {
            // Removing with commitAllowingStateLoss lets the callback dismiss the fragment even
            // after the activity has saved its state, where a plain commit would throw
            // IllegalStateException.
            getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
        }
    }

}
