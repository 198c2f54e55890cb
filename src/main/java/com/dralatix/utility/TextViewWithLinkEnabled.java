package com.dralatix.utility;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose links can be tapped while the rest of the text does not take touches, so the
 * list row holding it stays clickable.
 */
public class TextViewWithLinkEnabled extends TextView {

    public TextViewWithLinkEnabled(Context context) {
        super(context);
    }

    public TextViewWithLinkEnabled(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithLinkEnabled(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ClickableSpan link = findLinkAt(event);
        if (link == null) {
            // Not on a link: let the row handle the touch.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            link.onClick(this);
        }
        return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE;
    }

    /**
     * Linkify makes the view focusable; reporting no focusable content keeps the list row
     * clickable.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    private ClickableSpan findLinkAt(MotionEvent event) {
        CharSequence text = getText();
        Layout layout = getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return null;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }
}
