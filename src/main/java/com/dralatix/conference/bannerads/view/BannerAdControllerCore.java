/*
 * Rotates banner ads in one ImageView on a Handler timer. startRotate loads the ads from the DAO
 * and hides the view when there are none. It starts a task that shows each ad in turn, saves its
 * id in shared preferences and reschedules itself. A later rotation resumes after the last saved
 * ad rather than from the first. stopRotate and every new start go through resetState, which
 * cancels the pending task, marks rotation stopped and closes the listing cursor. Tapping the
 * banner reports an analytics event and opens the ad's link in a browser intent.
 */
package com.dralatix.conference.bannerads.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.conference.bannerads.QMBannerAdsComponent;
import com.dralatix.conference.bannerads.dao.BannerAdDAO;
import com.dralatix.conference.bannerads.model.QMBannerAd;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class contains logic to populate the BannerAd based on business logic
 *
 */
public class BannerAdControllerCore implements BannerAdController {
    private Context mContext;
    QMContext mQMContext;
    private ImageView mBannerAdImageView;
    private QPicQMContext mQPicContext;
    private Handler mHandler;
    /**
     * Static, so the delay is shared by every controller instance. It keeps the last positive
     * rotate interval seen; an ad with interval 0 reuses the previous delay, starting from 2000
     * ms.
     */
    private static long mDelayMillis = 2000;
    private LoadNewAdTask mTask;
    private QMSharedPreferenceManager mSharedPref;
    private BannerAdDAO mBannerAdDAO;
    private Cursor mCursor;
    private QMQuickEvent mQuickEvent;
    private BannerAdCallback mCallback;
    /**
     * Checked at the top of each run so a task that fires after resetState does nothing. It is
     * cleared only by startRotate.
     */
    private boolean isStopped = false;

    public BannerAdControllerCore(Context context, QMContext qmContext, QMBannerAdsComponent qmBannerAdComponent, ImageView bannerAdImageView, BannerAdCallback bannerAdCallback, QMQuickEvent currentEvent) {
        this.mContext = context;
        this.mQMContext = qmContext;
        // A Handler created this way posts to the looper of the constructing thread, so the
        // controller must be built on the UI thread for the image view updates to be legal.
        mHandler = new Handler();
        mBannerAdImageView = bannerAdImageView;
        mCallback = bannerAdCallback;
        mQuickEvent = currentEvent;

        mSharedPref = new QMSPManagerImpl(context);
        mBannerAdDAO = qmBannerAdComponent.getBannerAdDAO();

        mQPicContext = currentEvent.getQPicContext();
    }

    @Override
    public boolean hasBannersToLoad() {
        // Opens its own cursor only to count rows and closes it, leaving mCursor used by rotation
        // untouched.
        Cursor data = mBannerAdDAO.getListingData();
        boolean hasBanners = false;
        if (data.getCount() > 0) {
            hasBanners = true;
        }
        data.close();
        return hasBanners;
    }

    @Override
    public void startRotate() {
        QL.with(mQMContext, this).key(QL.LOG_KEY.Banner).i("startRotate()");
        // Resetting first cancels any task already posted and closes the previous cursor, so
        // calling startRotate twice does not run two rotations at once.
        resetState();
        isStopped = false;

        // The cursor is kept open in mCursor while rotating and closed by the next resetState.
        mCursor = mBannerAdDAO.getListingData();
        ArrayList<QMBannerAd> bannerAdsArrayList = mBannerAdDAO.convertToList(mCursor);

        // if only one ad is available, report it as a primary detail view
        if (bannerAdsArrayList.size() == 1) {
            QMBannerAd bannerAd = bannerAdsArrayList.get(0);
            mQuickEvent.getQMAnalyticsHelper().reportAnalyticsByKey(QMBannerAdsComponent.getComponentName(),
                    "details:primary", bannerAd.getBannerAdId(), "HomeView");
        }

        QL.with(mQMContext, this).key(QL.LOG_KEY.Banner).d("# Ads to rotate and display: " + bannerAdsArrayList.size());
        if (bannerAdsArrayList.size() <= 0) {
            mBannerAdImageView.setVisibility(View.GONE);
        } else {
            mBannerAdImageView.setVisibility(View.VISIBLE);
            mTask = new LoadNewAdTask(bannerAdsArrayList);
            QL.with(mQMContext, this).key(QL.LOG_KEY.Banner).i("starting new BannerAd task!");
            // A 1 ms delay runs the first ad almost at once but still on the handler's thread.
            mHandler.postDelayed(mTask, 1); // Execute immediately
        }
    }

    @Override
    public void stopRotate() {
        QL.with(mQMContext, this).key(QL.LOG_KEY.Banner).i("stopRotate()");
        resetState();
    }

