/*
 * Shows the quiz list in place of the general survey list. It reuses the parent's receiver,
 * lifecycle and cleanup, and overrides the content methods so the loader contents, the adapter and
 * the click intents all draw on the component's quiz list data instead of its general list data.
 * After loading, the adapter is bound and then the click listener is attached.
 */
package com.dralatix.conference.surveys.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.core.database.events.OnDBTableDataChangedEvent;
import com.dralatix.core.loader.ActiveRecordObjectLoader;

import java.util.ArrayList;

public class QuizListLoaderFragment extends SurveyListLoaderFragment
{

    /**
     * Creates a new instance of this fragment and sets the given bundle as its arguments.
     * @param args - the arguments bundle for the fragment
     * @return QuizListLoaderFragment instance
     */
	public static QuizListLoaderFragment newInstance(Bundle args) {
        QuizListLoaderFragment f = new QuizListLoaderFragment();
		f.setArguments(args);
		return f;
	}
    
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The intent is built from the position and id plus a fresh getQuizListData call,
                // not from the adapter's own list. A null intent means the click opens nothing.
                Intent intent = qpSurveysComponent.getOnListItemClickedIntent(mContext, position, id, qpSurveysComponent.getQuizListData(mContext));
                if(intent!=null){
                    startActivity(intent);
                }
			}
            
        };
	}
    
    @Override
	protected void onLoaderFinish(ArrayList<SurveyInfo> data) {
        // Same binding as the parent, but empty strings are passed where the parent passes the
        // component's list title and header message.
        setListAdapter(mLoaderHelper.getAdapter(), 
                qpSurveysComponent.getPlaceholderResourceId(), 
                qpSurveysComponent.getPlaceholderDrawable(mContext), 
                "",
                ""); 
        
		mListView.setOnItemClickListener(getOnItemClickListener());
	}
    
	@Override
	protected QMArrayViewHolderAdapter2<SurveyInfo> createListAdapter(ArrayList<SurveyInfo> data) {
		// The data argument is ignored; the adapter is built from another call to getQuizListData.
		return qpSurveysComponent.getListAdapter(mContext,qpSurveysComponent.getQuizListData(mContext));
	}

	@Override
	public ArrayList<SurveyInfo> getLoaderContents() {
		return qpSurveysComponent.getQuizListData(mContext);
	}
    
    @Override
    protected ActiveRecordObjectLoader.LoaderContentObserver getLoaderContentObserver()
    {
        return new ActiveRecordObjectLoader.LoaderContentObserver() {

            @Override
            public boolean hasContentBeenUpdated(OnDBTableDataChangedEvent event) {
                // A reload is reported only when the changed table is CompletedSurveys and its
                // database context has the same app id as the current event, the same rule the
                // parent uses.
                return (qmQuickEvent.getAppId().equals(event.dbContext.getAppId())
                        && event.tableName.equals("CompletedSurveys"));
            }
            
        };
    }
}
