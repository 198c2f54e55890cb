/*
 * Lists surveys from the surveys component, which initData looks up by name. Loader contents come
 * from getListData. After loading, onLoaderFinish binds the helper's adapter with the component's
 * placeholder, title and header, then attaches a listener that asks the component for an intent
 * per clicked row. From onStart to onStop a broadcast receiver listens for the survey cache
 * callback and redraws the adapter half a second after each broadcast. A loader observer signals
 * updates only for the CompletedSurveys table of the current app, and onDestroy invalidates each
 * loaded SurveyInfo.
 */
package com.dralatix.conference.surveys.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.core.database.events.OnDBTableDataChangedEvent;
import com.dralatix.core.loader.ActiveRecordObjectLoader;
import com.dralatix.core.loader.helper.ArrayViewHolderLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMStickyListLoaderFragment;

import java.util.ArrayList;

public class SurveyListLoaderFragment extends QMStickyListLoaderFragment<QMArrayViewHolderAdapter2<SurveyInfo>, ArrayList<SurveyInfo>> {

	/**
	 * Null until initData runs, and nearly every other method dereferences it. Subclasses read it
	 * too, so initData must come before any loading, binding or click.
	 */
	protected QMSurveysComponent qpSurveysComponent;
   
    /**
     * Created lazily by getSurveyCacheCallbackBroadcastReceiver and then reused, so the instance
     * unregistered in onStop is the same one registered in onStart.
     */
    private BroadcastReceiver mSurveyCacheCallbackReceiver;
	
	/**
     * Creates a new instance of this fragment and sets the given bundle as its arguments.
     * @param args - the arguments bundle for the fragment
     * @return SurveyListLoaderFragment instance
     */
	public static SurveyListLoaderFragment newInstance(Bundle args) {
        SurveyListLoaderFragment f = new SurveyListLoaderFragment();
		f.setArguments(args);
		return f;
	}
    
    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so the receiver is only registered while the fragment is started.
        registerBroadcastReceivers();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceivers();
    }
	
	
	@Override
	protected void initData() {
		super.initData();
		// The component is fetched from the event's name-to-component map and cast; if no entry
		// exists under that name, the field stays null.
		this.qpSurveysComponent = (QMSurveysComponent) qmQuickEvent.getQMComponentsByName().get(QMSurveysComponent.getComponentName());
	}


	/**
	 * Adds no styling and does not call super.
	 */
	@Override
	protected void styleViews() {
	}
	
	@Override
	protected LoaderAdapterHelper<QMArrayViewHolderAdapter2<SurveyInfo>, ArrayList<SurveyInfo>> getLoaderHelper() {
		return new ArrayViewHolderLoaderHelperImpl2<>(true);
	}

	@Override
	protected void onLoaderFinish(
			ArrayList<SurveyInfo> data) {
		// Binds the adapter held by the loader helper; the data argument itself is not used here.
		setListAdapter(mLoaderHelper.getAdapter(), 
		        qpSurveysComponent.getPlaceholderResourceId(), 
		        qpSurveysComponent.getPlaceholderDrawable(mContext), 
		        qpSurveysComponent.getListTitle(mContext),
		        qpSurveysComponent.getListHeaderMessage(mContext)); 
	mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMArrayViewHolderAdapter2<SurveyInfo> createListAdapter(ArrayList<SurveyInfo> data) {
		// The data argument is ignored; the adapter gets a fresh getListData result instead.
		return qpSurveysComponent.getListAdapter(mContext,qpSurveysComponent.getListData(mContext));
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position and id are passed with a fresh getListData call. A null intent
                // means no activity is started.
                Intent intent = qpSurveysComponent.getOnListItemClickedIntent(mContext, position, id, qpSurveysComponent.getListData(mContext));
                if(intent!=null){
                  startActivity(intent);
                }
			}
            
        };
	}

	@Override
	public ArrayList<SurveyInfo> getLoaderContents() {
		return qpSurveysComponent.getListData(mContext);
	}
    
    protected void registerBroadcastReceivers(){
        // Only broadcasts with exactly this action reach the receiver, which is registered on
        // mContext.
        IntentFilter surveyCallbackFilter = new IntentFilter("com.dralatix.callback.SurveyCallbackReceiver");
        mContext.registerReceiver(getSurveyCacheCallbackBroadcastReceiver(), surveyCallbackFilter);
    }
    
    protected void unregisterBroadcastReceivers(){
        mContext.unregisterReceiver(getSurveyCacheCallbackBroadcastReceiver());
    }
    
    protected BroadcastReceiver getSurveyCacheCallbackBroadcastReceiver(){
        if(mSurveyCacheCallbackReceiver == null){
            // Each broadcast schedules one redraw 500 ms later, on a Handler bound to the thread
            // running onReceive. The redraw only calls notifyDataSetChanged; the loader is not
            // restarted.
            mSurveyCacheCallbackReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {  
                    
                    // Refresh the list shortly after the survey cache reports a change
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        
                          @Override
                          public void run() {
                            // The adapter is read when the delayed task runs, not when the
                            // broadcast arrived, so it may be null. The cast requires the helper's
                            // adapter to extend BaseAdapter.
                            BaseAdapter adapter = (BaseAdapter) mLoaderHelper.getAdapter();
                            if(adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                          }
                        }, 500L);
                }    
            };
        }
        return mSurveyCacheCallbackReceiver;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy(); 
        // Cleanup runs only when the helper, its adapter and its loader all exist. The loader's
        // object is cast to the survey list, and each SurveyInfo in it is invalidated in order.
        if(mLoaderHelper != null && mLoaderHelper.getAdapter() != null 
                && mLoaderHelper.getLoader() != null ){
            ArrayList<SurveyInfo> surveyInfoList = (ArrayList<SurveyInfo>)((ActiveRecordObjectLoader)mLoaderHelper.getLoader()).getObject();
            
            for(int i = 0 ; i < surveyInfoList.size(); i++) {
                
                SurveyInfo surveyInfo = surveyInfoList.get(i);
                
                surveyInfo.invalidate();
            }
        }
    }
    
    @Override
    protected ActiveRecordObjectLoader.LoaderContentObserver getLoaderContentObserver()
    {
        return new ActiveRecordObjectLoader.LoaderContentObserver() {

            @Override
            public boolean hasContentBeenUpdated(OnDBTableDataChangedEvent event) {
                // The app id must match the current event's, and the table must be
                // CompletedSurveys; changes to any other table or app do not trigger a reload.
                return (qmQuickEvent.getAppId().equals(event.dbContext.getAppId())
                        && event.tableName.equals("CompletedSurveys"));
            }
            
        };
    }
	
}
