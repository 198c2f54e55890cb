package com.dralatix.conference.categories;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.categories.adapter.CategoryRowCursorAdapter;
import com.dralatix.conference.categories.dao.CategoryDAO;
import com.dralatix.conference.categories.model.QMCategoryObject;
import com.dralatix.conference13.R;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.nestedLists.QMNestedListFragment;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.TextUtility;

/**
 * Queries a component to see if categories should be shown. If so,
 * intents are created for handling these events. A {@link QMNestedListFragment}
 * is returned when needed.
 */
public class QMCategorizedComponentHelper implements QMCategoryListProvider<QMCursorBaseAdapter2, Cursor>{

    /**
     * Drives the category flag in the model. */
    public static final String useCategoriesFlag = "useCategories";
    /**
     * The inherited component ID. */
    private String componentId;
    /**
     * The app ID. */
    private String appId;
    /**
     * The title of this ActivityHelper. */
    private String localizedComponentTitle;
    /**
     * Holds the category ID.  */
    protected String categoryIdForSearch = "";
    /** 
     * Used to localize strings.  */
    private Localer localer;
    /**
     * Determines if categories should be shown.  */
    private boolean componentsCategorySetting;
    /**
     * Used to query for categories.  */
    private CategoryDAO categoryDAO;
    /**
     * Used to query for the entity of interest.  */
    private QMBaseDAO entityDAO;
    /**
     * Styles content in the CategoriesRowCursorAdapter.  */
    private QMStyleSheet styleSheet;
    
    /**
     * Constructor to set the required member fields for this helper.
     */
    public QMCategorizedComponentHelper(String componentId, String appId, Localer localer,
    		String componentsCategorySetting, CategoryDAO categoryDAO, QMStyleSheet styleSheet,
    		QMBaseDAO entityDAO, String localizedComponentTitle){ 
    	this.componentId = componentId;
    	this.appId = appId;
    	this.localizedComponentTitle = localizedComponentTitle;
    	this.localer = localer;
    	// Only the string "true", in any case, enables categories. Null or any other value
    	// disables them.
    	this.componentsCategorySetting = "true".equalsIgnoreCase(componentsCategorySetting);
    	this.categoryDAO = categoryDAO;
    	this.entityDAO = entityDAO;
    	this.styleSheet = styleSheet;
    }
    
    /**
     * Returns the incoming intent with a modified activity title extra
     * if nested categories or categorized content is detected.
     */
    @Override
    public Intent prepareMainViewIntent(Intent intent) {
        // shouldShowCategoriesView() queries the database on every call.
        if (shouldShowCategoriesView()) {
            intent.putExtra("activity_title", localizedComponentTitle);                        
        }
        
        return intent;
    }
    
    /**
     * Returned if category data is detected. If nested categories are detected,
     * then a {@link QMNestedListFragment} is returned. If the selected item is "all" matching 
     * {@link #ALL_ID} then the original fragment is returned.
     */
    @Override
    public QMFragment prepareMainFragment(Bundle bundle, QMFragment originalFragment) {
        // A missing bundle is replaced so the ids can still be added. A caller's bundle is changed
        // in place.
        if(null==bundle) {
            bundle = new Bundle();
        }
        
        bundle.putString("component_id", componentId);
        bundle.putString("snapEventAppId", appId);
        
        // An "ID" of ALL_ID (-100) means the "All" row was picked, so the original content
        // fragment is shown instead of another nested list.
        boolean isCategorizedList = bundle.containsKey("ID") 
                && bundle.getLong("ID") == ALL_ID;
        
        QMFragment fragmentToReturn = null;
        if(shouldShowCategoriesView()){
            if (!isCategorizedList) {
                fragmentToReturn = new QMNestedListFragment();
            } else {
                fragmentToReturn = originalFragment;
            }
        } else {
            fragmentToReturn = originalFragment;
        }
        
        // The arguments are set on whichever fragment is returned, including the original one.
        fragmentToReturn.setArguments(bundle);
        return fragmentToReturn;
    }
    
