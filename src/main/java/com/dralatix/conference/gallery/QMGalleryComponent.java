/*
 * Plugs the photo gallery into the event app's component framework. setup creates the gallery and
 * photo DAOs and the network helper, which is injected after construction. The list-provider
 * methods (data, adapter, row layout, click intent, menus) draw on these to fill the standard list
 * fragment, so setup or the setters must run before those calls. Other methods build intents for
 * the detail, upload and thumbnail screens, for picking a photo from the device or camera, and for
 * sharing. Bitmaps are written either to a temporary folder on external storage or to the device's
 * media store, and uploading and reporting go straight to the network helper.
 */
package com.dralatix.conference.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.gallery.adapter.GalleryRowCursorAdapter;
import com.dralatix.conference.gallery.dao.GalleryDAO;
import com.dralatix.conference.gallery.dao.GalleryDAOImpl;
import com.dralatix.conference.gallery.dao.PhotoDAO;
import com.dralatix.conference.gallery.dao.PhotoDAOImpl;
import com.dralatix.conference.gallery.service.GalleryNetworkHelper;
import com.dralatix.conference.gallery.service.GalleryNetworkHelperImpl;
import com.dralatix.conference.gallery.view.details.GalleryDetailsFragmentActivity;
import com.dralatix.conference.gallery.view.details.ThumbnailsActivity;
import com.dralatix.conference.gallery.view.upload.PhotoUploadActivity;
import com.dralatix.conference.social.QMContentReporter;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class QMGalleryComponent extends QMComponentBase implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor>, QMContentReporter {
    /**
     * Folder name under the external storage root where savePhotoToTempGalleryDirectory writes its
     * JPEG files.
     */
    public static final String TEMP_DIR_NAME = "QMTEMP";

    public QMGalleryComponent(Context context, QMQuickEvent qmQuickEvent, Injector injector) {
        super(context, qmQuickEvent, injector);
    }

    /***** Fields ******/
    protected static final String HAS_SHARE_FLAG = "enableSharing";

    private GalleryDAO mGalleryDAO;
    private PhotoDAO mPhotoDAO;

    /**
     * Can be replaced through setGalleryNetworkHelper; uploadPhoto and report call it directly, so
     * it must be set before either runs.
     */
    protected GalleryNetworkHelper mGalleryNetworkHelper;

    /***** Component functions *****/

    public static String getComponentName() {
        return "Gallery";
    }

    /***** Lifecycle *****/


    @Override
    public void setup(Context ctx) {
        mGalleryDAO = new GalleryDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
        mPhotoDAO = new PhotoDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
        mGalleryNetworkHelper = new GalleryNetworkHelperImpl(this);
        // The helper is built first and then handed to the injector, so its injected members are
        // filled only once this line has run.
        getInjector().inject(mGalleryNetworkHelper);
    }

    @Override
    public void onPostSetup(Context ctx) {
        super.onPostSetup(ctx);
    }

    @Override
    public void tearDown() {
    }

    /***** Data *****/

    @Override
    public void refresh() {
        // Both refresh variants only log a warning; no data is reloaded.
        QL.with(getQMQuickEvent().getQMContext(), this).w("refresh is currently unsupported for the Events Component");
    }

    @Override
    public void refresh(QMCallback callback) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("refresh is currently unsupported for the Events Component");
    }

    /***** Views *****/

    @Override
    public Intent getDetailIntent(Context ctx, QMObject object) {
        Intent i = new Intent(ctx, GalleryDetailsFragmentActivity.class);
        // The detail, main, upload and thumbnail intents all carry the component id and app id
        // extras; the screen intents also get a localized title that falls back to the bundled
        // resource string.
        i.putExtra("component_id", getComponentId());
        i.putExtra("activity_title", getLocaler().getString(L.LABEL_DETAILS, ctx.getString(R.string.LABEL_DETAILS)));
        i.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return i;
    }

    @Override
    public QMFragment getDetailFragment(Context ctx, QMObject object) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for Event is currently unsupported. Please use getDetailIntent() instead");
        // Returns null, as getSearchIntent does, so callers need getDetailIntent for the detail
        // screen.
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context ctx) {
        Intent i = new Intent(ctx, QMStandardListFragmentActivity.class);
        i.putExtra("component_id", getComponentId());
        i.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return i;
    }

    @Override
    public QMFragment getMainFragment(Bundle b) {
        // A caller's bundle is reused and gains the two id strings; a null bundle is replaced by a
        // fresh one.
        if (b == null) {
            b = new Bundle();
        }
        b.putString("component_id", getComponentId());
        b.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMFragment frag = new QMStandardListFragment();
        frag.setArguments(b);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context ctx) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Search intent for Gallery is currently unsupported.");
        return null;
    }


    public Intent getPhotoUploadViewIntent(Context ctx) {
        Intent i = new Intent(ctx, PhotoUploadActivity.class);
        i.putExtra("component_id", getComponentId());
        i.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        i.putExtra("activity_title",
                getLocaler().getString(L.LABEL_PHOTO_UPLOAD, ctx.getString(R.string.LABEL_PHOTO_UPLOAD)));
        return i;
    }

    public Intent getGalleryThumbnailIntent(Context ctx) {
        Intent i = new Intent(ctx, ThumbnailsActivity.class);
        i.putExtra("component_id", getComponentId());
        i.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        i.putExtra("activity_title", getLocaler().getString(L.LABEL_ALL, ctx.getString(R.string.LABEL_ALL)));
        return i;
    }

    public Intent getChoosePhotoFromDeviceIntent(Context ctx){
        Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
        i.setType("image/*");
        // EXTRA_LOCAL_ONLY exists from API level 11 on, so older devices get the plain content
        // picker without that restriction.
        if (Build.VERSION.SDK_INT >= 11)
        {
            i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        return i;
    }

    public Intent getChoosePhotoFromCamera(Context ctx, Uri tempFileUri){
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size capture to the given Uri instead of returning it in
        // the result.
        i.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri);
        return i;
    }

    public Intent getShareIntent(Context ctx, Uri contentURI, String caption) {
        String message = caption;

        // The subject is the localized share-subject text formatted with the app's short name. It
        // is set as title, subject and a plain "title" extra. The caption goes into "description"
        // and EXTRA_TEXT, and the photo is the EXTRA_STREAM Uri, typed as JPEG.
        String string = L.format(
                getLocaler().getString(
                        L.LABEL_PHOTO_SHARE_SUBJECT,
                        ctx.getString(
                                R.string.LABEL_PHOTO_SHARE_SUBJECT)),
                getQMQuickEvent().getAppShortName());
        String subject = string;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentURI);
        shareIntent.putExtra(Intent.EXTRA_TITLE, subject);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra("title", subject);
        shareIntent.putExtra("description", caption);
        List<ResolveInfo> resolveInfo = ctx.getPackageManager().queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < resolveInfo.size(); i++) {
            ResolveInfo ri = resolveInfo.get(i);
            if (ri.activityInfo.packageName.contains("twitter")) {
                break;
            }
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    }

    public void uploadPhoto(Context ctx, final Bitmap photo, String title, final QMCallback<Boolean> finishedCallback, final QMCallback<Integer> progressCallback) {
        // Completion and progress are reported back through the two callbacks by the network
        // helper.
        mGalleryNetworkHelper.uploadPhoto(ctx, photo, title, finishedCallback, progressCallback);
    }

    @Override
    public void report(String reportedItemId, QMCallback<Boolean> finishedCallback) {
        mGalleryNetworkHelper.reportPhoto(reportedItemId, finishedCallback);
    }

    /***** QMGalleryComponent Methods *****/

    public GalleryDAO getGalleryDAO() {
        return mGalleryDAO;
    }

    public void setGalleryDAO(GalleryDAO mGalleryDAO) {
        this.mGalleryDAO = mGalleryDAO;
    }

    public PhotoDAO getPhotoDAO() {
        return mPhotoDAO;
    }

    public void setPhotoDAO(PhotoDAO mPhotoDAO) {
        this.mPhotoDAO = mPhotoDAO;
    }

    public void setGalleryNetworkHelper(GalleryNetworkHelper galleryNetworkHelper) {
        this.mGalleryNetworkHelper = galleryNetworkHelper;
    }

    /***** QMStandardListProvider *****/
    @Override
    public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl2();
    }

    @Override
    public Cursor getListData(Context ctx) {
        // Dereferences the gallery DAO, so setup or setGalleryDAO must have supplied one.
        return mGalleryDAO.getListingData();
    }

    @Override
    public QMCursorAdapter2 getListAdapter(Context ctx, Cursor data) {
        QMQuickEvent qme = getQMQuickEvent();
        QPicQMContext qpContext = qme.getQPicContext();
        QMStyleSheet styleSheet = qme.getStyleSheet();
        // Rows use the gallery_row layout and the component's placeholder image; the adapter also
        // gets the gallery DAO and the event's image-loading context and stylesheet.
        return new GalleryRowCursorAdapter(ctx, mGalleryDAO, qpContext, styleSheet,
                data, getListRowLayout(), true, getPlaceholderDrawable(ctx));
    }

    @Override
    public Intent getOnListItemClickedIntent(Context ctx, int position, long id, Cursor data) {
        // Gives the same intent as getDetailIntent, plus the clicked row id under "ID"; the
        // position and cursor are not used.
        Intent intent = getDetailIntent(ctx, null);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.gallery_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        // The component title is passed as a format argument to the localized empty-gallery
        // message.
        return getLocaler().getString(L.LABEL_EMPTY_GALLERY, ctx.getResources().getString(R.string.LABEL_EMPTY_GALLERY), getTitle());
    }

    @Override
    public String getListTitle(Context ctx) {
        return null;
    }

    @Override
    public int getPlaceholderResourceId() {
        return R.drawable.icon_main_gallery;
    }

    @Override
    public boolean providesOptionsMenu() {
        // Options and context menus are off for this list, and the context-menu and item-selection
        // hooks below do nothing and return false.
        return false;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {

    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        return this;
    }

    public boolean isShareOptionEnabled() {
        // Reads the "enableSharing" field. Only a value equal to "true" ignoring case, such as
        // "TRUE", turns sharing on; a missing or different value gives false.
        return "true".equalsIgnoreCase(getField(HAS_SHARE_FLAG));
    }

    public Uri savePhotoToTempGalleryDirectory(String title, Bitmap photoToSave) {
        try {
            // A blank title becomes "notitle", so the title "Keynote" is written to <external
            // storage>/QMTEMP/Keynote.jpg, and a later save with the same title overwrites that
            // file.
            String fileName = (TextUtility.isEmpty(title) ? "notitle" : title) + ".jpg";
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + TEMP_DIR_NAME + "/";
            File dir = new File(path);
            // The .nomedia marker is created only when this call creates the folder.
            if (!dir.exists()) {
                dir.mkdirs();
                // Keep the temp photos out of the media scanner
                File emptyMarkerFile = new File(dir, ".nomedia");
                emptyMarkerFile.createNewFile();
            }
            File file = new File(dir, fileName);
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                // Compresses at full JPEG quality; the finally block closes the stream even if
                // compress or flush throws.
                photoToSave.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            return Uri.fromFile(file);
        } catch (final FileNotFoundException e) {
            QL.with(getQMQuickEvent().getQMContext(), this).e("File not found in save", e);
            return null;
        } catch (final IOException e) {
            QL.with(getQMQuickEvent().getQMContext(), this).e("IOException in save", e);
            return null;
        }
    }

    public void savePhotoToDefaultDeviceGalleryDirectory(Context context, String title, Bitmap photoToSave) {
        // The title serves as both the title and the description of the media store entry, and the
        // Uri this call returns is discarded.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), photoToSave, title, title);
    }
}
