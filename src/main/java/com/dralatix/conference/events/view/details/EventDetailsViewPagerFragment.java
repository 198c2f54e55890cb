/*
 * Builds a tabbed event detail screen. The first tab always holds the event description in a web
 * fragment. Speakers, documents and surveys tabs follow, each added only when its component is
 * configured and has rows for this event. initData loads the event, and initUI then runs
 * setupFragment, bindContents and styleViews in that order. bindContents fills mListOfFragment
 * through setupFragments before it builds the pager adapter, so every tab exists when the adapter
 * is created. The tab strip is hidden when the details tab is the only one.
 */
package com.dralatix.conference.events.view.details;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.surveys.dao.SurveySessionDAO;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMViewPagerFragment;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.qmactivity.tabs.QMTabData;
import com.dralatix.qmactivity.tabs.QMTabsPagerAdapter;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.QMWebViewBundleBuilder;
import com.dralatix.utility.QMWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;

public class EventDetailsViewPagerFragment extends QMViewPagerFragment {

    private QMEvent mDetailObject;
	private QMWebViewBundleBuilder mWebViewBundleBuilder;
	/**
	 * This is qmComponent cast to the events component; initData assumes the hosting component is
	 * the events one.
	 */
	private QMEventsComponent qmEventsComponent;
	
    public static EventDetailsViewPagerFragment newInstance(Bundle bundle) {
    	EventDetailsViewPagerFragment frag = new EventDetailsViewPagerFragment();
    	frag.setArguments(bundle);
        return frag;
    }
    
    @Override
    protected void initData() {
    	super.initData();

    	styleSheet = getStyleSheet();
		qmEventsComponent = (QMEventsComponent)qmComponent;
		mWebViewBundleBuilder = new QMWebViewBundleBuilderImpl();
		Bundle bundle = getArguments();
        // setupFragments dereferences mDetailObject without a check, so a bundle carrying "ID" is
        // a precondition for this screen.
        if (bundle != null) {
        	long _id = bundle.getLong("ID");

        	EventDAO eventDAO = qmEventsComponent.getEventDAO();
        	mDetailObject = eventDAO.init(_id);
		}
	}
    
    @Override
    protected void initUI() {
    	super.initUI();
    	
    	setupFragment(mView);
        bindContents();
        styleViews();
    }

    @Override
    protected void bindContents() {
    	super.bindContents();
    	
        setupFragments();

        // The adapter takes the list only after setupFragments has filled it.
        QMTabsPagerAdapter mPagerAdapter = new QMTabsPagerAdapter(getChildFragmentManager(), mListOfFragment);
		mViewPager.setAdapter(mPagerAdapter);
		mStripTabsView.setAllCaps(false);
		mStripTabsView.setViewPager(mViewPager);
		mStripTabsView.setOnPageChangeListener(this);

		// hide the tab strip when there is only one tab
		if(mPagerAdapter.getCount() <= 1) {
			TextUtility.setTextVisibility(mStripTabsView, 8);
		}
    }

	protected void setupFragments() {
		
		// The localized label falls back to the bundled string resource.
		String detailsTabText = localer.getString(L.LABEL_DETAILS, getString(R.string.LABEL_DETAILS));
		String descriptionTitle = L.getString(L.LABEL_DESCRIPTION, getString(R.string.LABEL_DESCRIPTION));
		String content = styleContentIfText(mDetailObject.getDescription());

		Bundle descriptionWebBundle = mWebViewBundleBuilder.launchInDefaultBrowser(false)
				.loadFromWeb(false).enableZooming(false).enableJavaScript(true).titleActivity(descriptionTitle)
				.url(null).content(content).build();
        QMWebFragment newFragment = QMWebFragment.newInstance(descriptionWebBundle);
        QMTabData detailsTabPackage = new QMTabData(detailsTabText, newFragment);
        
        mListOfFragment.add(detailsTabPackage);
        
        // One bundle is shared by every child tab; it carries getId() while the tab queries below
        // use getEventId(), and it hides each child's own section header.
        Bundle bundle = new Bundle();
        bundle.putLong("ID", mDetailObject.getId());
        bundle.putBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, false);
        
