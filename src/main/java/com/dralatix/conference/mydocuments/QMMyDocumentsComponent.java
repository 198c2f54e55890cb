/*
 * Runs the My Documents feature. setup creates the favourites DAO, and onPostSetup borrows the
 * document DAO from the Documents component and then builds the list provider, whose constructor
 * reads both DAOs. Detail views are handed to the Documents component, while the main view is the
 * generic standard list screen keyed by this component's id. The component also adds and removes
 * documents in the attendee's favourites and builds an email that lists every saved document for
 * export.
 */
package com.dralatix.conference.mydocuments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.documents.event.QMDocumentAddedEvent;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference.mydocuments.dao.MyDocumentDAO;
import com.dralatix.conference.mydocuments.dao.MyDocumentDAOImpl;
import com.dralatix.conference.myfavourites.model.QMMyFavorite;
import com.dralatix.conference.myfavourites.view.MyFavoriteListLoaderFragment;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.HashSet;
import java.util.Set;

public class QMMyDocumentsComponent extends QMComponentBase {

    private MyDocumentDAO myDocumentDAO;
    private DocumentDAO documentDAO;
    private MyDocumentsStandardListProviderImpl standardListProvider;

    public QMMyDocumentsComponent(Context context, QMQuickEvent qmQuickEvent, Injector injector) {
        super(context, qmQuickEvent, injector);

    }

    /**
     * Also used as the analytics key when the list provider reports a removal.
     */
    public static String getComponentName() {
        return "My Documents";
    }

    @Override
    public void setup(Context context) {
        myDocumentDAO = new MyDocumentDAOImpl(
                getQMQuickEvent().getQMContext(),
                getQMQuickEvent().getQMEventLocaleManager(),
                getDatabaseManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);

        // The cast has no null check, so the Documents component must already be registered; it is
        // declared as a dependency below.
        QMDocumentsComponent qmDocumentsComponent = (QMDocumentsComponent) getQMQuickEvent().getQMComponentsByName().get(QMDocumentsComponent.getComponentName());
        documentDAO = qmDocumentsComponent.getDocumentDAO();

        // Built last, because its constructor reads both DAOs from this component.
        standardListProvider = new MyDocumentsStandardListProviderImpl(this);
    }

