/*
 * Builds, once per event and on first use, a Picasso whose downloader has a disk cache under the
 * app cache folder named after the event's app id and a trusted-domain manager. The manager comes
 * from injection, or else from the event's trusted-domain list. QPicasso wraps that Picasso,
 * treats an empty path as no image, and adds a load that tries the cache before the network.
 */
package com.dralatix.utility.picasso;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dralatix.core.networking.NetworkTrustedDomainManagerImpl;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * Remote image loading of one event: a Picasso whose downloader adds the event's authorization
 * header for trusted hosts and keeps its own disk cache.
 */
public class QPicQMContext {

    /**
     * Joined with the app id, or "app" when there is none. For example, app id "123" uses
     * <cacheDir>/picasso-cache-123.
     */
    static final String CACHE_FOLDER_PREFIX = "picasso-cache-";

    private final Context mContext;
    private final QMQuickEvent mQMQuickEvent;
    private QPicasso mQPicasso;

    public QPicQMContext(Context context, QMQuickEvent qmQuickEvent) {
        // The application context is kept when available, so the long-lived Picasso does not hold
        // on to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mQMQuickEvent = qmQuickEvent;
    }

    /**
     * The image loader of this event (the context is only used for the first call, all loads
     * share one Picasso).
     */
    public synchronized QPicasso with(Context context) {
        // Synchronized so that concurrent first calls still build only one Picasso and one cache.
        if (mQPicasso == null) {
            mQPicasso = new QPicasso(buildPicasso());
        }
        return mQPicasso;
    }

    private Picasso buildPicasso() {
        String appId = mQMQuickEvent != null ? mQMQuickEvent.getAppId() : null;
        File cacheDir = new File(mContext.getCacheDir(), CACHE_FOLDER_PREFIX + (TextUtils.isEmpty(appId) ? "app" : appId));
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        SecureOkHttpDownloader downloader = new SecureOkHttpDownloader(cacheDir, mQMQuickEvent != null ? mQMQuickEvent.getQMContext() : null);
        if (mQMQuickEvent != null) {
            try {
                // Injection may fill the downloader's trusted-domain manager. A failure is only
                // logged, because the fallback below covers it.
                mQMQuickEvent.inject(downloader);
            } catch (Exception e) {
                QL.with(mQMQuickEvent.getQMContext(), this).w("Trusted domains not injected, using the event's list: " + e.getMessage());
            }
            // Runs both after a failed injection and after one that left the manager unset.
            if (downloader.trustedDomainManager == null) {
                downloader.setTrustedDomainManager(new NetworkTrustedDomainManagerImpl(mQMQuickEvent.getTrustedDomains()));
            }
        }
        // With no event, the downloader gets a null context and no trusted-domain manager.
        return new Picasso.Builder(mContext).downloader(downloader).build();
    }

    /**
     * Picasso's loading calls, plus loading from the disk cache first.
     */
    public static class QPicasso {

        private final Picasso mPicasso;

        QPicasso(Picasso picasso) {
            mPicasso = picasso;
        }

        /**
         * An empty path loads nothing (only the placeholder is shown).
         */
        public RequestCreator load(String path) {
            // An empty string is mapped to a null path.
            return mPicasso.load(TextUtils.isEmpty(path) ? null : path);
        }

        public RequestCreator load(Uri uri) {
            return mPicasso.load(uri);
        }

        public RequestCreator load(int resourceId) {
            return mPicasso.load(resourceId);
        }

        /**
         * Shows the cached copy of url when there is one, else loads it from the network.
         */
        public void loadWithOfflineCache(Context context, final String url, final Drawable placeholder, final Transformation transformation, final ImageView imageView) {
            if (imageView == null) {
                return;
            }
            // OFFLINE makes this first attempt read only from the cache. Any miss ends in onError.
            createRequest(url, placeholder, transformation)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // Builds a fresh request, so the retry uses the default network policy
                            // and goes to the network.
                            createRequest(url, placeholder, transformation).into(imageView);
                        }
                    });
        }

        /**
         * The placeholder and the transformation are each optional. Null values are skipped.
         */
        private RequestCreator createRequest(String url, Drawable placeholder, Transformation transformation) {
            RequestCreator request = load(url);
            if (placeholder != null) {
                request.placeholder(placeholder);
            }
            if (transformation != null) {
                request.transform(transformation);
            }
            return request;
        }
    }
}