        // add a speakers tab if the event has speakers
        QMComponent speakersComponent = getQMComponentByName(QMSpeakersComponent.getComponentName());
        // A missing component means no tab. The cursor is only counted and then closed.
        if (speakersComponent != null) {
        	SpeakerDAO speakerdao = ((QMSpeakersComponent) speakersComponent).getSpeakerDAO();
	        Cursor cursor = speakerdao.getSpeakersByEventId(mDetailObject.getEventId());
	        // A null cursor is treated as empty, so no tab is added.
	        if(cursor != null && cursor.getCount() > 0) {
	        	String speakersTitle = speakersComponent.getTitle();
	            EventDetailsSpeakersFragment speakersFragment = EventDetailsSpeakersFragment.newInstance(bundle);
	            QMTabData speakersTab = new QMTabData(speakersTitle, speakersFragment);
	        	mListOfFragment.add(speakersTab);
	        }
	        if (cursor != null) {
	        	cursor.close();
	        }
        }
        
        // add a documents tab if the event has documents
        QMComponent documentsComponent = getQMComponentByName(QMDocumentsComponent.getComponentName());
        if (documentsComponent != null) {
	        DocumentDAO documentDAO = ((QMDocumentsComponent)documentsComponent).getDocumentDAO();
	        Cursor cursor = documentDAO.getDocumentsByEventId(mDetailObject.getEventId());
	        if(cursor != null && cursor.getCount() > 0) {
	        	String documentsTitle = documentsComponent.getTitle();
	            EventDetailsDocumentsFragment documentsFragment = EventDetailsDocumentsFragment.newInstance(bundle);
	            QMTabData documentsTab = new QMTabData(documentsTitle, documentsFragment);
	        	mListOfFragment.add(documentsTab);
	        }
	        if (cursor != null) {
	        	cursor.close();
	        }
        }
        
        // add a surveys tab if the event has surveys
        QMComponent surveysComponent = getQMComponentByName(QMSurveysComponent.getComponentName());
        if (surveysComponent != null) {
        	SurveySessionDAO surveySessionDAO = ((QMSurveysComponent)surveysComponent).getSurveySessionDAO();
	        Cursor cursor = surveySessionDAO.getSurveyEventLinksByEventId(mDetailObject.getEventId());
	        if(cursor != null && cursor.getCount() > 0) {
	        	String surveysTitle = surveysComponent.getTitle();
	            EventDetailsSurveysFragment surveysFragment = EventDetailsSurveysFragment.newInstance(bundle);
	            QMTabData surveysTab = new QMTabData(surveysTitle, surveysFragment);
	        	mListOfFragment.add(surveysTab);
	        }
	        if (cursor != null) {
	        	cursor.close();
	        }
        }

	}
	
	/**
	 * Null or empty text becomes the localized "No details available" placeholder before the tag
	 * check.
	 */
	private String styleContentIfText(String text) {

		String content = text;

		if (TextUtils.isEmpty(text)) {
			content = L.getString(L.LABEL_NO_DETAILS_AVAILABLE, "No details available");
		}

		// matches() needs the whole string to be a single tag, so "<br/>" passes unchanged, while
		// "<p>Hi</p>" fails and is wrapped as plain text.
		boolean hasHtmlTags = content.matches("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
		if (hasHtmlTags == false) {
			// Masking drops the alpha byte, so 0xFF336699 becomes "#336699".
			String hexColor = String.format("#%06X", (0xFFFFFF & styleSheet.getTertiaryColor()));
			content = TextUtility.getHTMLStringContentForWebView(content, hexColor);
		}

		return content;
	}
    
    /**
     * Tab changes need no handling here; the method exists to satisfy the page-change listener.
     */
    @Override
	public void onPageSelected(int position) {
	}
}
