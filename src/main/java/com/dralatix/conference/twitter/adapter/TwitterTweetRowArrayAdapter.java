/*
 * Displays tweets as list rows showing the author's name, post date, link-enabled text and a
 * profile picture. createRowViewHolder caches four views from the twitter_row layout by id.
 * bindContents fills those views for the Status at a position, and styleContents colours the text
 * views from the style sheet. The view ids in those three methods must match those in the layout.
 * Header methods put every row into one group with an empty header.
 */
package com.dralatix.conference.twitter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference13.R;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.TextViewWithLinkEnabled;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.ArrayList;

import twitter4j.Status;

public class TwitterTweetRowArrayAdapter extends QMArrayViewHolderAdapter2 {

	private QPicQMContext mQPicContext;

	public TwitterTweetRowArrayAdapter(Context context, QMQuickEvent mEvent, ArrayList objects) {
		super(context, mEvent, objects);
		// The image-loading context is read from the event once and reused for every row's profile
		// picture.
		mQPicContext = mEvent.getQPicContext();
	}
	
	@Override
	protected ViewHolder createRowViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.putViewFromParent(convertView, R.id.lefttext);
		viewHolder.putViewFromParent(convertView, R.id.righttext);
		viewHolder.putViewFromParent(convertView, R.id.bottomtext);
		viewHolder.putViewFromParent(convertView, R.id.userImageView);
		return viewHolder;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The sticky list refuses a null header view: an empty one shows no header.
		return convertView != null ? convertView : new View(parent.getContext());
	}

	@Override
	public long getHeaderId(int position) {
		// Every row returns 0, so all rows share one header group, and getHeaderView gives that
		// group an empty view.
		return 0;
	}

	@Override
	protected void bindContents(ViewHolder viewHolder, int position) {
		// The raw list is cast per item, so every element must be a twitter4j Status; a null entry
		// skips binding and leaves the views unchanged.
		Status tweet = (Status) qList.get(position);
		if(tweet != null){
			TextView left = (TextView) viewHolder.get(R.id.lefttext);
			TextView right = (TextView) viewHolder.get(R.id.righttext);
			TextViewWithLinkEnabled bt = (TextViewWithLinkEnabled) viewHolder.get(R.id.bottomtext);
			ImageView profileImageView = (ImageView) viewHolder.get(R.id.userImageView);
	
			String authorName = tweet.getUser().getName();
			String imageUrl = tweet.getUser().getBiggerProfileImageURL();
	
			left.setText(authorName);
			String tweetTime = DateTimeExtensions.formatTime(tweet.getCreatedAt(), "MMM-dd");
			right.setText(tweetTime);
			bt.setText(tweet.getText());
			
			TextUtility.linkifyTextView(bt, "((https?):(//)+[\\w\\d:#@%/;$()~_?\\+-=\\\\.&!]*)", "", null, null);
			TextUtility.linkifyTextView(bt, "(bit.ly/[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)", "http://", null, null);
			
			// The tag records which URL this recycled image view was last bound to.
			profileImageView.setTag(imageUrl);
			// The placeholder drawable shows until the loaded profile image replaces it.
			mQPicContext
	        			.with(mContext)
	        			.load(imageUrl)
	        			.placeholder(R.drawable.image_photo_placeholder).into(profileImageView);
		}
	}

	@Override
	protected void styleContents(ViewHolder viewHolder) {
		TextView left = (TextView) viewHolder.get(R.id.lefttext);
		TextView right = (TextView) viewHolder.get(R.id.righttext);
		TextViewWithLinkEnabled bt = (TextViewWithLinkEnabled) viewHolder.get(R.id.bottomtext);

		left.setTextColor(styleSheet.getTwitterRowLeftColor());
		right.setTextColor(styleSheet.getTwitterRowRightColor());
		bt.setTextColor(styleSheet.getTwitterRowBottomColor());
	}

	@Override
	protected int getLayoutByViewType(int viewType) {
		// Every view type uses the same row layout.
		return R.layout.twitter_row;
	}
}