    /**
     * Returns an intent for search carrying the component ID, the app ID
     * and the category currently used for searching.
     */
    @Override
    public  Intent prepareSearchIntent(Context context, Class clazz) {
        Intent i = new Intent(context, clazz);
        i.putExtra("component_id", componentId);
        i.putExtra("snapEventAppId", appId);
        // An empty string means the search is not scoped to a category.
        i.putExtra("activeRecordObjectID", categoryIdForSearch);
        return i;
    }

    /**
     * If the cursor given has content data, add the ID to the detail intent given.
     * If the cursor given has category data, the main view intent is returned with the
     * ID and title added, and the search category is cleared if it is {@link #ALL_ID}.
     */
    @Override
    public Intent prepareOnListItemClickedIntent(Context context, int pos,
            long id, Cursor clickedData, Intent detailIntent, Intent mainViewIntent) {
        Intent intentToReturn = detailIntent;
        Bundle b = new Bundle();
        b.putLong("ID", id);
        // Content rows open the detail intent. Category rows reopen the main view carrying the
        // category's ID and title.
        if(isContent(clickedData)){
            detailIntent.putExtras(b);
        } else {
            // Choosing "All" clears the search scope. Other category ids do not change it here;
            // setCurrentCategory() does.
            if(id == ALL_ID){
                categoryIdForSearch = "";
            }
            intentToReturn = mainViewIntent;
            // The title is put into the bundle before the bundle is copied into the intent.
            setActivityTitleToCategoryName(id, b);
            intentToReturn.putExtras(b);
        }
        return intentToReturn;
    }
    
    /**
     * Uses the DAO to determine if the data given is category data.
     * 
     */
    @Override
    public boolean isCategory(Cursor data) {
        return categoryDAO.isValidData(data);
    }

    /**
     * Uses the DAO to determine if the data given is entity of interest data.
     * 
     */
    @Override
    public boolean isContent(Cursor data) {
        return entityDAO.isValidData(data);
    }
    
    /**
     * Sets the current category ID.
     * 
     */
    @Override
    public void setCurrentCategory(String currentCategoryId) {
        categoryIdForSearch = currentCategoryId;
    }
    
    
    /**
     * Returns true if categorized data was found.
     */
    protected boolean shouldShowCategoriesView(){
        
        // False when the setting is off, the cursor is null, or there are no root categories. The
        // cursor is closed as soon as it has been counted.
        boolean showCategoriesView = false;
        if(componentsCategorySetting){
            Cursor rootData = categoryDAO.getRootLevelCategories();
            if(rootData != null){
                int categoriesCount = rootData.getCount();
                rootData.close();
                showCategoriesView = categoriesCount > 0;
            }
        }
        return showCategoriesView;
    }
    
    /**
     * Sets the activity title to either the component name or the found matching
     * category ID's title.
     * 
     * @param id The clicked category ID
     * @param b The bundle to set the title in
     */
    protected void setActivityTitleToCategoryName(long id, Bundle b){
        String title;
        if(id != ALL_ID){
            // The category is looked up by row id and invalidated once its title has been read.
            QMCategoryObject clicked = categoryDAO.init(id);
            title = clicked.getTitle();
            clicked.invalidate();
        } else {
            title = localizedComponentTitle;
        }
        b.putString("activity_title", title);
    }
    
    
    /**
     * Returns data from the database.
     * @param context The context to set on the cursor
     * @param categoryIdForSearch The category ID
     */
    @Override
    public Cursor getCategoriesListData(Context context, String categoryIdForSearch){
        Cursor c;
        // An empty id gives the root categories with the "All" row on top. Otherwise it gives the
        // subcategories, or the entities of that category when it has none.
        if(TextUtility.isEmpty(categoryIdForSearch)){
            c = categoryDAO.getRootLevelCategories();
            if(needsAllButton()){
                c = addAllButtonToData(context, c);
            }
        } else {
            c = categoryDAO.getCategoriesListWithin(categoryIdForSearch);
            if(c==null || c.getCount() <= 0){
                if(c != null){
                    c.close();
                }
                c = categoryDAO.getEntitiesListByCategory(categoryIdForSearch);
            }
        }
        return c;
    }
    
