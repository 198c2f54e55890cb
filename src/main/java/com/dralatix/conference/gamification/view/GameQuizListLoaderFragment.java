/*
 * Reuses the quiz list loader but replaces its data with the game quiz list from
 * qpSurveysComponent. The adapter, the loader contents and the click handler each call
 * getGameQuizListData again rather than sharing one list, and createListAdapter ignores the list
 * it is passed. The loader observer reports new content only when the CompletedSurveys table
 * changes for this app.
 */
package com.dralatix.conference.gamification.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference.surveys.view.QuizListLoaderFragment;
import com.dralatix.conference.surveys.view.SurveyInfo;
import com.dralatix.core.database.events.OnDBTableDataChangedEvent;
import com.dralatix.core.loader.ActiveRecordObjectLoader;

import java.util.ArrayList;

public class GameQuizListLoaderFragment extends QuizListLoaderFragment {

    public static GameQuizListLoaderFragment newInstance(Bundle bundle) {
        GameQuizListLoaderFragment fragment = new GameQuizListLoaderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected QMArrayViewHolderAdapter2<SurveyInfo> createListAdapter(ArrayList<SurveyInfo> surveyInfos) {
        return qpSurveysComponent.getListAdapter(mContext, qpSurveysComponent.getGameQuizListData(mContext));
    }

    @Override
    public ArrayList<SurveyInfo> getLoaderContents() {
        return qpSurveysComponent.getGameQuizListData(mContext);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position and id are resolved against a list fetched again at click time; if
                // the component returns no intent, nothing is started.
                Intent intent = qpSurveysComponent.getOnListItemClickedIntent(mContext, position, id, qpSurveysComponent.getGameQuizListData(mContext));
                if (intent != null) {
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    protected ActiveRecordObjectLoader.LoaderContentObserver getLoaderContentObserver() {
        return new ActiveRecordObjectLoader.LoaderContentObserver() {
            @Override
            public boolean hasContentBeenUpdated(OnDBTableDataChangedEvent event) {
                // Reports an update only for changes to CompletedSurveys under the same app id;
                // changes to other tables or other apps are ignored.
                return (qmQuickEvent.getAppId().equals(event.dbContext.getAppId()) && event.tableName.equals("CompletedSurveys"));
            }
        };
    }
}
