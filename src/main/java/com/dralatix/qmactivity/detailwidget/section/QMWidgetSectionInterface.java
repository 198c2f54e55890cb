package com.dralatix.qmactivity.detailwidget.section;

import android.view.View;

import com.dralatix.qmactivity.detailwidget.widget.QMWidget;

/**
 * This interface defines the basic behavior of a widget section, which is a group of QMWidgets. 
 */
public interface QMWidgetSectionInterface {
    
	/**
	 * Adds a new QMWidget to the current section.
	 * @param widget The QMWidget to be added.
	 */
    void addWidget(QMWidget widget);

    /**
     * Creates a view for use within a list that is not yet styled. 
     */
    void createView();
    
    /**
     * Enables the view to associate the supplied View object with internal data structures.
     * Useful at attaching to listeners and other event based view bindings that may have existsed
     * before the view was infalted.
     */
    void setupView(View view);
    
    /**
     * The Widget binds the Widget UI elements with content, and becomes fully styled.
     */
    void bindView();
    
     /** 
     * Returns the view object from the widget item.
     * 
     * @return The "view" of this section
     */
    public View getView();
    
    /**
     * Allows the developer to change the current status of collapsible.
     * If true, there is a row that toggles all the other rows.
     * @param flag desired boolean value of collapsibility
     */
    public void setCollapsible(boolean flag);
    
    /**
     * Alternative method for updating internal data.
     */
    void refresh();
    
}