    /**
     * Returns the list adapter for this helper.
     * 
     * @param context The context to set on the adapter
     * @param data The data to set
     */
    @Override
    public QMCursorAdapter2 getCategoriesListAdapter(Context context, Cursor data){
        return new CategoryRowCursorAdapter(
                context,
                categoryDAO,                
                styleSheet,
                data,
                true);
    }
    
    /**
     * Returns the category ID of the category with the given row ID. The category
     * is initialized and invalidated again. If no category is found, an empty
     * string is returned.
     * 
     * @param id The row ID of the category
     * 
     * @return The category ID, or an empty string
     */
    @Override
    public String getCategoryIdFrom(long id){
        // Stays "" when no category exists for the row id.
        String catId = "";
        QMCategoryObject object = categoryDAO.init(id);
        if(object != null){
            catId = object.getCategoryId();
        }

        if(object != null){
            object.invalidate();
        }
        return catId;
    }

    /**
     * Returns true if the data needs an "All" button.
     */
    @Override
    public boolean needsAllButton() {
        // Always true, so a non-empty root list always gets the "All" row.
        return true;
    }
    
    /**
     * Returns the title for the "All" button. Will use the {@link #localer}
     * to return a localized string matching R.string.LABEL_ALL.
     * 
     * @param context The context to set on the localizable text
     */
    public String getAllButtonTitle(Context context){
        String all =  localer.getString(L.LABEL_ALL,
                context.getString(R.string.LABEL_ALL));
        return all;
    }

    /**
     * If needed data has been loaded and its count is larger than zero, a new
     * {@link MatrixCursor} is created with an all-button data. This data is placed
     * first into the returned cursor.
     * <p>
     * See {@link #getAllButtonTitle(Context)} for referenced to the "All" title.
     * <p>
     * The following is set for the matrix cursor at this instance:
     * <ul>
     * <li>_id = {@link #ALL_ID}</li>
     * <li>entityName = the entity name of the category DAO</li>
     * <li>sortOrder = 0</li>
     * <li>title = {@link #getAllButtonTitle(Context)}</li>
     * <li>categoryId = {@link #ALL_OBJECT_ID}</li>
     * <li>qmActive = 1</li>
     * </ul>
     */
    private Cursor addAllButtonToData(Context context, Cursor data) {
        /* Add the All button to display all content for category filtering */
        if(data != null && data.getCount() > 0){
            // The extra row uses the same columns in the same order as data, so MergeCursor rows
            // line up and getColumnIndex matches the loop position. Columns not named below stay
            // null.
            String[] columns = data.getColumnNames();
            Object[] rowValues = new Object[columns.length];
            final MatrixCursor modifiedCursor = new MatrixCursor(columns);
            for(String column: columns){
                if("_id".equals(column)){
                    // The _id of ALL_ID lets click handling recognize the "All" row.
                    rowValues[data.getColumnIndex(column)] = ALL_ID;
                } else if("categoryId".equals(column)){
                    rowValues[data.getColumnIndex(column)] = ALL_OBJECT_ID;
                } else if("entityName".equals(column)){
                    rowValues[data.getColumnIndex(column)] = categoryDAO.getEntityName();
                } else if("sortOrder".equals(column)){
                    rowValues[data.getColumnIndex(column)] = 0;
                } else if("qmActive".equals(column)){
                    rowValues[data.getColumnIndex(column)] = 1;
                } else if("title".equals(column)){
                    rowValues[data.getColumnIndex(column)] = getAllButtonTitle(context);
                }
            }
            modifiedCursor.addRow(rowValues);
            // The "All" row comes first. Null or empty data is returned unchanged, so no "All" row
            // appears without categories.
            data = new MergeCursor(new Cursor[]{modifiedCursor, data});
        }
        return data;
    }
}
