/*
 * Shows the game instructions tab: a localized header followed by one inflated row per active
 * instruction that the gamification component marks visible. Rows come from a GameCenterDAO
 * cursor. Each row's icon is taken from the instruction's icon URL through Picasso. Without a URL,
 * it uses a bundled drawable named by the component; without either, the icon is hidden. initUI
 * first finds the views, then styles the header, then fills the rows. The cursor is held in a
 * field so it can be closed before a re-query and again in onDestroy.
 */
package com.dralatix.conference.gamification.view;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.gamification.QMGamificationComponent;
import com.dralatix.conference.gamification.dao.GameCenterDAO;
import com.dralatix.conference.gamification.model.QMGameInstruction;
import com.dralatix.conference13.R;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;
import com.squareup.picasso.RequestCreator;

public class GameInstructionsFragment extends QMFragment {

    public static final String TAG = "GameInstructionsFragment";

    // ui
    private ViewGroup mBackgroundLayout;
    private TextView mInstructionsHeaderTV;
    private ViewGroup mInstructionsListLayout;

    // data
    private GameCenterDAO mGameCenterDAO;
    private QPicQMContext mQPicContext;
    private Cursor mCursor;
    private QMGamificationComponent mGamificationComp;
    private Localer mLocaler;

    public static GameInstructionsFragment newInstance(Bundle bundle) {
        GameInstructionsFragment frag = new GameInstructionsFragment();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Packs the app id and component id into the bundle under the keys "component_id" and
     * "snapEventAppId".
     */
    public static GameInstructionsFragment newInstance(String appId, String componentId) {
        Bundle args = new Bundle();
        args.putString("component_id", componentId);
        args.putString("snapEventAppId", appId);
        return newInstance(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ObservableSubject, or attaching throws a
        // ClassCastException.
        mObserverable = (ObservableSubject) activity;
    }

    @Override
    protected void initData() {
        super.initData();
        mGamificationComp = (QMGamificationComponent) qmComponent;
        mLocaler = qmQuickEvent.getLocaler();
        mGameCenterDAO = mGamificationComp.getGameCenterDAO();
        mQPicContext = qmQuickEvent.getQPicContext();
    }

    @Override
    protected void initUI() {
        super.initUI();
        setupFragment(mView);
        styleViews();
        bindContents();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.game_instructions_layout;
    }

    @Override
    protected void setupFragment(View v) {
        super.setupFragment(v);
        mBackgroundLayout = (ViewGroup) v.findViewById(R.id.background);

        mInstructionsHeaderTV = (TextView) v.findViewById(R.id.instructionsHeaderTV);
        mInstructionsListLayout = (ViewGroup) v.findViewById(R.id.gameInstructionsListLayout);
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        // Header
        TextUtility.setText(mInstructionsHeaderTV, mLocaler.getString(L.LABEL_GAMIFICATION_INSTRUCTIONS, getString(R.string.LABEL_GAMIFICATION_INSTRUCTIONS)));

        // Closes any cursor from an earlier bind before replacing it, so repeated binds do not
        // leave cursors open.
        if (mCursor != null) {
            mCursor.close();
        }

        mCursor = mGameCenterDAO.getGameInstructions();
        // On an empty cursor, isAfterLast is already true, so the loop adds no rows.
        mCursor.moveToFirst();


        while (!mCursor.isAfterLast()) {

            // Maps the cursor's current row into an instruction model.
            QMGameInstruction gameInstruction = mGameCenterDAO.init(mCursor);
            String gameInstructionKey = gameInstruction.getGameInstructionKey();

            // Skip inactive instructions and those that the component hides
            if (gameInstruction.getQmActive() && mGamificationComp.isGameInstructionVisible(gameInstructionKey)) {

                // The background color is set only when at least one row is shown; with no visible
                // instructions, the layout keeps its default background.
                mBackgroundLayout.setBackgroundColor(styleSheet.getBackgroundColor());

                // Inflated with no parent, then added to the list layout at the end of the block.
                View rowView = View.inflate(mContext, R.layout.game_instructions_row, null);

                //Get layout items
                TextView leftRowTitleTV = (TextView) rowView.findViewById(R.id.rowTextTop);
                TextView leftRowSubtitleTV = (TextView) rowView.findViewById(R.id.rowTextBottom);
                ImageView leftRowImageView = (ImageView) rowView.findViewById(R.id.rowImageLeft);

                // Picasso get image
                String srcUrlLeft = gameInstruction.getIcon();
                if (!TextUtils.isEmpty(srcUrlLeft)) {
                    TextUtility.setViewVisibility(leftRowImageView, View.VISIBLE);

                    // Picasso loads the remote icon into the view asynchronously. The view is
                    // tinted with the tertiary color.
                    RequestCreator requestCreator = mQPicContext.with(mContext).load(srcUrlLeft);
                    requestCreator.into(leftRowImageView);
                    BitmapDrawableUtility.styleImageView(leftRowImageView, styleSheet.getTertiaryColor());

                } else {
                    // Fall back to a bundled drawable for this instruction key
                    String resourceName = mGamificationComp.getGameInstructionIconResource(gameInstructionKey);

                    if (!TextUtils.isEmpty(resourceName)) {
                        // Resolves the drawable by name within the app's own package.
                        int resID = mContext.getResources().getIdentifier(resourceName, "drawable", mContext.getPackageName());
                        TextUtility.setViewVisibility(leftRowImageView, View.VISIBLE);
                        leftRowImageView.setImageResource(resID);
                        BitmapDrawableUtility.styleImageView(leftRowImageView, styleSheet.getTertiaryColor());
                    } else {
                        // With neither a URL nor a resource name, the icon is removed from the
                        // layout.
                        TextUtility.setViewVisibility(leftRowImageView, View.GONE);
                    }
                }

                //Set listing item text styles for Top Left text view
                TextUtility.setTextStyle(leftRowTitleTV, styleSheet.getDefaultTextSize() - 1, styleSheet.getPrimaryColor(), Typeface.BOLD);

                //Set listing item text styles for Bottom Left text view
                leftRowSubtitleTV.setPadding(30, 0, 0, 0);
                TextUtility.setTextStyle(leftRowSubtitleTV, styleSheet.getDefaultTextSize() - 1, styleSheet.getTertiaryColor(), Typeface.NORMAL);

                String title = gameInstruction.getTitle();
                String content = gameInstruction.getContent();

                TextUtility.setText(leftRowTitleTV, title);
                TextUtility.setText(leftRowSubtitleTV, content);

                mInstructionsListLayout.addView(rowView);
            }
            // The cursor advances on every row, including skipped ones; without this step the loop
            // would never end.
            mCursor.moveToNext();
        }
    }

    /**
     * Only the header is styled here; row styling happens per row in bindContents.
     */
    @Override
    protected void styleViews() {

        //Set header view text style
        TextUtility.setTextBackgroundColor(mInstructionsHeaderTV, styleSheet.getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(mInstructionsHeaderTV, styleSheet.getDefaultTextSize(), styleSheet.getHeaderTitleColor(), Typeface.DEFAULT);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the cursor held since the last bind.
        if (mCursor != null) {
            mCursor.close();
        }
    }
}
