/*
 * Provides the exhibitor-files feature as a documents component whose data comes from an exhibitor
 * document DAO and whose PIN unlocking goes through a network helper. setup must run first: it
 * builds the DAO on the event's database manager, then the network helper from that DAO and the
 * last-server-update DAO under the "ExhibitorFiles" key, then injects the helper.
 * getUnlockedDocuments, unlockDocuments and the DAO getters all use these two fields, which stay
 * null until setup has run. The main fragment, list adapter and hasAnyExhibitorDocuments all read
 * through the same exhibitor DAO.
 */
package com.dralatix.conference.exhibitorfiles;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.exhibitorfiles.adapter.ExhibitorDocumentRowCursorAdapter;
import com.dralatix.conference.exhibitorfiles.dao.ExhibitorDocumentDAO;
import com.dralatix.conference.exhibitorfiles.dao.ExhibitorDocumentDAOImpl;
import com.dralatix.conference.exhibitorfiles.service.ExhibitorFilesNetworkHelper;
import com.dralatix.conference.exhibitorfiles.service.ExhibitorFilesNetworkHelperImpl;
import com.dralatix.conference.exhibitorfiles.view.ExhibitorDocumentsListFragment;
import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.Injector;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMLocaleManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

public class QMExhibitorFilesComponent extends QMDocumentsComponent {

    /**
     * Built in setup, not in the constructor, so it is null until setup runs.
     */
    protected ExhibitorDocumentDAO exhibitorDocumentDAO;
    protected ExhibitorFilesNetworkHelper networkHelper;

    public QMExhibitorFilesComponent(Context context, QMQuickEvent qpQuickEvent, Injector injector) {
        super(context, qpQuickEvent, injector);
    }

    @Override
    public void setup(Context context){
        QMQuickEvent pEvent = getQMQuickEvent();
        QMContext qpContext = pEvent.getQMContext();
        QMLocaleManager localeManager = pEvent.getQMEventLocaleManager();
        exhibitorDocumentDAO = new ExhibitorDocumentDAOImpl(qpContext, localeManager, getDatabaseManager());

        // The helper must be built after the DAO, because it takes that DAO, and injection comes
        // last so it acts on the finished helper.
        networkHelper = new ExhibitorFilesNetworkHelperImpl(pEvent, exhibitorDocumentDAO, pEvent.getLastServerUpdateDAO(), getLastServerUpdateType());
        getInjector().inject(networkHelper);
    }

    public ExhibitorDocumentDAO getExhibitorDocumentDAO(){
        return exhibitorDocumentDAO;
    }

    public void getUnlockedDocuments(Context pcContext, String id, QMCallback<Boolean> qmPostProcessingCallback){
        networkHelper.getUnlockedDocuments(pcContext, id, qmPostProcessingCallback);
    }

    public void unlockDocuments(Context pcContext, String pin, String id, QMCallback<Boolean> qmCallback){
        networkHelper.unlockDocuments(pcContext, pin, id, qmCallback);
    }

    /**
     * Returning the exhibitor DAO here means inherited documents code that calls getDocumentDAO
     * works on the same exhibitor data.
     */
    @Override
    public DocumentDAO getDocumentDAO() {
        return exhibitorDocumentDAO;
    }

    public static String getComponentName() {
        return "ExhibitorFiles";
    }

    /**
     * A null bundle is replaced with a new one; a caller's bundle is changed in place by the two
     * puts below.
     */
    @Override
	public QMFragment getMainFragment(Bundle bundle) {
        if(bundle == null){
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
		return ExhibitorDocumentsListFragment.newInstance(bundle, this);
	}

    /**
     * Returning null means this component offers no search screen.
     */
    @Override
    public Intent getSearchIntent(Context context) {
        return null;
    }

    @Override
    public QMCursorAdapter2 getListAdapter(Context ctx, Cursor data) {
        QMQuickEvent qmQuickEvent = getQMQuickEvent();
        QMStyleSheet styleSheet = qmQuickEvent.getStyleSheet();
        return new ExhibitorDocumentRowCursorAdapter(ctx, exhibitorDocumentDAO, styleSheet, data, getListRowLayout(), true, qmQuickEvent.getQMUserManager().getUserAttendeeId());
    }

    @Override
    public boolean providesOptionsMenu(){
        return false;
    }

    public boolean shouldNotifySuccess(){
        return true;
    }

    /**
     * True when at least one linked, active, published exhibitor document exists for the id.
     */
    public boolean hasAnyExhibitorDocuments(String exhibitorID){
        return exhibitorDocumentDAO.getAllExhibitorDocumentCount(exhibitorID) > 0;
    }

	/**
	 * The component name doubles as the key used for last-server-update tracking.
	 */
	public String getLastServerUpdateType() {
		return getComponentName();
	}

}