    @Override
    protected Set<String> getDependentComponentNames(){
        Set<String> dependentComponents = new HashSet<String>();
        // Documents is required because this component reads its DAO and hands detail intents to
        // it.
        dependentComponents.add(QMDocumentsComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() { /* no-op */ }

    @Override
    public void refresh() { /* no-op */ }

    @Override
    public void refresh(QMCallback callback) { /* no-op */ }

    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        // Detail screens come from the Documents component; this component builds none of its own.
        QMDocumentsComponent qmDocumentsComponent = (QMDocumentsComponent) getQMQuickEvent().getQMComponentsByName().get(QMDocumentsComponent.getComponentName());
        Intent intent = qmDocumentsComponent.getDetailIntent(context, qmObject);
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for My Documents is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // These two extras tell the generic list activity which component and which app to show.
        Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A null bundle is replaced so the fragment always gets the component and app ids; a
        // bundle that is passed in is changed in place.
        if(bundle== null){
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMFragment frag = new MyFavoriteListLoaderFragment<>();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Search fragment for My Documents is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    public Intent getExportMyDocumentsIntent(Context mContext, Cursor cursor) {
        QMDocumentsComponent qmDocumentsComponent = (QMDocumentsComponent) getQMQuickEvent().getQMComponentsByName().get(QMDocumentsComponent.getComponentName());
        String subject = "";
        String exportMyDocumentsString = "";
        // The subject stays empty when this component has no title. The intro line is added only
        // when the Documents component exists and has a title.
        if (!TextUtils.isEmpty(getTitle())) {
            subject = getLocaler().getString(L.ALERT_MAIL_MY_FAVOURITE_TITLE, mContext.getString(R.string.ALERT_MAIL_MY_FAVOURITE_TITLE), getTitle(), getQMQuickEvent().getAppShortName());
        }
        if (qmDocumentsComponent != null && !TextUtils.isEmpty(qmDocumentsComponent.getTitle())) {
            exportMyDocumentsString = getLocaler().getString(L.ALERT_MAIL_MY_FAVOURITE_MESSAGE, mContext.getString(R.string.ALERT_MAIL_MY_FAVOURITE_MESSAGE), qmDocumentsComponent.getTitle(), getQMQuickEvent().getAppShortName()) + "\n\n";
        }
        // Builds one block per cursor row, read through the document DAO at that position. Missing
        // titles and descriptions become empty text, and HTML tags are stripped from descriptions.
        // Example: two rows give the intro line plus two blocks of title, URL and description
        // lines, each followed by a blank line.
        for (int i = 0; i < cursor.getCount(); i++) {
            QMDocument document = documentDAO.init(cursor, i);
            String titleContent = document.getTitle();
            if (TextUtils.isEmpty(titleContent)) {
                titleContent = "";
            }
            String title = getLocaler().getString(L.LABEL_SUBJECT_TITLE, mContext.getString(R.string.LABEL_SUBJECT_TITLE)) + ": " + titleContent + "\n";
            String url = "URL: " + document.getDocumentUrl() + "\n";
            String descriptionContent = TextUtility.stripHTMLTagsFromText(document.getDescription());
            if (TextUtils.isEmpty(descriptionContent)) {
                descriptionContent = "";
            }
            String description = getLocaler().getString(L.LABEL_DESCRIPTION, mContext.getString(R.string.LABEL_DESCRIPTION)) + ": " + descriptionContent + "\n";
            exportMyDocumentsString = exportMyDocumentsString + title + url + description + "\n\n";
        }

        // No recipient is filled in; only the subject and body are set.
        return ActivityUtility.getEmailComposerIntent(mContext, "", subject, exportMyDocumentsString);
    }

    /**
     * Protected setters let subclasses replace the DAOs; onPostSetup assigns the document DAO
     * again whenever it runs.
     */
    protected void setMyDocumentDAO(MyDocumentDAO dao) {
        myDocumentDAO = dao;
    }

    protected void setDocumentDAO(DocumentDAO dao) {
        documentDAO = dao;
    }

    public MyDocumentDAO getMyDocumentDAO() {
        return myDocumentDAO;
    }

    public DocumentDAO getDocumentDAO() {
        return documentDAO;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        return standardListProvider;
    }

    public void removeFromMyDocuments(QMDocument document, String attendeeId) {
        QMMyFavorite myFavourite = myDocumentDAO.init(document.getDocumentId(), attendeeId, documentDAO.getObjectTypeName());
        // Only an existing favourite is inactivated; a missing record is ignored.
        if (myFavourite != null && myFavourite.exists()) {
            myFavourite.inActivate();
        }
    }

    public void addToMyDocuments(QMDocument document, String attendeeId) {
        // Duplicates are skipped: nothing is saved or posted if the attendee already has this
        // document as a favourite.
        if (!myDocumentDAO.isMyFavouriteInDB(attendeeId, documentDAO.getObjectTypeName(), document.getDocumentId())) {
            QMMyFavorite myFavourite = myDocumentDAO.init(document, attendeeId, documentDAO.getObjectTypeName());
            try {
                // The added event is posted only after a successful save. A failed save is logged
                // under the SQL key and posts nothing.
                myFavourite.save();
                myFavourite.invalidate();
                getEventBusInstance().post(new QMDocumentAddedEvent());
            } catch (Exception e) {
                QL.with(getQMQuickEvent().getQMContext(), this).key(QL.LOG_KEY.SQL).e("Unable to save document to my documents");
            }
        }
    }

    /**
     * Subclasses can override this to post to another bus.
     */
    protected QMEventBus getEventBusInstance() {
        return QMEventBus.getInstance();
    }

}
