/*
 * Plugs the exhibitors feature into the event framework and acts as the data and behaviour
 * provider for the generic standard list screen. setup builds the ExhibitorDAO from the event's
 * context, locale manager and database manager. The list cursor, the row adapter and the row logos
 * all go through that DAO, so setup or setExhibitorDAO must run before any list is shown. Every
 * intent, fragment and search screen it creates carries the component id and the event app id.
 * Tapping a row reuses the details intent and adds the row id.
 */
package com.dralatix.conference.exhibitors;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.exhibitors.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAOImpl;
import com.dralatix.conference.exhibitors.view.details.ExhibitorDetailsFragmentActivity;
import com.dralatix.conference.exhibitors.view.search.ExhibitorSearchActivity;
import com.dralatix.conference.interactivemaps.QMInteractiveMapsComponent;
import com.dralatix.conference.myexhibitors.QMMyExhibitorsComponent;
import com.dralatix.conference.mynotes.QMMyNotesComponent;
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
import com.dralatix.qmactivity.codedLists.CodeType;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.HashSet;
import java.util.Set;

public class QMExhibitorsComponent extends QMComponentBase implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

	/**
	 * Configuration field key; hasExhibitorFilesConfigured reports true only when this field's
	 * value is "true" in any letter case.
	 */
	protected final static String HAS_EXHIBITOR_FILES_FLAG = "exhibitorFiles";
	/**
	 * Configuration field key whose value getUnlockMethod converts with CodeType.fromString.
	 */
	protected static final String UNLOCK_METHOD_KEY = "exhibitorFilesSecurity";

	/**
	 * Null until setup or setExhibitorDAO runs. getListData calls it directly, and getListAdapter
	 * hands it to each row adapter.
	 */
	private ExhibitorDAO exhibitorDAO;

	public QMExhibitorsComponent(Context context, QMQuickEvent qmQuickEvent, Injector injector) {
		super(context, qmQuickEvent, injector);
	}

	/**
	 * Static, in the same way getDependentComponentNames gets other components' names without an
	 * instance.
	 */
	public static String getComponentName() {
		return "Exhibitors";
	}

	@Override
	public void setup(Context context) {
		// Replaces any DAO injected earlier through setExhibitorDAO.
		exhibitorDAO = new ExhibitorDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(),
				getDatabaseManager());
	}

	@Override
	public void onPostSetup(Context context){
		super.onPostSetup(context);
	}

	@Override
	protected Set<String> getDependentComponentNames()
	{
		// A set, so the four names stay unique even if two components return the same name.
		Set<String> dependentComponents = new HashSet<>();
		dependentComponents.add(QMDocumentsComponent.getComponentName());
		dependentComponents.add(QMInteractiveMapsComponent.getComponentName());
		dependentComponents.add(QMMyExhibitorsComponent.getComponentName());
		dependentComponents.add(QMMyNotesComponent.getComponentName());
		return dependentComponents;
	}


	@Override
	public void tearDown() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refresh(QMCallback callback) {
	}

    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        // The qmObject argument is not used, so the intent does not say which exhibitor to show.
        // getOnListItemClickedIntent adds that as "ID".
        Intent intent = new Intent(context, ExhibitorDetailsFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        // Looks up the title under the localization key and also passes the app's bundled string
        // resource for the same label.
        intent.putExtra("activity_title", getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        // Always returns null after logging, so callers must open details through getDetailIntent.
        QL.with(getQMQuickEvent().getQMContext(),this).w("Detail fragment for Exhibitor is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle extras) {
		// A caller's bundle is used as is. Any "component_id" or "snapEventAppId" it already holds
		// is overwritten. A null bundle is replaced so the arguments are never missing.
		if (extras == null) {
			extras = new Bundle();
		}
		extras.putString("component_id", getComponentId());
		extras.putString("snapEventAppId", getQMQuickEvent().getAppId());
		QMFragment frag = new QMStandardListFragment<>();
		frag.setArguments(extras);
		return frag;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		Intent search = new Intent(context, ExhibitorSearchActivity.class);
		Bundle extras = new Bundle();
		extras.putString("component_id", getComponentId());
		extras.putString("snapEventAppId", getQMQuickEvent().getAppId());
		search.putExtras(extras);
		// Opens the search screen without the usual activity transition.
		search.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return search;
	}

	public ExhibitorDAO getExhibitorDAO() {
		return exhibitorDAO;
	}

	public void setExhibitorDAO(ExhibitorDAO dao) {
		exhibitorDAO = dao;
	}

	@Override
	public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl2();
	}

	@Override
	public Cursor getListData(Context ctx) {
		// Throws a NullPointerException if neither setup nor setExhibitorDAO has set the DAO.
		return exhibitorDAO.getListingData();
	}

	@Override
	public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
		// Passing null is fine here because getDetailIntent ignores its object. The adapter's row
		// id is what tells the details screen which exhibitor to load.
		Intent intent = getDetailIntent(context, null);
		Bundle extras = new Bundle();
		extras.putLong("ID", id);
		intent.putExtras(extras);
		return intent;
	}

	@Override
	public int getListRowLayout() {
		return R.layout.exhibitor_row_with_logo;
	}

	@Override
	public String getListHeaderMessage(Context ctx) {
		return "";
	}

	@Override
	public String getListTitle(Context ctx) {
		// The component title is passed as a third argument, next to the key and the bundled
		// fallback string.
		return getLocaler().getString(L.LABEL_EMPTY_EXHIBITORS,
				ctx.getResources().getString(R.string.LABEL_EMPTY_EXHIBITORS), getTitle());
	}

	@Override
	public int getPlaceholderResourceId() {
		return R.drawable.bg_exhibitors;
	}

	@Override
	public boolean providesOptionsMenu() {
		return true;
	}

	@Override
	public boolean getRegisterForContextMenu() {
		// With context menus off, the two context-menu callbacks below do nothing and report the
		// event as not handled.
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
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater menuInflater, Cursor data) {
		// This menu supplies the R.id.search item that getOnOptionsItemSelected handles.
		menuInflater.inflate(R.menu.list_standard_menu, menu);
	}

	@Override
	public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
		boolean result;
		// Only the search item is handled here and returns true. Any other item returns false, so
		// it goes on to the next handler in Android's menu dispatch.
		switch (item.getItemId()) {
		case R.id.search:
			Intent search = getSearchIntent(ctx);
			ctx.startActivity(search);
			result = true;
			break;
		default:
			result = false;
		}
		return result;
	}

	@Override
	public QMStandardListProvider getListFragmentInterface() {
		// The component serves as its own list provider.
		return this;
	}

	@Override
	public QMCursorAdapter2 getListAdapter(Context ctx, Cursor data) {
		QMQuickEvent qmEvent = getQMQuickEvent();
		QMStyleSheet styleSheet = qmEvent.getStyleSheet();
		QPicQMContext mQPicContext = qmEvent.getQPicContext();
		// Item clicks are allowed. The placeholder from getPlaceholderDrawable is passed on; the
		// adapter uses it in place of its default logo image when it is not null.
		return new ExhibitorRowCursorAdapter(ctx, exhibitorDAO, mQPicContext, styleSheet, data, true, getPlaceholderDrawable(ctx));
	}

	public boolean hasExhibitorFilesConfigured() {
		// Calling equalsIgnoreCase on the literal also covers an absent field: "TRUE" gives true,
		// while null or "yes" gives false.
		return "true".equalsIgnoreCase(getField(HAS_EXHIBITOR_FILES_FLAG));
	}

	public CodeType getUnlockMethod() {
		return CodeType.fromString(getField(UNLOCK_METHOD_KEY));
	}

}
