/*
 * Builds a widget section whose layout has a styled header row above a container of widget rows,
 * and collapses or expands that whole container when the header is tapped. createView inflates the
 * layout and fills the container, setupView looks up the header and container views inside a given
 * view and pairs container children with widgets by index, and bindView styles the header and then
 * styles and binds every widget. The header fields are assigned only in setupView, so it must run
 * before bindView. While collapsing or expanding, the arrow image is rotated by one of two
 * prebuilt 200 ms animations and the container is animated in or out.
 */
package com.dralatix.qmactivity.detailwidget.section;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.qmactivity.detailwidget.style.QMWidgetStyle;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * See QMWidgetSectionInterface
 * 
 * A widget section with built in header provides a header view with UI 
 * elements such as expanding header arrow, and section title.
 * 
 * Handles and holds a group of QMWidgets. This implementation just neglects to override the hidden or showing of all widgets.. 
 *
 */
public class QMWidgetSectionWithBuiltInHeader implements QMWidgetSectionInterface {

    //BUILDER VIEW 
    private ViewGroup mLayout;
    private ViewGroup mPseudoListLayout;
    private View mSectionHeader;
    private Context mContext;
    private LayoutInflater mLayoutInflator;
    private QMStyleSheet mQPStyleSheet;

    //HEADER
    private ImageView mSectionHeaderArrowImageView;
    private TextView mSectionHeaderTextView;

    //CONTAINED WIDGETS
    private ArrayList<QMWidget> widgets;
    
    //ACCORDION EFFECT
    private String sectionTitle = " ";
    /**
     * True by default; the three-argument constructor also passes true, and only the four-argument
     * constructor or setCollapsible can turn it off.
     */
    private boolean isCollapsible = true;
    private boolean isCollapsed = false;
    private int collapsedToPosition = 0;// TODO: figure out a better to make this customizable
    private Interpolator mAccelerateInterpolator;
    private Interpolator mDecelerateInterpolator;
    private Animation mRotateDownAnimation;
    private Animation mRotateUpAnimation;
    private int animationLength;
    
    private QMWidgetStyle style;

    public QMWidgetSectionWithBuiltInHeader(Context ctx, QMStyleSheet qpStyleSheet, String sectionTitle) {
        this(ctx, qpStyleSheet, sectionTitle, true);
    }
    
    public QMWidgetSectionWithBuiltInHeader(Context ctx, QMStyleSheet qpStyleSheet, String sectionTitle, boolean isCollapsible) {
        mContext = ctx;
        widgets = new ArrayList<QMWidget>();
       
        mLayoutInflator = LayoutInflater.from(mContext);
        mQPStyleSheet = qpStyleSheet; 
        this.isCollapsible = isCollapsible;
        
        this.sectionTitle = sectionTitle;
        setupAnimations();
    }
    
    protected void setupAnimations() {
        
        // Set before the animations are built because setupAnimationFill reads it as their
        // duration; the same value is later passed as the container animation length.
        animationLength = 200;
        //ACCELERATOR INTERPOLATOR
        mAccelerateInterpolator = new AccelerateInterpolator();
        mDecelerateInterpolator = new DecelerateInterpolator();
        
        // Turns the arrow from -180 to 0 degrees about its own center, speeding up as it goes;
        // this plays on expand.
        mRotateDownAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnimation.setInterpolator(mAccelerateInterpolator);
        setupAnimationFill(mRotateDownAnimation);
        
        // Turns the arrow from 0 to 180 degrees about its own center, slowing down at the end;
        // this plays on collapse.
        mRotateUpAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnimation.setInterpolator(mDecelerateInterpolator);
        setupAnimationFill(mRotateUpAnimation);
                
    }
    
    private void setupAnimationFill(Animation animationToFill) {
        animationToFill.setDuration(animationLength);
        animationToFill.setFillEnabled(true);
        // Fill after keeps the arrow at its end angle once the animation stops, so it stays
        // flipped until the next toggle.
        animationToFill.setFillAfter(true);
    }
    
    public void addWidget(QMWidget widget) {
        widgets.add(widget);
    }
    
    public void createView(){
        //SETS THE VIEW IN THE BUILDER LAYOUT
        mLayout = (ViewGroup) mLayoutInflator.inflate(R.layout.widget_section_with_builtin_header, null);
        // Widget rows go into this inner container rather than the root, which keeps the header as
        // a separate child that the click handler does not hide.
        mPseudoListLayout = (ViewGroup) mLayout.findViewById(R.id.genericListLayout);
        
        //CREATE AND ADD ALL THE VIEWS FOR WIDGETS ##DOESN'T STYLE UNTIL BIND CALLED##
        for (int i = 0; i < widgets.size(); i++) {
            View rowView = widgets.get(i).createView(mPseudoListLayout,mLayoutInflator);
            mPseudoListLayout.addView(rowView);
        }
    }
    
    public void bindView() {
        // Needs setupView to have run first, since setView uses mSectionHeader and
        // mSectionHeaderTextView, which only setupView assigns.
        setView(false);
    }
    
