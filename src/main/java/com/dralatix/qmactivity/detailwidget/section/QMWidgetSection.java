/*
 * Collects QMWidgets into one vertical section and takes them through three steps: createView
 * inflates the section layout and appends each widget's row, setupView reattaches to an inflated
 * view by matching child index to widget index, and bindView styles and fills each widget. In
 * accordion mode, the row at collapsedToPosition gets a click listener that hides or shows every
 * other row. All steps walk the same widget list, so widgets must be added before createView.
 */
package com.dralatix.qmactivity.detailwidget.section;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dralatix.conference13.R;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;

import java.util.ArrayList;

public class QMWidgetSection implements
        QMWidgetSectionInterface, View.OnClickListener {

    //BUILDER VIEW 
    private LinearLayout mLayout;
    private Context mContext;
    private LayoutInflater mLayoutInflator;

    //CONTAINED WIDGETS
    private ArrayList<QMWidget> widgets;
    
    //ACCORDION EFFECT
    private boolean isCollapsible = false;
    private boolean isCollapsed = false;
    /**
     * Index of the row that stays visible and toggles the others; an index at or past the widget
     * count means no row ever gets the listener.
     */
    private int collapsedToPosition = 0;//TODO: figure out a better to make this customizable
    
    private QMWidgetStyle style;

    public QMWidgetSection(Context ctx) {
        mContext = ctx;
        widgets = new ArrayList<QMWidget>();
       
        mLayoutInflator = LayoutInflater.from(mContext);
    }
    
    public void addWidget(QMWidget widget) {
        widgets.add(widget);
    }
    
    public void createView(){
        //SETS THE VIEW IN THE BUILDER LAYOUT
        mLayout = (LinearLayout) mLayoutInflator.inflate(R.layout.widget_section, null);
        
        //CREATE AND ADD ALL THE VIEWS FOR WIDGETS ##DOESN'T STYLE UNTIL BIND CALLED##
        for (int i = 0; i < widgets.size(); i++) {
            View rowView = widgets.get(i).createView(mLayout,mLayoutInflator);
            mLayout.addView(rowView);
        }
    }

    public void setupView(View view){
    	// Child i is taken to be widget i's row, so this view must hold rows built by createView
    	// from the same widget list in the same order.
    	mLayout =(LinearLayout) view.findViewById(R.id.genericListLayout);
    	for(int i =0; i<widgets.size(); i++){
    	    View rowView = mLayout.getChildAt(i);
    	    widgets.get(i).setupView(rowView);
    	    //ACCORDION EFFECT
    	    if(i == collapsedToPosition && isCollapsible){
    	        rowView.setOnClickListener(this);
    	    }
    	}
    }
    
    public void bindView() {
        bindView(false);
    }
    
    public View getView() {
        return mLayout;
    }
    
    //I COULD CALL BIND ON SIBLING WIDGETS AND PASS A PARENT ATTRIBUTE TO THEM OR BIND THIS SECTION ONLY ONCE
    public void bindView(boolean attached) {
        // BINDS ALL THE VIEWS FOR WIDGETS
        for (int i = 0; i < widgets.size(); i++) {
            // The attached flag is never read; each widget is styled before it is bound with null,
            // and the toggle listener is set again on the widget's own view.
            widgets.get(i).styleView();
            widgets.get(i).bindView(null);
            if (i == collapsedToPosition && isCollapsible) {
                widgets.get(i).getView().setOnClickListener(this);
            }
        }

    }
    
  @Override
  public void onClick(View v) {
      // The clicked view is ignored. With three widgets and position 0, the first click sets rows
      // 1 and 2 to GONE and the next click sets them back to VISIBLE, while row 0 stays shown.
      if (isCollapsed) {
          for (int i = 0; i < widgets.size(); i++) {
              if (i != collapsedToPosition) {
                  widgets.get(i).getView().setVisibility(View.VISIBLE);
              }
          }
          isCollapsed = false;
      } else {
          for (int i = 0; i < widgets.size(); i++) {
              if (i != collapsedToPosition) {
                  widgets.get(i).getView().setVisibility(View.GONE);
              }
          }
          isCollapsed = true;
      }
  }

 
    public void setCollapsible(boolean flag) {
        isCollapsible = flag;
    }

    public void setCollapsedToPosition(int position) {
        collapsedToPosition = position;
    }

    @Override
    public void refresh() {
        for(int i =0; i< widgets.size(); i++){
            widgets.get(i).refresh();
        }
    }

}
