/*
 * Base map screen that reads the event and component configuration from the intent extras and
 * wires up analytics, a screen receiver, a shared cursor repository and a Dagger object graph.
 * onCreate must build the MultiEventManagerAccessor before anything calls getMultiEventManager,
 * and must resolve the quick event before it can take the localer and analytics helper from it.
 * onStart reports the screen as active, onStop resets the application status, and onDestroy hands
 * the receiver and cursors to QMCommon for cleanup.
 */
package com.dralatix.qmactivity;

import android.content.BroadcastReceiver;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.maps.MapActivity;
import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.dagger.modules.MultiEventManagerModule;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.utility.ActivityUtility;

import dagger.ObjectGraph;

import java.util.Hashtable;

public abstract class QMMapActivity extends MapActivity implements Injector {

	protected QMQuickEvent mQMQuickEvent;
	protected QMCommonActions qmCommonActions;
	protected QMComponent qmComponent;
	protected Localer localer;

	protected ProgressBar loadingProgressBar;
	protected ImageButton leftMiddleBarButton;
	protected ImageButton centerMiddleBarButton;
	protected ImageButton rightMiddleBarButton;

	/**
	 * Taken from QMCommon in onCreate and passed back to QMCommon.onDestroy.
	 */
	private Hashtable<String, Cursor> qCursorsRepo;
	private BroadcastReceiver mScreenReceiver;

	private MultiEventManagerAccessor multiEventManagerAccessor;
	private QMAnalyticsHelper mQPAnalyticsHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come first, because getMultiEventManager reads this accessor.
		multiEventManagerAccessor = new MultiEventManagerAccessor(this);
		
		qmCommonActions = new QMCommonActionsImpl();
		mScreenReceiver = new ScreenReceiver();

		Bundle safeBundle = getIntent().getExtras();
		getMultiEventManager();
    	mQMQuickEvent = qmCommonActions.initQMQuickEvent(this, safeBundle, getMultiEventManager());
    	qmComponent = qmCommonActions.initQMComponent(safeBundle, getMultiEventManager());

    	// With no quick event, localer and the analytics helper stay null.
    	if (this.mQMQuickEvent != null) {
			this.localer = this.mQMQuickEvent.getLocaler();
			mQPAnalyticsHelper = mQMQuickEvent.getQMAnalyticsHelper();
		}
    	// On recreation the saved state is used; it carries the intent extras copied in
    	// onSaveInstanceState.
    	QMCommon.initActivity(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState, this, mScreenReceiver, getMultiEventManager());
		qCursorsRepo = QMCommon.getCursorsRepo();
		
	}

    @Override
	protected void onStart() {
		super.onStart();
		reportScreenIsActiveAnalytics();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the header buttons when the activity comes back from the stopped state.
		setButtonHeader();
	}

	protected abstract void bindContents();

	protected abstract void styleViews();


	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		boolean consumed;
		// Every key except search takes the first branch and goes to super; only the search key
		// launches the search view and is reported as consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) || keyCode != KeyEvent.KEYCODE_SEARCH) {
			consumed = super.onKeyDown(keyCode, event);
		} else {
			ActivityUtility.showDebugMessage(this, "Search clicked");
			launchSearchView();
			consumed = true;
		}
		return consumed;
	}

	protected void setupActivity() {
		setTitle();
		setButtonHeader();
	}

	protected void setButtonHeader(){}

	protected void setBackground(QMQuickEvent mQMQuickEvent) {
	}
	
	protected final void setTitle(String _title, QMStyleSheet styleSheet) {
	}

	/**
	 * Exceptions from QMCommon.setBackground are printed and not rethrown.
	 */
	protected void setBackground(int color, QMStyleSheet styleSheet) {
		try {
			QMCommon.setBackground(this, color, styleSheet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Required by MapActivity; false means no route is shown on the map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies the extras so the recreated activity can pass them to QMCommon.initActivity.
		if (getIntent().getExtras() != null) {
			outState.putAll(getIntent().getExtras());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Subclasses that return false from shouldReportScreenIsActiveAnalytics also skip the
		// status reset.
		if (shouldReportScreenIsActiveAnalytics()) {
			QMCommon.resetApplicationStatus(this, mQMQuickEvent);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Runs QMCommon cleanup before the framework's own onDestroy.
		QMCommon.onDestroy(this, mScreenReceiver, qCursorsRepo);
		super.onDestroy();
	}

	protected void launchSearchView() {
		QMCommon.launchSearchView(this, mQMQuickEvent);
	}
	
	/**
	 * Sets an empty activity title.
	 */
	protected final void setTitle() {
		setTitle("");
	}

	

    final void reportScreenIsActiveAnalytics() {
    	String[] params = getAnalyticsParams();
    	// Parameters are built even when nothing is reported; a null analytics helper skips the
    	// report.
    	if (shouldReportScreenIsActiveAnalytics() && mQPAnalyticsHelper != null) {
    		mQPAnalyticsHelper.reportAnalyticsByKey(qmComponent.getAnalyticsName(), getAnalyticsViewKey(), params);
    	}
    }
    
    public void reportAnalytics(String event, String... parameters) {
    	mQPAnalyticsHelper.reportAnalyticsByKey(qmComponent.getAnalyticsName(), event, parameters);
    }
    
    public boolean shouldReportScreenIsActiveAnalytics() {
    	return true;
    }
    
    /**
     * Default analytics keys and parameters; subclasses override them to describe their screen.
     */
    protected String getAnalyticsViewKey() { return "details:primary"; }
    protected String[] getAnalyticsParams() { return new String[] { "" };}
	protected String[] getAnalyticsDisappearingParams() { return new String[] { "" };}
	
	private ObjectGraph objectGraph;
	
	@Override
	public ObjectGraph getObjectGraph() {
		// Built on first use with one MultiEventManagerModule, then reused for every inject call.
		if (objectGraph == null) {
			objectGraph = ObjectGraph.create(new MultiEventManagerModule());
		}
		
		return objectGraph;
	}
	
	@Override
	public void inject(Object object) {
		getObjectGraph().inject(object);
	}
	
	protected QMMultiEventManager getMultiEventManager() {
		return multiEventManagerAccessor.getMultiEventManager();
	}

}
