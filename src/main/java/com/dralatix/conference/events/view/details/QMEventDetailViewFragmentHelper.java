/*
 * Builds the ordered list of widget sections shown on an event's detail screen. The constructor
 * takes the app context from the event and creates six DAOs that share one lazily fetched database
 * manager. getWidgetSections stores the context, style sheet, event and fragment manager in
 * fields, and each add method reads those fields, so they only work after it has run. The info
 * section always comes first; the description, speakers, Q&A, surveys, documents and notes
 * sections are added only when their text, component or linked rows exist. isLandmarkConfigured
 * also saves the maps component and landmark into fields that the location click handler reads
 * later.
 */
package com.dralatix.conference.events.view.details;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.documents.dao.DocumentDAOImpl;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.dao.EventDAOImpl;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.interactivemaps.QMInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.dao.LandmarkDAO;
import com.dralatix.conference.interactivemaps.model.QMLandmark;
import com.dralatix.conference.mynotes.QMMyNotesComponent;
import com.dralatix.conference.mynotes.dao.MyNoteDAO;
import com.dralatix.conference.mynotes.dao.MyNoteDAOImpl;
import com.dralatix.conference.mynotes.model.QMMyNote;
import com.dralatix.conference.sessionqa.QMSessionQAComponent;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.dao.SpeakerDAOImpl;
import com.dralatix.conference.speakers.model.QMSpeaker;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.surveys.dao.SurveySessionDAO;
import com.dralatix.conference.surveys.dao.SurveySessionDAOImpl;
import com.dralatix.conference.surveys.model.QMSurveySession;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference.venues.dao.VenueDAOImpl;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.DatabaseManagerAccessor;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.detailwidget.QMDetailsFragmentHelperInterface;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmactivity.detailwidget.adapter.DocumentsPseudoListAdapter;
import com.dralatix.qmactivity.detailwidget.adapter.MyNotesPseudoListAdapter;
import com.dralatix.qmactivity.detailwidget.adapter.SpeakerPseudoListAdapter;
import com.dralatix.qmactivity.detailwidget.adapter.SurveysPseudoListAdapter;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSection;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionWithBuiltInHeader;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmactivity.detailwidget.widget.input.QMTextFieldWidget;
import com.dralatix.qmactivity.detailwidget.widget.layout.QMHorizontalLayoutWidget;
import com.dralatix.qmactivity.detailwidget.widget.list.QMBaseListWidget;
import com.dralatix.qmactivity.detailwidget.widget.list.QMMyNotesListWidget;
import com.dralatix.qmactivity.detailwidget.widget.presentation.QMExpandableTextBlockWidget;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMEventDateWidget;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMEventTimeWidget;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMSingleItemIconAndTextWidget;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMSmartTextBlockWidget;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMTitleBlockWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;

public class QMEventDetailViewFragmentHelper implements QMDetailsFragmentHelperInterface{

    /**
     * Source of the app context, locale accessor, component map, user manager and image context
     * used throughout.
     */
    private QMQuickEvent qmEvent;
    private FragmentManager fragmentManager;
    /**
     * Cached on first use by getDatabaseManager, so all six DAOs share the same manager.
     */
    private QMDatabaseManager mDatabaseManager;
    private Context mContext;
    private QMContext mQMContext;
    /**
     * The event being shown, replaced on every getWidgetSections call; the add methods and both
     * component checks read it.
     */
    private QMEvent mDetailObject;

    private VenueDAO mVenueDAO;
    private SpeakerDAO mSpeakerDAO;
    private SurveySessionDAO mSurveySessionDAO;
    private EventDAO mEventDAO;
    private DocumentDAO mDocumentDAO;
    private MyNoteDAO mMyNoteDAO;

    /**
     * Each holds the most recently built section of its kind and is overwritten on every call.
     */
    private QMWidgetSectionInterface speakersSection;
    private QMWidgetSectionInterface surveysSection;
    private QMWidgetSectionInterface documentsSection;
    private QMWidgetSectionInterface notesSection;
    private QMTextFieldWidget sessionQAWidget;

    private QMStyleSheet styleSheet;
    /**
     * Filled as a side effect of isLandmarkConfigured and read later by the location row's click
     * action.
     */
    private QMInteractiveMapsComponent qmInteractiveMapsComponent;
    private QMLandmark landmark;

    /**
     * The DAOs are built here once and reused for every later getWidgetSections call on this
     * helper.
     */
    public QMEventDetailViewFragmentHelper(QMQuickEvent qmEvent) {
        this.qmEvent = qmEvent;
        mQMContext = this.qmEvent.getQMContext();
        initializeDAOs();
    }
 
