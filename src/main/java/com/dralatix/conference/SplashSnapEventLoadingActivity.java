package com.dralatix.conference;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dralatix.application.QMApplication;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMCommonActionsImpl;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import javax.inject.Inject;

/**
 * Splash screen shown while the chosen event is loaded (its configuration, components, locale,
 * user and database managers), as every event screen would load it on its first start. Answers
 * RESULT_OK once the event is loaded, RESULT_CANCELED when it could not be. The event is the one
 * named by the extra "snapEventAppId", else the current one.
 */
public class SplashSnapEventLoadingActivity extends ActionBarActivity {

    @Inject
    QMMultiEventManager mMultiEventManager;

    private String mAppId;
    private LoadQuickEventTask mLoadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((QMApplication) getApplication()).inject(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.splashscreen);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppId = extras.getString("snapEventAppId");
        }
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = mMultiEventManager.getCurrentQuickEventId();
        }

        if (TextUtils.isEmpty(mAppId)) {
            finishWithResult(false);
            return;
        }
        mLoadTask = new LoadQuickEventTask();
        mLoadTask.execute();
    }

    private void finishWithResult(boolean loaded) {
        setResult(loaded ? Activity.RESULT_OK : Activity.RESULT_CANCELED, getIntent());
        finish();
    }

    /**
     * The splash cannot be left while the event loads.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class LoadQuickEventTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("snapEventAppId", mAppId);
                // The same loading every event screen does on its first start (configuration,
                // events, database tables), done here off the UI thread.
                new QMCommonActionsImpl().initializeComponentsAndSessions(SplashSnapEventLoadingActivity.this, bundle, mMultiEventManager);
                QMQuickEvent quickEvent = mMultiEventManager.getQuickEvent(mAppId);
                return quickEvent != null && mMultiEventManager.isQuickEventLoaded(mAppId);
            } catch (Exception e) {
                QL.with(new QMContext(mAppId), SplashSnapEventLoadingActivity.this).e("The event could not be loaded", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            QL.with(new QMContext(mAppId), SplashSnapEventLoadingActivity.this).i("Event " + mAppId + (loaded ? " loaded" : " not loaded"));
            finishWithResult(loaded);
        }
    }
}