    public void setupView(View view){
        
        // The root found here must be a LinearLayout or the cast fails; all later lookups search
        // inside it.
        mLayout = (LinearLayout) view.findViewById(R.id.widgetSectionLayout);
                mPseudoListLayout = (ViewGroup) mLayout.findViewById(R.id.genericListLayout);
                mSectionHeader = mLayout.findViewById(R.id.expandableRowHeader);
                mSectionHeaderTextView = (TextView) mLayout.findViewById(R.id.sectionHeader);
                mSectionHeaderArrowImageView = (ImageView) mLayout.findViewById(R.id.sectionArrow);
                
                // Tints the arrow with the style sheet's tertiary color, the same color setView
                // later gives the title text.
                BitmapDrawableUtility.styleImageView(mSectionHeaderArrowImageView, mQPStyleSheet.getTertiaryColor());
                
                for(int i =0; i<widgets.size(); i++){
            View rowView = mPseudoListLayout.getChildAt(i);
            widgets.get(i).setupView(rowView);
        }
    }
    
    public View getView() {
        return mLayout;
    }
    
    //I COULD CALL BIND ON SIBLING WIDGETS AND PASS A PARENT ATTRIBUTE TO THEM OR BIND THIS SECTION ONLY ONCE
    public void setView(boolean attached) {
        
        //STYLE SECTION HEADER
        GradientDrawable sectionHeaderDrawable = (GradientDrawable) mSectionHeader.getBackground();
        // The header background must be a GradientDrawable for the cast above to succeed; only its
        // fill color is changed to the bar tint color.
        sectionHeaderDrawable.setColor(mQPStyleSheet.getBarTintColor());
        mSectionHeader.setBackground(sectionHeaderDrawable);
        
        //SET SECTION TEXT
        TextUtility.setTextColor(mSectionHeaderTextView, mQPStyleSheet.getTertiaryColor());
        // The title is always shown at size 16, whatever the widgets' own styles are.
        TextUtility.setTextSize(mSectionHeaderTextView, 16f);
        TextUtility.setText(mSectionHeaderTextView, sectionTitle);
        
        //SET CLICK LISTENER
        mSectionHeader.setOnClickListener(getSectionHeaderClickListener());
        
        // The attached flag is never read; each widget is styled before it is bound with null.
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).styleView();
            widgets.get(i).bindView(null);
        }
    }

    protected View.OnClickListener getSectionHeaderClickListener() {
        return new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Checked on each click rather than when the listener is set, so setCollapsible
                // can turn toggling on or off after binding.
                if (!isCollapsible) {
                    return;
                }
                // isCollapsed starts false, so the first tap collapses: the arrow turns 0 to 180,
                // the container animates out and becomes GONE; the next tap reverses all three.
                if (isCollapsed) {
                    expandHeader();
                    showWidgetAnimation(mPseudoListLayout, animationLength,true);
                    TextUtility.setViewVisibility(mPseudoListLayout, View.VISIBLE);
                    isCollapsed = false;
                } else {
                    contractHeader();
                    showWidgetAnimation(mPseudoListLayout, animationLength,false);
                    TextUtility.setViewVisibility(mPseudoListLayout, View.GONE);
                    isCollapsed = true;
                }
            }
        };
    }
    
    public void setCollapsible(boolean flag) {
        isCollapsible = flag;
    }
    
    /**
     * Method for expanding the section header.
     */
    public void expandHeader() {
        // Both expand and contract set the same 270-degree matrix, so the arrow's two resting
        // angles come from the rotation animation kept by fill after.
        Matrix matrix = initHeaderArrowMatrix();
        mSectionHeaderArrowImageView.startAnimation(mRotateDownAnimation);
        mSectionHeaderArrowImageView.setImageMatrix(matrix);
        
    }

    /**
     * Method for contracting the section header.
     */
    public void contractHeader() {
        Matrix matrix = initHeaderArrowMatrix();
        mSectionHeaderArrowImageView.startAnimation(mRotateUpAnimation);
        mSectionHeaderArrowImageView.setImageMatrix(matrix);
    }

    /**
     * Helper method for setting up the image matrix/
     * @return matrix
     */
    private Matrix initHeaderArrowMatrix() {
        Matrix matrix = new Matrix();
        RectF targetRect = new RectF();
        Rect sourceRect = mSectionHeaderArrowImageView.getDrawable().getBounds();
        matrix.mapRect(targetRect, new RectF(sourceRect));
        // Rotates about the center of the drawable bounds using integer halves; for 24x24 bounds
        // the pivot is (12, 12), and for a 25-pixel width the x pivot is also 12.
        matrix.postRotate(270, sourceRect.width()/2, sourceRect.height()/2);
        return matrix;
    }
    
    private void showWidgetAnimation(View animationTarget,int durationInMillis,boolean isIncoming) {
        
        Animation animation;
        
        if (isIncoming) {
            // Incoming and outgoing use different animation resources, but both get the duration
            // passed in, 200 ms from the header click handler.
            animation = AnimationUtils.loadAnimation(mContext, R.anim.accelerate_interpolator);
        } else {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.decelerate_interpolator);
        }
        
        animation.setDuration(durationInMillis);
        animationTarget.startAnimation(animation);
        
    }


    @Override
    public void refresh() {
        // Refresh is passed on to each widget in list order and does not change header state or
        // visibility.
        for(int i =0; i< widgets.size(); i++){
            widgets.get(i).refresh();
        }
    }

}
