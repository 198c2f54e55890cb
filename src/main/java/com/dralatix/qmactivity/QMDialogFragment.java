/*
 * Serves as a base dialog fragment that wires itself to its host activity and leaves content to
 * subclasses. onAttach keeps the host as a QMFragmentManager and an ObservableSubject when it
 * implements them; onActivityCreated then runs initData, which copies the component and quick
 * event from the host and registers a handler under this fragment's tag, before the initUI hook.
 * Observer messages reach handleObserverMessage through that handler, onStart reports analytics
 * when a subclass supplies any analytics value, and onDestroy unregisters the handler.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class QMDialogFragment extends InjectingDialogFragment implements QMDialogFragmentInterface {

    protected QMComponent qpComponent;

    protected QMFragmentManager mQMFragmentManager;
    protected ObservableSubject mObserverable;
    protected QMQuickEvent qmQuickEvent;
    protected Context mContext;
    protected View mView;
    protected Handler mHandlerRefresh;

    private TextView mTitle = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // A host that is not a QMFragmentManager throws ClassCastException here, which is printed
        // and leaves the field null; initData and runOnUiThread then skip their host work.
        try {
            mQMFragmentManager = (QMFragmentManager)activity;
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            mObserverable = (ObservableSubject)activity;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the action silently when the host is not a QMFragmentManager.
     */
    public void runOnUiThread(Runnable action) {
        if(mQMFragmentManager != null) {
            mQMFragmentManager.runOnActivityUiThread(action);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs first so subclass initUI code can use qpComponent and qmQuickEvent.
        initData();
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // reportAnalytics reads qmQuickEvent and does nothing when the host supplied no event.
        reportAnalytics();
    }
    
    protected void initData() {
        if(mQMFragmentManager != null){
            qpComponent = mQMFragmentManager.getQMComponent();
            qmQuickEvent = mQMFragmentManager.getQMQuickEvent();
        }
        if(mObserverable != null) {
            // The tag registered here is the key onDestroy unregisters with.
            mObserverable.registerObserver(ActivityUtility.getObjectTag(this), getFragmentObserverHandler());
        }
    }

    protected void initUI() {

    }


    protected void setupFragment(View view) {
        
    }

    protected void bindContents() {

    }
    
    public void setTitle(final View v,final String localizedTitle) {
        mTitle = (TextView) v.findViewById(R.id.titleTextView);
        if (mTitle != null) {
            TextUtility.setText(mTitle, localizedTitle);
            mTitle.setTextColor(Color.BLACK);
        }
    }
    
    public void setBackground(View v, int color) {
        v.setBackgroundColor(color);
    }

    public void setDefaultBackground(View v) {
        // Only before API 14 is the view painted white; newer versions keep the Holo light dialog
        // background chosen in onCreate.
        if (Build.VERSION.SDK_INT < 14) {
            final int bgcolor = Color.WHITE;
            setBackground(v, bgcolor);
        }
    }

    private Handler getFragmentObserverHandler() {
        // Created once and reused, so repeated registrations pass the same handler; Handler()
        // binds to the calling thread's looper, the main thread in these lifecycle callbacks.
        if(mHandlerRefresh == null) {
            mHandlerRefresh = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    boolean wasHandled = handleObserverMessage(msg);
                    if(!wasHandled) {
                        super.handleMessage(msg);
                    }
                }
                
            };
        }
        return mHandlerRefresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext was set in onAttach, which the fragment lifecycle runs before onCreate; from
        // API 14 the context's theme is also switched to the Holo light dialog.
        if (Build.VERSION.SDK_INT >= 14) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
            mContext.setTheme(android.R.style.Theme_Holo_Light_Dialog);
        } else {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mObserverable != null) {
            mObserverable.unRegisterObserver(ActivityUtility.getObjectTag(this));
        }
    }

    /**
     * Subclasses override to handle a message and return true; the default claims none, so each
     * message goes on to Handler's own handleMessage.
     */
    protected boolean handleObserverMessage(Message msg) {
        int what = msg.what;
        return false;
    }

    @Override
    public String getComponentAnalyticsName() {
        return null;
    }

    @Override
    public String getAnalyticsViewKey() {
        return null;
    }

    @Override
    public String[] getAnalyticsParams() {
        return null;
    }
    
    @Override
    public boolean shouldReportAnalytics() {
        // Reports when any of the three getters returns non-null; all return null here, so a
        // subclass opts in by overriding one.
        return (getComponentAnalyticsName() != null) || (getAnalyticsViewKey() != null) || (getAnalyticsParams() != null);
    }
    
    private final void reportAnalytics() {
        if (qmQuickEvent == null) {
            return;
        }
        if (shouldReportAnalytics()) {
            qmQuickEvent.getQMAnalyticsHelper().reportAnalyticsByKey(getComponentAnalyticsName(), getAnalyticsViewKey(), getAnalyticsParams());
        } else {
            QL.with(qmQuickEvent.getQMContext(), this).d("This dialog Fragment does not report analytics");
        }
    }

    /**
     * Requires qmQuickEvent, so call only after initData with a host that supplied an event;
     * otherwise this throws NullPointerException.
     */
    protected QMStyleSheet getStyleSheet() {
        final QMStyleSheet styleSheet = qmQuickEvent.getStyleSheet();
        return styleSheet;
    }

}
