/*
 * Shows a text label beside an Android Switch and records the switch position for callers.
 * setupView looks up both views from the holder that createWidgetViewHolder filled, styleView
 * colors the label with the style sheet's primary color, and bindView sets the label text and
 * attaches the listener that keeps mIsToggled current. getToggledStatus reads that field, so it
 * only tracks changes made after bindView.
 */
package com.dralatix.qmactivity.detailwidget.widget;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

/**
 * Represents a QMToggleWidget that utilizes an Android switch object
 */
public class QMToggleWidget extends QMWidget{
    
	Switch mButtonSwitch;
    TextView mToggleTextView;

    String mText;
	
	/**
	 * Starts false and changes only through the listener in bindView, so a switch that starts
	 * checked reads false until it is flipped.
	 */
	boolean mIsToggled;

    public QMToggleWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, String text){
        super(context, qmContext, styleSheet);
        this.mContext = context;
        this.mText = text;
    }

    @Override
    public ViewHolder createWidgetViewHolder() {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.putViewFromParent(getView(), R.id.toggleText);
        viewHolder.putViewFromParent(getView(), R.id.toggleBtn);
        return viewHolder;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        
        View thisView = getView(); 
        ViewHolder viewHolder = (ViewHolder) thisView.getTag();
        // The tag is set by QMWidget.createView, so that must run before setupView.
        if (viewHolder != null) {
            mToggleTextView = (TextView) viewHolder.get(R.id.toggleText);
            mButtonSwitch = (Switch) viewHolder.get(R.id.toggleBtn);
        } else {
            QL.with(qmContext, this)
                    .e("ViewHolder should not be null at this point. Please verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
        }
    }

    @Override
    public void styleView() {
        TextUtility.setTextColor(mToggleTextView, qpStyleSheet.getPrimaryColor());

    }

    @Override
    public void bindView(View v) {
        TextUtility.setText(mToggleTextView, mText);
        
        mButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Copies the new checked state, so checking then unchecking leaves the field
				// false.
				if (isChecked==true)
					mIsToggled = true;
				else 
					mIsToggled = false;
				
			}
		});
    }

    @Override
    protected int getLayout() {
        return R.layout.qm_toggle_widget;
    }

	public boolean getToggledStatus() {
		return mIsToggled;
	}
	
}
