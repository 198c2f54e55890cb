/*
 * Shows a block of text cut to 200 characters, with a Show More/Show Less toggle when the text is
 * longer. The constructor builds its own data mapper, which holds the text and a left-aligned,
 * size 16, secondary-color style. bindView picks the character limit from the showMore flag,
 * installs it as a length filter and then sets the text. The toggle's click listener flips the
 * flag and calls bindView again to redraw.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapper;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMExpandableTextBlockWidget extends QMPresentationWidget {
    //View Variables
    private TextView showMoreBtn;

    //State Variables
    private boolean showMore = false;

    public QMExpandableTextBlockWidget(Context context, QMContext qmContext, QMStyleSheet qpStyleSheet,  String data, QPicQMContext qPicContext) {
        super(context, qmContext, qpStyleSheet, qPicContext);
        QMPresentationWidgetDataMapper mapper = new QMPresentationWidgetDataMapper(qpStyleSheet);
        mapper.setTextView1Data(data);
        mapper.setTextView1Style(new QMWidgetStyle().setTextSize(16).setTextAlignment(Gravity.LEFT).setTextColor(qpStyleSheet.getSecondaryColor()));
        setDataMapper(mapper);
    }

    @Override
    protected int getLayout() {
        return R.layout.qm_expandable_text_block;
    }

    @Override
    public ViewHolder createWidgetViewHolder() {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.putViewFromParent(getView(), R.id.textBlock);
        viewHolder.putViewFromParent(getView(), R.id.textBlockExpander);
        return viewHolder;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);

        View thisView = getView();
        ViewHolder viewHolder = (ViewHolder) thisView.getTag();
        if (viewHolder != null) {
            textView1 = (TextView) viewHolder.get(R.id.textBlock);
            showMoreBtn = (TextView) viewHolder.get(R.id.textBlockExpander);
            // The listener is attached once here rather than in bindView, which runs again on
            // every toggle.
            showMoreBtn.setOnClickListener(getShowMoreOnClickListener());
        } else {
            QL.with(qmContext, this).e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
        }
    }


    @Override
    public void styleView() {
        getView().setBackgroundColor(Color.TRANSPARENT);
        textView1.setBackgroundColor(qpStyleSheet.getBackgroundColor());
        setTextStyle(textView1, dataMapper.getTextView1Style());
        TextUtility.setTextColor(showMoreBtn, qpStyleSheet.getPrimaryColor());
        TextUtility.setTextSize(showMoreBtn, qpStyleSheet.getDefaultTextSize());
    }

    @Override
    public void bindView(View v) {
        // Collapsed uses 200; expanded uses the full text length, for example 350 for a
        // 350-character text, so nothing is cut.
        int amountToShow = getMaxNumberOfCharactersToShow();
        if (showMore) {
            amountToShow = dataMapper.getTextView1Data().length();
            TextUtility.setText(showMoreBtn, "Show Less");
        } else {
            TextUtility.setText(showMoreBtn, "Show More");
        }
        // The filter is replaced on each bind and set before the text, because a TextView runs its
        // filters when text is set; without this step the old 200 limit would still cut the
        // expanded text.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(amountToShow);
        textView1.setFilters(fArray);
        setTextData(textView1, dataMapper.getTextView1Data());

        // Compared against the fixed limit, not amountToShow, so the button stays visible while
        // expanded: 350 characters shows it, 150 hides it.
        if(dataMapper.getTextView1Data().length() > getMaxNumberOfCharactersToShow()){
            TextUtility.setViewVisibility(showMoreBtn, View.VISIBLE);
        }else{
            TextUtility.setViewVisibility(showMoreBtn, View.GONE);
        }
    }

    private View.OnClickListener getShowMoreOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore = !showMore;
                // Passes null because bindView reads only the mapper and fields, not its argument.
                bindView(null);
            }
        };
    }

    private int getMaxNumberOfCharactersToShow(){
        return 200;
    }

}