    @Override
    public ArrayList<QMWidgetSectionInterface> getWidgetSections(Context context, QMStyleSheet styleSheet, QMObject qpObject, FragmentManager fragMgr) {

        mContext = context;
        this.styleSheet = styleSheet;
        // The cast fails with ClassCastException if a non-event object is passed in.
        mDetailObject = (QMEvent) qpObject;
        fragmentManager = fragMgr;

        // Add info sections
        ArrayList<QMWidgetSectionInterface> sections = new ArrayList<QMWidgetSectionInterface>();
        // Example: an event with an empty description, where only the My Notes component is
        // configured, yields exactly two sections: info and notes.
        sections.add(addEventInfo());
        // Add optional sections if configured
        if(!TextUtils.isEmpty(mDetailObject.getDescription())){
            sections.add(addEventDescription());
        }
        // Speakers, surveys and documents need both the component and at least one linked row; Q&A
        // and notes need only the component.
        if (isComponentConfiguredWithData(QMSpeakersComponent.getComponentName())) {
            sections.add(addEventSpeakersList());
        }
        if (isComponentConfigured(QMSessionQAComponent.getComponentName())) {
            sections.add(addEventSessionQA());
        }
        if (isComponentConfiguredWithData(QMSurveysComponent.getComponentName())) {
            sections.add(addEventSurveysList());
        }
        if (isComponentConfiguredWithData(QMDocumentsComponent.getComponentName())) {
            sections.add(addEventDocumentsList());
        }
        if (isComponentConfigured(QMMyNotesComponent.getComponentName())) {
            sections.add(addEventNote());
        }

        return sections;
    }

    private QMWidgetSectionInterface addEventInfo() {

        QMWidgetSection eventInfoSection = new QMWidgetSection(mContext);
        
        // The title, then a row holding date and time, make up the fixed top of the section.
        QMTitleBlockWidget titleBlockWidget = new QMTitleBlockWidget(mContext, mQMContext, styleSheet, mDetailObject.getTitle());

        QMHorizontalLayoutWidget eventDateTimeWidget = new QMHorizontalLayoutWidget(mContext, mQMContext, styleSheet);

        QMEventDateWidget dateWidget = new QMEventDateWidget(mContext, mQMContext, styleSheet, mDetailObject.getEventDate());

        eventDateTimeWidget.addWidget(dateWidget);

        // The date and time widgets sit side by side inside the horizontal layout.
        QMSmartTextBlockWidget timeWidget = new QMEventTimeWidget(mContext, mQMContext, styleSheet, mDetailObject.getStartTime(), mDetailObject.getEndTime());
        eventDateTimeWidget.addWidget(timeWidget);

        // The location text comes from the event together with its venue; the same icon is passed
        // for both icon arguments.
        QMSingleItemIconAndTextWidget locationWidget = new QMSingleItemIconAndTextWidget(mContext, mQMContext, styleSheet, mEventDAO.getEventLocationWithVenue(mDetailObject, mVenueDAO), R.drawable.icon_location_pin_transparent, R.drawable.icon_location_pin_transparent, qmEvent.getQPicContext(), "EventDetail_LocationPin_ImageView");
        locationWidget.setBackgroundResource(R.drawable.bg_rounded_bottom);

        // A click action is attached only when a landmark exists, and this check also fills the
        // fields the action uses.
        if (isLandmarkConfigured()) {
            locationWidget.setItemClick(new QMWidgetAction<QMWidget>(mContext, locationWidget) {

                @Override
                public void click(View v, QMWidget qpWidget) {
                    // qmInteractiveMapsComponent and landmark are read when the row is clicked,
                    // not when the action is created.
                    mContext.startActivity(qmInteractiveMapsComponent.launchMapWithLandmark(mContext, landmark));
                }
            });
        }

        eventInfoSection.addWidget(titleBlockWidget);
        eventInfoSection.addWidget(eventDateTimeWidget);


        // The location row is shown whenever there is a location, whether or not it is clickable
        if (!TextUtils.isEmpty(mEventDAO.getEventLocationWithVenue(mDetailObject, mVenueDAO))) {

            eventInfoSection.addWidget(locationWidget);
        }

        return eventInfoSection;
    }

    private QMWidgetSectionInterface addEventDescription() {
        // The header label is looked up through the localizer, with the bundled string resource
        // passed as its second argument.
        QMWidgetSectionInterface descriptionSection = new QMWidgetSectionWithBuiltInHeader(mContext, styleSheet, qmEvent.getLocaler().getString(L.LABEL_DESCRIPTION, mContext.getString(R.string.LABEL_DESCRIPTION)));
        QMExpandableTextBlockWidget expandableText = new QMExpandableTextBlockWidget(mContext, mQMContext, styleSheet, mDetailObject.getDescription(), qmEvent.getQPicContext());
        descriptionSection.addWidget(expandableText);
        return descriptionSection;
    }

