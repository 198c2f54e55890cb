/*
 * Binds a list of component entries to rows of the generic_row layout, each row showing an icon
 * and a title. The base adapter calls createRowViewHolder to cache the image and text views of a
 * new row. It calls bindContents to fill a row from qList at a position, and styleContents to
 * apply the stylesheet's primary color to the title.
 */
package com.dralatix.conference.community.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference13.R;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class CommunityRowArrayAdapter extends
		QMArrayViewHolderAdapter2<QMComponentBase> {

	public CommunityRowArrayAdapter(Context context, QMQuickEvent qe,
			ArrayList<QMComponentBase> list) {
		super(context, qe, list);

	}

	@Override
	protected ViewHolder createRowViewHolder(View rowView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.putViewFromParent(rowView,
				com.dralatix.conference13.R.id.generic_image);
		viewHolder.putViewFromParent(rowView,
				com.dralatix.conference13.R.id.generic_text);
		return viewHolder;
	}

	@Override
	protected void bindContents(ViewHolder viewHolder, int position) {
		QMComponentBase componentBase = qList.get(position);
		ImageView imageView = (ImageView) viewHolder
				.get(com.dralatix.conference13.R.id.generic_image);
		TextView textView = (TextView) viewHolder
				.get(com.dralatix.conference13.R.id.generic_text);
		// The icon is resolved from the entry's "icon" field through DrawableUtility, using the
		// current context and quick event.
		Drawable imageDrawable = DrawableUtility.getDrawable(getContext(),
				componentBase.getField("icon"), qmQuickEvent);
		try {
			if(imageDrawable != null){
				imageView.setImageDrawable(imageDrawable);
				imageView.setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE, so a row without an icon reserves no space for the
				// image.
				imageView.setVisibility(View.GONE);
			}
			
			// A Resources.NotFoundException raised while setting the image or title is caught and
			// ignored, and the row keeps whatever was set before it.
			TextUtility.setText(textView, componentBase.getTitle());

		} catch (Resources.NotFoundException ex) {
		}
	}

	@Override
	protected void styleContents(ViewHolder viewHolder) {
		TextView textView = (TextView) viewHolder.get(com.dralatix.conference13.R.id.generic_text);
		TextUtility.setTextColor(textView, styleSheet.getPrimaryColor());
	}

	@Override
	protected int getLayoutByViewType(int positionViewType) {
		// Every row uses the same layout, whatever its view type.
		return com.dralatix.conference13.R.layout.generic_row;
	}

	

}
