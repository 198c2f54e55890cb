/*
 * Holds the text settings for a widget: size, color, typeface style and alignment. Each setter
 * returns the same object so calls can be chained, and any value left unset stays 0 except the
 * typeface.
 */
package com.dralatix.qmactivity.detailwidget.style;

import android.graphics.Typeface;

public class QMWidgetStyle {
    
    public int textSize;
    public int textColor;
    /**
     * Defaults to the platform's normal style constant, while the other three fields start at 0.
     */
    public int textTypeface = Typeface.NORMAL;
    public int textAlignment;
    
    public QMWidgetStyle() {
        
    }
    
    public QMWidgetStyle setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }
    
    public QMWidgetStyle setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }
    
    public QMWidgetStyle setTextTypeface(int textTypeface) {
        this.textTypeface = textTypeface;
        return this;
    }
    
    public QMWidgetStyle setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
        return this;
    }

}