    private QMWidgetSectionInterface addEventSpeakersList() {
        // The header text is the component's name in upper case.
        speakersSection = new QMWidgetSectionWithBuiltInHeader(mContext, styleSheet, QMSpeakersComponent.getComponentName().toUpperCase());
        // Rows are fetched by the event's object id, whereas isComponentConfiguredWithData counted
        // them with getEventId.
        Cursor mCursor = mSpeakerDAO.getSpeakersByEventId(mDetailObject.getObjectId());
        ArrayList<QMSpeaker> peopleList = mSpeakerDAO.getSpeakers(mCursor);

        // The DAO results are turned into a list before they are handed to the adapter, which the
        // list widget wraps.
        SpeakerPseudoListAdapter speakerData = new SpeakerPseudoListAdapter(qmEvent, mContext, 0, 0, peopleList, styleSheet);

        QMBaseListWidget listWidget = new QMBaseListWidget<>(mContext, mQMContext, speakerData, styleSheet);

        speakersSection.addWidget(listWidget);

        return speakersSection;
    }

    private QMWidgetSectionInterface addEventSurveysList() {
        surveysSection = new QMWidgetSectionWithBuiltInHeader(mContext, styleSheet, QMSurveysComponent.getComponentName().toUpperCase());
        // This follows the same pattern as the speakers section: query links by object id, convert
        // them to a list, then wrap it in an adapter and a list widget.
        Cursor mCursor = mSurveySessionDAO.getSurveyEventLinksByEventId(mDetailObject.getObjectId());

        ArrayList<QMSurveySession> surveys = mSurveySessionDAO.convertToList(mCursor);
        SurveysPseudoListAdapter surveyData = new SurveysPseudoListAdapter(qmEvent, mContext, 0, 0, surveys, styleSheet);
        QMBaseListWidget listWidget = new QMBaseListWidget<>(mContext, mQMContext, surveyData, styleSheet);

        surveysSection.addWidget(listWidget);

        return surveysSection;
    }

    private QMWidgetSectionInterface addEventDocumentsList() {
        documentsSection = new QMWidgetSectionWithBuiltInHeader(mContext, styleSheet, QMDocumentsComponent.getComponentName().toUpperCase());
        // Documents are looked up by object id, in the same way as speakers and surveys.
        Cursor mCursor = mDocumentDAO.getDocumentsByEventId(mDetailObject.getObjectId());

        ArrayList<QMDocument> documents = mDocumentDAO.convertToList(mCursor);
        DocumentsPseudoListAdapter documentsData = new DocumentsPseudoListAdapter(qmEvent, mContext, 0, 0, documents, styleSheet);
        QMBaseListWidget listWidget = new QMBaseListWidget<>(mContext, mQMContext, documentsData, styleSheet);

        documentsSection.addWidget(listWidget);

        return documentsSection;
    }

    private QMWidgetSectionInterface addEventSessionQA() {
        // Unlike the description section, the header and hint text here are fixed strings rather
        // than localized ones.
        QMWidgetSectionInterface section = new QMWidgetSectionWithBuiltInHeader(mContext, styleSheet, "Q&A");
        // The text field is keyed by the Q&A component name and the event's getId value, and it
        // gets the fragment manager stored by getWidgetSections.
        sessionQAWidget = new QMTextFieldWidget(mContext, mQMContext,"Type a question...", styleSheet, fragmentManager, QMSessionQAComponent.getComponentName(), null, mDetailObject.getId());
        sessionQAWidget.setBackgroundResource(R.drawable.bg_rounded_bottom_no_color);

        section.addWidget(sessionQAWidget);

        return section;
    }

    private QMWidgetSectionInterface addEventNote() {
        notesSection = new QMWidgetSectionWithBuiltInHeader(mContext, styleSheet, "NOTES");
        // Notes are filtered by the current user's attendee id, this event's object id and the
        // event note type, so only that attendee's notes for this event are listed.
        Cursor mCursor = mMyNoteDAO.getListingDataForAttendeeAndObject(qmEvent.getQMUserManager().getUserAttendeeId(), mDetailObject.getObjectId(), QMMyNotesComponent.NoteType.EVENT_TYPE);

        ArrayList<QMMyNote> notes = mMyNoteDAO.convertToList(mCursor);
        MyNotesPseudoListAdapter notesData = new MyNotesPseudoListAdapter(qmEvent, mContext, 0, 0, notes, styleSheet);
        // The notes list widget, unlike the generic list widget, also receives the event and the
        // note type.
        QMMyNotesListWidget listWidget = new QMMyNotesListWidget(mContext, notesData, styleSheet, qmEvent, mDetailObject, QMMyNotesComponent.NoteType.EVENT_TYPE);

        notesSection.addWidget(listWidget);

        return notesSection;
    }


