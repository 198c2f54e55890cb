/*
 * Builds a three-row widget with a left image from one speaker object. The constructor fills a
 * data mapper with the speaker's display name, title and company, plus a circle-cropped profile
 * image with a default drawable. bindView then puts the result of getDisplayNameLastNameBold into
 * row 1 in place of the plain name. It also hides the row action again.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.view.View;

import com.dralatix.conference.speakers.model.QMSpeaker;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.qmactivity.detailwidget.datamapper.QMPresentationWidgetDataMapper;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMSpeakerWidget extends QMLeftImageThreeTextWidget {

    private QMSpeaker mSpeaker;
    private QMStyleSheet qpStyleSheet;

    /**
     * The speaker and the style sheet must be stored before setDataMapper runs, because it reads
     * both fields.
     */
    public QMSpeakerWidget(Context context, QMContext qmContext, QMStyleSheet qpStyleSheet, QPicQMContext mQPicContext, QMSpeaker speaker){
        super(context, qmContext, qpStyleSheet, mQPicContext );
        mSpeaker = speaker;
        this.qpStyleSheet = qpStyleSheet;
        setDataMapper();
    }

    private void setDataMapper(){
        QMPresentationWidgetDataMapper dataMapper = new QMPresentationWidgetDataMapper(qpStyleSheet);
        dataMapper.setTextView1Data(mSpeaker.getDisplayName());
        dataMapper.setTextView1ContentDescriptions("SpeakerDetail_Name_TextView");
        dataMapper.setTextView2Data(mSpeaker.getTitle());
        dataMapper.setTextView2ContentDescriptions("SpeakerDetail_Title_TextView");
        dataMapper.setTextView3Data(mSpeaker.getCompany());
        dataMapper.setTextView3ContentDescriptions("SpeakerDetail_Company_TextView");
        // Loads the speaker's medium image URL into image 1, with image_attendee_default as the
        // placeholder and a CropCircleTransformation to crop it to a circle.
        dataMapper.setImageView1(mSpeaker.getMediumImageUrl(), R.drawable.image_attendee_default, "SpeakerDetail_ProfileImage_ImageView",new CropCircleTransformation());
        setDataMapper(dataMapper);
    }

    @Override
    public void bindView(View v) {
        // The parent binds the plain display name first, and this line then replaces it, so the
        // order of these two calls matters.
        super.bindView(v);
        textView1.setText(mSpeaker.getDisplayNameLastNameBold());
        mRightActionView.setVisibility(View.GONE);
    }
}
