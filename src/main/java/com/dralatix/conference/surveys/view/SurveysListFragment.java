/*
 * A deprecated list fragment that adds survey cache refreshing and cleanup to the standard list
 * fragment. Between onStart and onStop, a single lazily built receiver listens for the survey
 * cache callback broadcast and redraws the adapter 500 ms after each one. On destroy, every item
 * in the adapter's list is treated as a SurveyInfo and invalidated.
 */
package com.dralatix.conference.surveys.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.qmactivity.QMStandardListFragment;

import java.util.ArrayList;

@Deprecated
public class SurveysListFragment extends QMStandardListFragment<QMArrayViewHolderAdapter2<?>, ArrayList<?>> {
    
    /**
     * Built once on first use and then reused, so the unregister call in onStop removes the same
     * instance that onStart registered.
     */
    private BroadcastReceiver mSurveyCacheCallbackReceiver;

    public static SurveysListFragment newInstance(Bundle args) {
    	SurveysListFragment frag = new SurveysListFragment();
    	// A null bundle leaves the arguments unset rather than setting a null bundle.
    	if( args != null ) frag.setArguments(args);
    	return frag;
    }
    
    @Override
    public boolean shouldReportFragmentIsActiveAnalytics(){
        return true;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        registerBroadcastReceivers();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceivers();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy(); 
        if(mLoaderHelper != null && mLoaderHelper.getAdapter() != null 
                ){
            // Each element is cast to SurveyInfo; an element of any other type throws
            // ClassCastException. An empty list invalidates nothing.
            for(Object obj : mLoaderHelper.getAdapter().getList()) {
                SurveyInfo surveyInfo = (SurveyInfo) obj;
                
                surveyInfo.invalidate();
            }
        }
    }
    
    protected void registerBroadcastReceivers(){
        // Only broadcasts with exactly this action string reach the receiver.
        IntentFilter surveyCallbackFilter = new IntentFilter("com.dralatix.callback.SurveyCallbackReceiver");
        mContext.registerReceiver(getSurveyCacheCallbackBroadcastReceiver(), surveyCallbackFilter);
    }
    
    protected void unregisterBroadcastReceivers(){
        mContext.unregisterReceiver(getSurveyCacheCallbackBroadcastReceiver());
    }
    
    protected BroadcastReceiver getSurveyCacheCallbackBroadcastReceiver(){
        if(mSurveyCacheCallbackReceiver == null){
            mSurveyCacheCallbackReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {  
                    
                    // Refresh the list shortly after the survey cache reports a change
                    Handler mHandler = new Handler();
                    // The redraw is posted 500 ms later, on a Handler bound to the thread running
                    // onReceive. It reads the adapter at run time and skips it if null, and it
                    // only calls notifyDataSetChanged without reloading the data.
                    mHandler.postDelayed(new Runnable() {
                        
                          @Override
                          public void run() {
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

}