    private class LoadNewAdTask implements Runnable {
        private static final String BANNER_PREF_KEY_AD_ID = "key_ad_id";
        private Iterator<QMBannerAd> mIterator;
        private ArrayList<QMBannerAd> mBannerAdsArrayList;

        public LoadNewAdTask(ArrayList<QMBannerAd> bannerAdsArrayList) {

            // set-up the next advertisement that should be shown!
            String lastAdId = mSharedPref.getStringSharedPreferences(BANNER_PREF_KEY_AD_ID, "");

            QL.with(mQMContext, this).key(QL.LOG_KEY.Banner).i("last saved AdId is: " + lastAdId);
            mBannerAdsArrayList = bannerAdsArrayList;
            if (mBannerAdsArrayList != null) {
                mIterator = mBannerAdsArrayList.iterator();

                // try to find the last saved ad id
                if (lastAdId != null && !TextUtils.isEmpty(lastAdId.trim())) {
                    while (mIterator.hasNext()) {
                        QMBannerAd nextBannerAd = mIterator.next();
                        if (nextBannerAd.getBannerAdId().equals(lastAdId)) {
                            QL.with(mQMContext, this).key(QL.LOG_KEY.Banner).i("has found banner " + lastAdId);
                            break;
                        }
                    }

                    // reset the iterator to the first banner if needed
                    if (!mIterator.hasNext()) {
                        mIterator = mBannerAdsArrayList.iterator();
                    }

                }
            }
        }

        @Override
        public void run() {
            if (!isStopped && mBannerAdsArrayList.size() > 0) {
                if (mIterator.hasNext()) {
                    QMBannerAd myNextBanner = mIterator.next();
                    // The interval is in seconds: an interval of 5 gives a 5000 ms delay before
                    // the next ad.
                    if (myNextBanner.getRotateInterval() > 0) {
                        mDelayMillis = myNextBanner.getRotateInterval() * 1000l;
                    }

                    String myClickUrl = myNextBanner.getLink();
                    String imageUrl = myNextBanner.getImageUrl();
                    String bannerId = myNextBanner.getBannerAdId();

                    QL.with(mQMContext, this).key(QL.LOG_KEY.Banner).i("display new ad: " + myNextBanner.getObjectId());
                    // The id is saved before the image loads, so a restart resumes after the ad
                    // just shown.
                    storeBannerAdId(myNextBanner.getBannerAdId());
                    mBannerAdImageView.setOnClickListener(new BannerClickListener(bannerId, myClickUrl));

                    // A blank or missing image URL shows the placeholder drawable instead of
                    // loading.
                    if (imageUrl != null && !TextUtils.isEmpty(imageUrl.trim())) {
                        mQPicContext.with(mContext).load(imageUrl)
                                .placeholder(R.drawable.image_banner_placeholder).into(mBannerAdImageView);
                    } else {
                        mBannerAdImageView.setImageResource(R.drawable.image_banner_placeholder);
                    }

                    // notify the callback and schedule the next ad
                    if (mCallback != null) {
                        mCallback.onBannerAdChange(bannerId);
                    }
                    // Each run schedules the next one, so rotation continues until resetState
                    // removes the callback.
                    mHandler.postDelayed(this, mDelayMillis);
                } else {
                    // At the end of the list the iterator restarts and the next run comes with no
                    // delay, so the first ad follows the last one.
                    mIterator = mBannerAdsArrayList.iterator();
                    mHandler.postDelayed(this, 0);
                }
            }
        }

        private void storeBannerAdId(String id) {
            mSharedPref.putStringSharedPreferences(BANNER_PREF_KEY_AD_ID, id);
        }
    }

    private void resetState() {
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
            QL.with(mQMContext, this).key(QL.LOG_KEY.Banner).d("Previous Banner Ad reset.");
        }

        // Set even when no task exists, so an in-flight run sees the stop.
        isStopped = true;

        mTask = null;
        if (mCursor != null) {
            mCursor.close();
        }

    }

    private class BannerClickListener implements View.OnClickListener {

        private String mWebUrl;
        private String mBannerId;

        public BannerClickListener(String bannerAdId, String url) {

            mWebUrl = url;
            mBannerId = bannerAdId;
        }

        @Override
        public void onClick(View v) {
            if (mWebUrl != null && !TextUtils.isEmpty(mWebUrl.trim())) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                if (!mWebUrl.startsWith("http")) {
                    mWebUrl = "http://" + mWebUrl;
                }
                i.setData(Uri.parse(mWebUrl));

                // The analytics source defaults to "HomeView" unless a callback supplies its own
                // event name.
                String source = "HomeView";
                if (mCallback != null) {
                    source = mCallback.getOnBannerAdClickAnalyticsEvent();
                }

                mQuickEvent.getQMAnalyticsHelper().reportAnalyticsByDescription("BannerAdClick", mBannerId, source);
                mContext.startActivity(i);
            }
        }
    }
}
