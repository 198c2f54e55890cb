/*
 * Lists the current attendee's saved exhibitors, exports them by email and removes entries from
 * the list. setup creates a favourites DAO and an exhibitor DAO from the event's context, locale
 * manager and database manager. The list methods read and act on rows through these DAOs, so they
 * need setup or the setters to run first. getListData queries favourites against the Exhibitors
 * table for the signed-in attendee id, and ExhibitorRowCursorAdapter draws the rows. Detail
 * navigation is handed to the Exhibitors component, which is looked up by name in the event's
 * component map.
 */
package com.dralatix.conference.myexhibitors;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAOImpl;
import com.dralatix.conference.exhibitors.model.QMExhibitor;
import com.dralatix.conference.interactivemaps.QMInteractiveMapsComponent;
import com.dralatix.conference.myexhibitors.dao.MyExhibitorsDAO;
import com.dralatix.conference.myexhibitors.dao.MyExhibitorsDAOImpl;
import com.dralatix.conference.myfavourites.model.QMMyFavorite;
import com.dralatix.conference.myfavourites.view.MyFavoriteListLoaderFragment;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.HashSet;
import java.util.Set;

public class QMMyExhibitorsComponent
		extends
			QMComponentBase
		implements
			QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

	/**
	 * Stays null until setup or setMyExhibitorDAO assigns it; it runs the favourites query and
	 * builds the favourite record used on removal.
	 */
	private MyExhibitorsDAO myExhibitorsDAO;
	/**
	 * Stays null until setup or setExhibitorDAO assigns it; it turns cursor rows into QMExhibitor
	 * objects and supplies the object type name used as the favourite type.
	 */
	private ExhibitorDAO mExhibitorDAO;

	public QMMyExhibitorsComponent(Context context,
			QMQuickEvent qmQuickEvent, Injector injector) {
		super(context, qmQuickEvent, injector);
	}
	
	public MyExhibitorsDAO getMyExhibitorsDAO() {
		return myExhibitorsDAO;
	}
	public void setMyExhibitorDAO(MyExhibitorsDAO MyExhibitorsDAO) {
		myExhibitorsDAO = MyExhibitorsDAO;
	}
	public void setExhibitorDAO(ExhibitorDAO mDAO) {
		this.mExhibitorDAO = mDAO;
	}
	
	public static String getComponentName() {
		return "My Exhibitors";
	}

	@Override
	public void setup(Context context) {
		// Any DAO passed in earlier through a setter is replaced here, because setup always builds
		// new instances.
		myExhibitorsDAO=new MyExhibitorsDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		mExhibitorDAO = new ExhibitorDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
	}

	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
	}

	@Override
	protected Set<String> getDependentComponentNames() {
		// Declares the Exhibitors component and the Interactive Maps component as the components
		// this one depends on.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QMExhibitorsComponent.getComponentName());
		dependentComponents.add(QMInteractiveMapsComponent.getComponentName());
		return dependentComponents;
	}

	@Override
	public void tearDown() {		

	}

	@Override
	public void refresh() {
	}

	public void refresh(QMCallback callback) {
	}

	@Override
	public Intent getDetailIntent(Context context, QMObject object) {
		// Delegates so that a saved exhibitor opens the same detail screen that the Exhibitors
		// component builds for the given object.
		QMExhibitorsComponent exhibitorComponent = (QMExhibitorsComponent) getQMQuickEvent().getQMComponentsByName().get(QMExhibitorsComponent.getComponentName());
		Intent intent = exhibitorComponent.getDetailIntent(context, object);
		return intent;
	}

	@Override
	public QMFragment getDetailFragment(Context context, QMObject object) {
    	// Only a warning is logged and null is returned, so callers must navigate through
    	// getDetailIntent.
    	QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for My Exhibitor is currently unsupported. Please use getDetailIntent() instead");
		return null;
	}
	
	@Override
	public Intent getMainViewIntent(Context context) {
		// The extras carry this component's id and the event's app id under the keys that
		// getMainFragment also uses.
		Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle args) {
		// A null argument is replaced with a new Bundle so the keys can be added; a Bundle passed
		// in by the caller is changed in place.
		if (args == null) {
			args = new Bundle();
		}
		args.putString("component_id", getComponentId());
		args.putString("snapEventAppId", getQMQuickEvent().getAppId());
		QMFragment frag = new MyFavoriteListLoaderFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Intent getSearchIntent(Context context) {
    	QL.with(getQMQuickEvent().getQMContext(), this).w("Search fragment for My Exhibitor is currently unsupported. Please use getDetailIntent() instead");
		return null;
	}

	/**
	 * Builds an email intent whose subject is set only when this component has a title. The body
	 * opens with a header only when the Exhibitors component exists and has a title, followed by
	 * one block for each cursor row.
	 */
	public Intent getExportMyExhibitorsIntent(Context mContext, Cursor cursor) {
		QMExhibitorsComponent exhibitorComponent = (QMExhibitorsComponent) getQMQuickEvent().getQMComponentsByName().get(QMExhibitorsComponent.getComponentName());

		String subject ="";
		String exportMyExhibitorsString ="";
		if(!TextUtils.isEmpty(getTitle())){
	    	subject = getLocaler().getString(L.ALERT_MAIL_MY_FAVOURITE_TITLE, mContext.getString(R.string.ALERT_MAIL_MY_FAVOURITE_TITLE), getTitle(), getQMQuickEvent().getAppShortName());
    	}


		if(exhibitorComponent!=null && !TextUtils.isEmpty(exhibitorComponent.getTitle())) {
			String exportMessageTitle = getLocaler().getString(L.ALERT_MAIL_MY_FAVOURITE_MESSAGE, mContext.getString(R.string.ALERT_MAIL_MY_FAVOURITE_MESSAGE), exhibitorComponent.getTitle(), getQMQuickEvent().getAppShortName() );
			exportMyExhibitorsString = exportMessageTitle + "\n\n";
		}
		
		// Reads each row by position through init(cursor, i). Each exhibitor adds "Company: …\n",
		// "Website: …\n" and "Description: …\n", then "\n\n", so two exhibitors give two blocks
		// that each end in three newlines.
		for (int i=0;i<cursor.getCount();i++) {

			QMExhibitor qAR =  mExhibitorDAO.init(cursor, i);

			String exhibitorCompany = qAR.getCompany();
			String exhibitorWebsite = qAR.getUrl();
			String exhibitorInfo =  TextUtility.stripHTMLTagsFromText(qAR.getDescription());
			// TextUtils.isEmpty is also true for null, so a missing description prints as an empty
			// value instead of "null".
			if(TextUtils.isEmpty(exhibitorInfo)){
				exhibitorInfo="";
			}
			
			String exportCompany = getLocaler().getString(L.LABEL_COMPANY, mContext.getString(R.string.LABEL_COMPANY)) + ": " + exhibitorCompany + "\n";
			String exportWebsiteUrl = getLocaler().getString(L.LABEL_WEBSITE, mContext.getString(R.string.LABEL_WEBSITE)) + ": " + exhibitorWebsite + "\n";
			String exportDescription = getLocaler().getString(L.LABEL_DESCRIPTION, mContext.getString(R.string.LABEL_DESCRIPTION))+ ": " + exhibitorInfo +"\n";
			exportMyExhibitorsString += (exportCompany +exportWebsiteUrl+ exportDescription + "\n\n");
		}

		// The recipient is passed as an empty string, leaving the user to fill in the address.
		return ActivityUtility.getEmailComposerIntent(mContext,"",subject, exportMyExhibitorsString);
	}
	
	/**
	 * Reads the exhibitor at the list position, then builds its favourite record from the
	 * exhibitor object id, the attendee id and the exhibitor type name. The analytics report runs
	 * only if inActivate does not throw, and any exception is printed and swallowed.
	 */
	public void handleMyExhibitorsRemove(Context ctx, int listItemPosition, Cursor cursor){
		QMExhibitor ex=mExhibitorDAO.init(cursor, listItemPosition);
		QMMyFavorite MyExhibitor =  myExhibitorsDAO.init(ex.getObjectId(), getQMQuickEvent().getQMUserManager().getUserAttendeeId(), mExhibitorDAO.getObjectTypeName());
		try {
			MyExhibitor.inActivate();
			getQMQuickEvent().getQMAnalyticsHelper().reportAnalyticsByKey(getComponentName(), "delete:primary",ex.getObjectId());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	// QMStandardListProvider Interface Methods

	@Override
	public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl2();
	}

	@Override
	public Cursor getListData(Context ctx) {
		// The "Exhibitors" table and its "exhibitorId" column are passed together with the
		// exhibitor type name and the signed-in attendee id.
		return myExhibitorsDAO.getFavouritesWithTable(mExhibitorDAO.getObjectTypeName(), "Exhibitors", "exhibitorId", getQMQuickEvent().getQMUserManager().getUserAttendeeId());
	}

	@Override
	public QMCursorAdapter2 getListAdapter(Context ctx, Cursor cursor) {

		QMQuickEvent quickEvent = getQMQuickEvent();
		QMStyleSheet styleSheet = quickEvent.getStyleSheet();
		QPicQMContext mQPicContext = quickEvent.getQPicContext();

		return new ExhibitorRowCursorAdapter(ctx, mExhibitorDAO, mQPicContext, styleSheet, cursor, true, getPlaceholderDrawable(ctx));
	}

	@Override
	public Intent getOnListItemClickedIntent(Context ctx, int position,	long id, Cursor cursor) {		
		// The detail intent is built with a null object, so the chosen row reaches the detail
		// screen only through its id, stored under "ID".
		Intent intent = getDetailIntent(ctx, null);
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

		QMComponent exhibitorsComponent = getQMQuickEvent().getQMComponentsByName().get(QMExhibitorsComponent.getComponentName());
		// Falls back to an empty label when no Exhibitors component is registered.
		String mExhibitorLabel = exhibitorsComponent!= null ? exhibitorsComponent.getTitle() : "";
 
		String message = getLocaler().getString(L.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE, ctx.getResources().getString(R.string.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE), mExhibitorLabel );
		return message;
	}

	@Override
	public String getListTitle(Context ctx) {
		// Formats the empty-list title with this component's own title.
		String message = getLocaler().getString(L.LABEL_EMPTY_MY_EXHIBITORS_TITLE, ctx.getResources().getString(R.string.LABEL_EMPTY_MY_EXHIBITORS_TITLE), getTitle());
		return message;
	}

	@Override
	public int getPlaceholderResourceId() {
		return R.drawable.bg_my_exhibitors;
	}

	@Override
	public boolean providesOptionsMenu() {
		return true;
	}

	@Override
	public boolean getRegisterForContextMenu() {
		return true;
	}

	@Override
	public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor cursor) {
		// The context menu built below adds only the remove entry. Every selection is therefore
		// treated as a removal of the row at info.position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId()) {

		default:
			handleMyExhibitorsRemove(ctx, info.position, cursor);
			return true;
		}
	}

	@Override
	public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo, Cursor cursor) {

		String editLabel = getLocaler().getString(L.LABEL_EDIT, ctx.getResources().getString(R.string.LABEL_EDIT));
		String removeLabel = getLocaler().getString(L.LABEL_REMOVE, ctx.getResources().getString(R.string.LABEL_REMOVE));
		// The header uses the edit label, and the one item is added with the remove label and
		// default ids.
		menu.setHeaderTitle(editLabel);
		menu.add(removeLabel);
	}

	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
		inflater.inflate(R.menu.menu_favorites, menu);
		MenuItem item = menu.findItem(R.id.export);
		if (item != null) {
			// The export item is shown only when the cursor exists and has at least one row, which
			// matches the check made before exporting.
			if (data != null && (data.getCount()>0)) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
	
		}
	}

	@Override
	public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor cursor) {
		switch(item.getItemId()) {

		case R.id.export:
			// Returns false for a null or empty cursor, so the menu event is not consumed and no
			// email is started.
			if (cursor != null && cursor.getCount() != 0) {
				Intent intent = getExportMyExhibitorsIntent(ctx, cursor);
				ctx.startActivity(intent);
				return true;
			}
			return false;
		}
		return false;
	}
	
	@Override
	public QMStandardListProvider getListFragmentInterface(){
		// The component itself serves as the list provider for the list fragment.
		return this;
	}
}
