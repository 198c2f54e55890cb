/*
 * Provides an abstract ArrayAdapter in which header entries and data rows share one item list,
 * while also serving as a sticky-header adapter. An item counts as a header if it is a Header or
 * exposes a public boolean field isHeader set to true. isHeader decides both which layout getView
 * uses and which positions isEnabled turns off. Contents come either from a list passed in or from
 * a Hashtable whose keys become Header items, each followed by that key's values. Subclasses
 * supply bindViews for the actual row content.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.model.Header;
import com.dralatix.utility.TextUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class QMHeaderRowArrayAdapter<T> extends
		ArrayAdapter implements StickyListHeadersAdapter  {
	private static String TAG = QMHeaderRowArrayAdapter.class.getName();
	
	protected boolean qDisplayHeader;
    
	protected ArrayList<?> qList = null;

	protected int qLayout;
	
	/**
	 * When non-zero, getView uses this layout for header positions and inflates a new view on
	 * every call; zero means every row uses qLayout and views are reused.
	 */
	private int qRowHeaderLayout;
	
	protected Class qObjectClass;
	
	/**
	 * Set by getView only when no header layout is given, and overwritten on each call, so they
	 * always refer to the row bound most recently.
	 */
	protected RelativeLayout mHeaderRelativeLayout;
	    
    protected RelativeLayout mRowRelativeLayout;
    
    protected QMStyleSheet styleSheet;
    
    protected QMContext mQMContext; 
    
    protected Context mContext;
    
    private Filter arrayRowFilter;
	
    
    public QMHeaderRowArrayAdapter(Context context, QMContext qmContext, QMStyleSheet styleSheet, int rowResourceId, int rowHeaderResourceId, Hashtable<String, Object> contents, boolean displayHeader) {
        // The superclass creates its own empty list here; qList stays null and the map contents
        // are added afterwards.
        super(context, rowResourceId);
        qDisplayHeader = displayHeader;
        qRowHeaderLayout = rowHeaderResourceId;
        qLayout = rowResourceId;
        mContext = context;
        
        this.styleSheet = styleSheet;
        mQMContext = qmContext;
        addMapContentsToArrayAdapter(contents);
			
	}
    
    public QMHeaderRowArrayAdapter(Context context, QMContext qmContext, QMStyleSheet styleSheet, int rowResourceId, int rowHeaderResourceId, ArrayList<?> list, boolean displayHeader, Class className) {
		super(context, rowResourceId, list);
		qList = list;
		qDisplayHeader = displayHeader;
		qObjectClass = className;
		qRowHeaderLayout = rowHeaderResourceId;
		qLayout = rowResourceId;
		mContext = context;
		
		this.styleSheet = styleSheet;
		mQMContext = qmContext;
	}
    
    /**
     * This constructor sets neither the style sheet, the QMContext nor mContext; they stay null
     * unless a subclass assigns them.
     */
    public QMHeaderRowArrayAdapter(Context context, QMContext qmContext, int rowResourceId, int rowHeaderResourceId, ArrayList<?> list, boolean displayHeader, Class className) {
        super(context, rowResourceId, list);
        qList = list;
        qDisplayHeader = displayHeader;
        qObjectClass = className;
        qRowHeaderLayout = rowHeaderResourceId;
        qLayout = rowResourceId;
    }
    
    /**
     * Groups follow the Hashtable's key enumeration order, not insertion order, and a key whose
     * list is empty adds nothing, not even its header. For example {"A": [x, y], "B": []} adds a
     * Header titled A, then x, then y. Every value must be an ArrayList for the cast.
     */
    public void addMapContentsToArrayAdapter(Hashtable<String, Object> contents){
    	Enumeration<String> keysEnum = contents.keys();
    	while(keysEnum.hasMoreElements()){
			String key = (String) keysEnum.nextElement();
			ArrayList<Object> values = (ArrayList<Object>) contents.get(key);
			if(values.size()>0){
				Header header = new Header();
				header.setType("primary");
				header.setTitle(key);
				this.add((T) header);
				for(int i=0;i<values.size();i++){
					this.add((T) values.get(i));
				}
			}
		}
    }

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With a separate header layout the offered row is ignored, because a reused view might
		// have been inflated with the other layout.
		if (qRowHeaderLayout!=0){
		    if (isHeader(position))
			    row = inflater.inflate(qRowHeaderLayout, parent, false);
		    else 
			    row = inflater.inflate(qLayout, parent, false);
		}else{
		    if(row == null)
			    row = inflater.inflate(qLayout, parent, false);
		    // Both fields are refreshed for the row being bound so that bindViews can use them for
		    // this position.
		    mRowRelativeLayout = (RelativeLayout) row.findViewById(R.id.rowRelativeLayout);
		    mHeaderRelativeLayout = (RelativeLayout) row.findViewById(R.id.headerRelativeLayout);
		}
		bindViews(row, position);
		return row;
	}
	
	@Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // No holder is kept for headers; bindHeaderViews looks the child views up again on every
        // bind.
        if (convertView==null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(getHeaderViewLayoutResource(), null, false);
        }
        bindHeaderViews(convertView, position);
        return convertView;
    }
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Tells the list that some positions are disabled, namely the header positions rejected by
		// isEnabled.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position);	
	}
		
	/**
	 * getField only finds public fields, including inherited ones; a missing or non-boolean field
	 * throws, is caught and logged at debug level, and leaves the result false.
	 */
	protected boolean isHeader(int position) {
		boolean isHeader = false;
		Object obj = getItem(position);
		if (obj instanceof Header){
			isHeader = true;		
		} else {
			try {
			        Field field = obj.getClass().getField("isHeader");
			        isHeader = field.getBoolean(obj);
		    } catch (Exception e) {
		    	QL.with(mQMContext, this).d(obj.getClass().getSimpleName() + "does not have field: isHeader", e);
		        }
	    }	
		return isHeader;
	}
	
	protected abstract void bindViews(View view, int position);
    
    protected void bindHeaderViews(View view, int position) {
        View mHeaderRowLayout = view.findViewById(R.id.rowHeaderLayout);
        TextView mHeaderText = (TextView) view.findViewById(R.id.headerTextView);
        
        mHeaderRowLayout.setVisibility(View.VISIBLE);
        mHeaderRowLayout.setBackgroundColor(styleSheet.getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(mHeaderText, styleSheet.getDefaultTextSize(), styleSheet.getRowHeaderTextColor(), Typeface.BOLD);
        TextUtility.setText(mHeaderText, getHeaderViewText(position));
    }

	@Override
	public long getItemId(int position) {
		try{
			Object obj = super.getItem(position);
			// The header check comes first, so a header that is also a QMObject still gets id 0.
			if (isHeader(position)){
				QL.with(mQMContext, this).d("Header should not be clickable");
			}else if (obj instanceof QMObject) {
				QMObject ar = (QMObject) obj;
				return ar.getId();
			}		
		}catch(Exception e){
			QL.with(mQMContext, this).e(e.getMessage(), e);
		}
		
		// Headers, items that are not QMObject and any exception all fall through to 0, so several
		// such rows can share the same id.
		return 0;
	}
	
    @Override
    public long getHeaderId(int position) {
        // Since we are not using this, it wont really matter.
        // Stickylistheaders will only create a new header 
        // if the headerId is different from what it was for the last visible header.
        //
        return 0;
    }
	
	protected int getHeaderViewLayoutResource() {
	    return R.layout.list_view_header;
	}
    
    protected String getHeaderViewText(int position) {
        return null;
    }
	
	/*
     * ***************************************************
     * Public methods
     */
    public ArrayList<?> getList() {
        return qList;
    }

    public void setList(ArrayList<?> list) {
        // The superclass keeps its own list for the count and items, so it takes the new items
        // too (copied first, as list may be the one it holds).
        ArrayList<Object> items = new ArrayList<Object>(list);
        clear();
        addAll(items);
        qList = list;
        notifyDataSetChanged();
    }

    public void setFilter(Filter qFilter) {
        arrayRowFilter = qFilter;
    }

    @Override
    public Filter getFilter() {
        return (arrayRowFilter != null) ? arrayRowFilter : super.getFilter();
    }

    public QMStyleSheet getStyleSheet() {
        return styleSheet;
    }
}