    /**
     * The manager is created on the first call, which comes from initializeDAOs, and later calls
     * return the cached instance.
     */
    private QMDatabaseManager getDatabaseManager() {
        if (mDatabaseManager == null) {
            DatabaseManagerAccessor databaseManagerAccessor = new DatabaseManagerAccessor(qmEvent);
            mDatabaseManager = databaseManagerAccessor.getDBManager();
        }
        return mDatabaseManager;
    }

    /**
     * Every DAO gets the same context, locale accessor and shared database manager from qmEvent.
     */
    private void initializeDAOs() {
        mEventDAO = new EventDAOImpl(qmEvent.getQMContext(), qmEvent.getQMLocaleAccessor(), getDatabaseManager());
        mSpeakerDAO = new SpeakerDAOImpl(qmEvent.getQMContext(), qmEvent.getQMLocaleAccessor(), getDatabaseManager());
        mSurveySessionDAO = new SurveySessionDAOImpl(qmEvent.getQMContext(), qmEvent.getQMLocaleAccessor(), getDatabaseManager());
        mDocumentDAO = new DocumentDAOImpl(qmEvent.getQMContext(), qmEvent.getQMLocaleAccessor(), getDatabaseManager());
        mMyNoteDAO = new MyNoteDAOImpl(qmEvent.getQMContext(), qmEvent.getQMLocaleAccessor(), getDatabaseManager());
        mVenueDAO = new VenueDAOImpl(qmEvent.getQMContext(), qmEvent.getQMLocaleAccessor(), getDatabaseManager());
    }

    /**
     * Check if Landmark is configured for the detail object's Object Id. Used to determine
     * whether to treat the Location as clickable. (If not Clickable there
     * should be No Arrow)
     */
    protected boolean isLandmarkConfigured() {
        // mDetailObject must already be set by getWidgetSections, or this dereference fails.
        String objectId = mDetailObject.getObjectId();

        // This is null when interactive maps is not in the event's component map, and the landmark
        // lookup is then skipped.
        qmInteractiveMapsComponent = (QMInteractiveMapsComponent) qmEvent.getQMComponentsByName().get(QMInteractiveMapsComponent.getComponentName());
        if (qmInteractiveMapsComponent != null) {
            LandmarkDAO landmarkDAO = qmInteractiveMapsComponent.getLandmarkDAO();
            // The lookup asks for the first landmark tied to this object under the events
            // component name within the component's landmark map.
            landmark = landmarkDAO.getFirstLandmarkForObject(QMEventsComponent.getComponentName(), objectId, qmInteractiveMapsComponent.getLandmarkMap());
        }

        // True only when the landmark field is non-null after the lookup.
        return landmark == null ? false : true;
    }

    /**
     * This checks presence only: true when the component map has an entry for the name.
     */
    protected boolean isComponentConfigured(String compName){
        QMComponent checkComponent = (QMComponent) qmEvent.getQMComponentsByName().get(compName);
        return checkComponent != null;
    }

    /**
     * Only the documents, speakers and surveys component types run a count query; any other type
     * leaves cursor null and returns false. For example, passing the My Notes name returns false
     * even when that component is configured.
     */
    protected boolean isComponentConfiguredWithData(String compName){
        QMComponent checkComponent = (QMComponent) qmEvent.getQMComponentsByName().get(compName);
        Cursor cursor = null;

        if(checkComponent != null){
            if(checkComponent instanceof QMDocumentsComponent){
                DocumentDAO documentDAO = ((QMDocumentsComponent)checkComponent).getDocumentDAO();
                // The presence check uses getEventId, while the section builders query by
                // getObjectId.
                cursor = documentDAO.getDocumentsByEventId(mDetailObject.getEventId()); 
            }else if (checkComponent instanceof QMSpeakersComponent){
                SpeakerDAO speakerDAO = ((QMSpeakersComponent)checkComponent).getSpeakerDAO();
                cursor = speakerDAO.getSpeakersByEventId(mDetailObject.getEventId());
            }else if (checkComponent instanceof QMSurveysComponent){
                SurveySessionDAO surveyDAO = ((QMSurveysComponent)checkComponent).getSurveySessionDAO();
                cursor = surveyDAO.getSurveyEventLinksByEventId(mDetailObject.getEventId());
            }
        }

        // A null cursor or a cursor with zero rows both count as no data.
        boolean hasData = cursor != null && cursor.getCount() != 0;

        // The cursor is only used for its count, so it is closed before the method returns.
        if(cursor != null){
            cursor.close();
        }

        return hasData;
    }

}
