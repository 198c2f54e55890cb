/*
 * Narrows the header-row adapter to a single row layout, with the style sheet taken from a
 * QMQuickEvent. getView reuses any offered row and leaves all drawing to bindViews. isHeader
 * treats QMSnapEvent and QMMySnapEvent items as rows without the reflective field lookup.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.model.Header;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class QMHeaderRowArrayAdapterNew<T> extends QMHeaderRowArrayAdapter {

    protected QMQuickEvent qmQuickEvent;
    
    /*
     * ***************************************************
     * Constructors
     */
    public QMHeaderRowArrayAdapterNew(Context context, QMQuickEvent qmQuickEvent, int rowResourceId, ArrayList<T> list, boolean displayHeader) {
        // Passes 0 as the header layout, and since getView is overridden below, every position
        // uses qLayout.
        super(context, qmQuickEvent.getQMContext(), rowResourceId, 0, list, displayHeader, Object.class);
        qList = list;
        qDisplayHeader = displayHeader;
        qLayout = rowResourceId;
        this.qmQuickEvent = qmQuickEvent;
        // The superclass constructor chosen above does not set the style sheet, so it is filled in
        // here from the quick event.
        styleSheet = qmQuickEvent.getStyleSheet();
    }
    
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Any offered row can be reused, because headers and data rows share the single layout
        // qLayout.
        if (row == null)
            row = inflater.inflate(qLayout, parent, false);
        bindViews(row, position);
        return row;
    }

    @Override
    protected boolean isHeader(int position) {
        boolean isHeader = false;
        Object obj = getItem(position);
        if (obj instanceof Header) {
            isHeader = true;
        }else if( obj instanceof QMSnapEvent || obj instanceof QMMySnapEvent ){
        	// Snap events are never headers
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
}
