/*
 * Shows one selectable row: a text label plus a check image that is visible only while the row is
 * checked. createWidgetViewHolder registers both views, setupView reads them back from the holder
 * on the view's tag, styleView applies the primary color, size 20 and the stored text, and
 * bindView copies the stored checked flag onto the image. Text and state live in fields, so they
 * can be set before the views exist and are reapplied on each bind.
 */
package com.dralatix.qmactivity.detailwidget.widget.multiplechoice;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMMultipleChoiceRowWidget extends QMWidget {

    TextView rowTextView;
    ImageView checkImageView;
    String rowText;
    /**
     * Holds the check state; bindView copies it to the image each time it runs.
     */
    boolean rowChecked = false;
    /**
     * Index of this row in the parent's choice and selection lists; the parent assigns it after
     * construction.
     */
    int rowPosition;

    public QMMultipleChoiceRowWidget(Context context, QMContext qmContext, QMStyleSheet qpStyleSheet) {
        super(context, qmContext, qpStyleSheet);
    }

    @Override
    public ViewHolder createWidgetViewHolder() {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.putViewFromParent(getView(), R.id.label);
        viewHolder.putViewFromParent(getView(), R.id.checkBoxImage);
        return viewHolder;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);

        View thisView = getView();
        ViewHolder viewHolder = (ViewHolder) thisView.getTag();
        if (viewHolder != null) {
            rowTextView = (TextView) viewHolder.get(R.id.label);
            checkImageView = (ImageView) viewHolder.get(R.id.checkBoxImage);
        } else {
            QL.with(qmContext, this).e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
        }
    }

    @Override
    public void styleView() {
        TextUtility.setTextColor(rowTextView, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(rowTextView, 20);
        TextUtility.setText(rowTextView, rowText);
    }

    @Override
    public void bindView(View v) {
        updateCheckStatus(rowChecked);
    }

    /**
     * Unlike setRowChecked, this also shows or hides the image at once, so it is the one to call
     * once the views are set up.
     */
    public void updateCheckStatus(boolean isChecked) {
        rowChecked = isChecked;
        TextUtility.setViewVisibility(checkImageView, (rowChecked) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayout() {
        return R.layout.qm_multi_choice_row;
    }

    public void setRowText(String text) {
        this.rowText = text;

    }

    /**
     * Stores the flag only; the image follows on the next bindView.
     */
    public void setRowChecked(boolean isChecked) {
        this.rowChecked = isChecked;
    }
}
