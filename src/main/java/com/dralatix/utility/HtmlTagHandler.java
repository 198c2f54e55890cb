/*
 * Called by Html.fromHtml for each tag it does not handle itself; it marks list items and
 * struck-through text with spans in the output being built. Opening a list pushes a counter and
 * closing it pops one. An opening item records its start offset and, in numbered lists, writes "n.
 * ". The closing item sets a bullet span or a plain indent over that range, wider with each
 * nesting level. State carries across calls, so tags must arrive in document order.
 */
package com.dralatix.utility;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Handles the HTML tags Html.fromHtml leaves out: lists (ul, ol, li) and strike-through
 * (s, strike, del).
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * Pixel indent per nesting level: 20 for a top-level list, 40 for a list inside it.
     */
    static final int LIST_INDENT_PX = 20;

    private static final String TAG_UNORDERED_LIST = "ul";
    private static final String TAG_ORDERED_LIST = "ol";
    private static final String TAG_LIST_ITEM = "li";

    /**
     * Open lists, innermost first; an ordered list holds its next item number, an unordered -1.
     */
    private final Deque<int[]> lists = new ArrayDeque<int[]>();
    /**
     * Start offset of the list item now open, or -1 when none is.
     */
    private int listItemStart = -1;
    /**
     * Starts of the enclosing list items that are still open, innermost first.
     */
    private final Deque<Integer> listItemStarts = new ArrayDeque<Integer>();
    /**
     * Start of the open strike-through, or -1 when none is; nested strike tags share it, and the
     * first closing tag resets it.
     */
    private int strikeStart = -1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tags are compared in lowercase, so <UL> and <ul> both match.
        String lowerTag = tag.toLowerCase(java.util.Locale.US);
        if (lowerTag.equals(TAG_UNORDERED_LIST) || lowerTag.equals(TAG_ORDERED_LIST)) {
            if (opening) {
                // A one-element array lets the item counter be bumped in place while it sits on
                // the stack.
                lists.push(new int[]{lowerTag.equals(TAG_ORDERED_LIST) ? 1 : -1});
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
            // Every list starts and ends on a line of its own.
            ensureNewLine(output);
        } else if (lowerTag.equals(TAG_LIST_ITEM)) {
            if (opening) {
                ensureNewLine(output);
                // Saves the enclosing item's start, so a nested item does not overwrite it.
                listItemStarts.push(listItemStart);
                listItemStart = output.length();
                int[] list = lists.peek();
                if (list != null && list[0] > 0) {
                    // The number is written when the item opens; for example, the third item gets
                    // "3. " and the counter moves to 4.
                    output.append(String.valueOf(list[0])).append(". ");
                    list[0]++;
                }
            } else if (listItemStart >= 0) {
                int end = output.length();
                int depth = Math.max(1, lists.size());
                int[] list = lists.peek();
                // An item outside any list is bulleted like a ul item.
                if (list == null || list[0] < 0) {
                    output.setSpan(new BulletSpan(LIST_INDENT_PX * depth), listItemStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    output.setSpan(new LeadingMarginSpan.Standard(LIST_INDENT_PX * depth), listItemStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ensureNewLine(output);
                // Restores the enclosing item's start, or -1 when there is none.
                listItemStart = listItemStarts.isEmpty() ? -1 : listItemStarts.pop();
            }
        } else if (lowerTag.equals("s") || lowerTag.equals("strike") || lowerTag.equals("del")) {
            if (opening) {
                strikeStart = output.length();
            } else if (strikeStart >= 0) {
                output.setSpan(new StrikethroughSpan(), strikeStart, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strikeStart = -1;
            }
        }
    }

    private static void ensureNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
