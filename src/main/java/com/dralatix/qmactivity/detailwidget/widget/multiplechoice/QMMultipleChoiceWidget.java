/*
 * Builds a vertical list of checkable rows and records which ones are selected. Each addChoice
 * appends the text and the initial flag to two parallel lists and adds a row widget whose position
 * indexes both. A click on a row flips its check mark and writes the new state into selections at
 * that index.
 */
package com.dralatix.qmactivity.detailwidget.widget.multiplechoice;

import android.content.Context;
import android.view.View;

import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.action.QMWidgetAction;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmactivity.detailwidget.widget.layout.QMVerticalLayoutWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;

import java.util.ArrayList;

public class QMMultipleChoiceWidget extends QMVerticalLayoutWidget {

    /**
     * Kept in step with selections, so index i in both lists is the same row; duplicate texts get
     * separate indices.
     */
    ArrayList<String> multipleChoice = new ArrayList<String>();
    ArrayList<Boolean> selections = new ArrayList<Boolean>();

    public QMMultipleChoiceWidget(Context context, QMContext qmContext, QMStyleSheet qpStyleSheet) {
        super(context, qmContext, qpStyleSheet);
    }

    @Override
    public void styleView() {
        super.styleView();
    }

    @Override
    public void bindView(View v) {
        super.bindView(v);
    }

    @Override
    protected int getLayout() {
        return super.getLayout();
    }

    public void addChoice(String choice, boolean selected) {
        multipleChoice.add(choice);
        selections.add(selected);

        QMMultipleChoiceRowWidget widget = new QMMultipleChoiceRowWidget(mContext, qmContext, qpStyleSheet);
        widget.setRowText(choice);
        widget.setRowChecked(selected);
        // Computed after the add, so the first choice gets 0 and the third gets 2.
        widget.rowPosition = multipleChoice.size() - 1;

        widget.setItemClick(new QMWidgetAction<QMWidget>(mContext, widget) {
            @Override
            public void click(View view, QMWidget w) {
                // The view is toggled first, and then the row's resulting flag is copied into the
                // list, so the two stay equal.
                widget.updateCheckStatus(!widget.rowChecked);
                setSelected(widget.rowPosition, widget.rowChecked);

            }
        });

        addWidget(widget);
    }

    /**
     * Returns the live list, so later clicks show up in it.
     */
    public ArrayList<Boolean> getSelections() {
        return selections;
    }

    private void setSelected(int position, boolean isChecked) {
        selections.set(position, isChecked);
    }

}
