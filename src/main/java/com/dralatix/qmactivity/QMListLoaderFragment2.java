/*
 * Base list fragment that fills its list through a support Loader and owns a Handler that drives
 * the loading UI. onCreate builds the loader callbacks and the progress handler, initData asks the
 * subclass for the LoaderAdapterHelper, and onActivityCreated starts loader id 0. Each load goes
 * through createLoader to an ActiveRecordObjectLoader that queries this fragment. On the first
 * non-null result the subclass builds the adapter; on later results the helper swaps the data into
 * it. refresh() posts HANDLER_REQUEST_REFRESH to the same handler, which restarts loader id 0.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.dralatix.core.loader.ActiveRecordObjectLoader;
import com.dralatix.core.loader.QMCustomLoaderQuery;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.utility.TextUtility;

@SuppressWarnings("unchecked")
public abstract class QMListLoaderFragment2<LV extends ViewGroup, Adapter extends ListAdapter, AdapterData> 
	extends QMBaseListFragment<LV, Adapter> 
	implements QMCustomLoaderQuery<AdapterData>{

    protected Handler mLoaderProgressHandler;
    protected LoaderManager.LoaderCallbacks<AdapterData> mLoaderCallbacks;
    
    /**
     * Holds the adapter and the current loader; assigned in initData and read by every callback
     * and handler method below.
     */
    protected LoaderAdapterHelper<Adapter, AdapterData> mLoaderHelper;
    
    /**
     * Message code that asks the progress handler to restart the loader. It must differ from
     * ActiveRecordObjectLoader.MESSAGE_LOAD_STARTED and MESSAGE_LOAD_FINISHED, because the
     * handler's switch takes those before reaching the default branch.
     */
    public static final int HANDLER_REQUEST_REFRESH = 7;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoaderCallbacks = getLoaderCallbacks();
        mLoaderProgressHandler = getLoaderProgressHandler();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        startContentLoader();
    }
    
    @Override
    protected void initData(){
    	super.initData();
    	mLoaderHelper = getLoaderHelper();
    }
    
    /**
     * initLoader reuses an existing loader with id 0 if one is alive, so onCreateLoader runs only
     * when none exists; the same id is restarted in onHandlerLoaderMessageReceived.
     */
    protected void startContentLoader() {
        if (mLoaderCallbacks == null) {
            mLoaderCallbacks = getLoaderCallbacks();
        }
        getLoaderManager().initLoader(0, null, mLoaderCallbacks);
    }

    protected Loader<AdapterData> createLoader(int id, Bundle args, Handler loaderProgressHandler) {
    	return new ActiveRecordObjectLoader<AdapterData>(mContext, qmContext, this, mLoaderHelper, loaderProgressHandler, getLoaderContentObserver());
    }
    
    protected ActiveRecordObjectLoader.LoaderContentObserver getLoaderContentObserver() {
    	return null;
    }

    protected LoaderManager.LoaderCallbacks<AdapterData> getLoaderCallbacks() {
        return new LoaderManager.LoaderCallbacks<AdapterData>() {
            @Override
            public Loader<AdapterData> onCreateLoader(int id, Bundle args) {
            	// getLoaderProgressHandler returns the cached handler, so the loader and refresh()
            	// post to the same instance.
            	Loader<AdapterData> loader = createLoader(id, args, getLoaderProgressHandler());
            	mLoaderHelper.setLoader(loader);
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<AdapterData> loader, AdapterData data) {
            	// A null result leaves the adapter untouched and skips onLoaderFinish.
            	if(data!=null){
            		
            		// The first load creates the adapter through the subclass and stores it in the
            		// helper; later loads only update that adapter's data.
            		Adapter qAdapter = mLoaderHelper.getAdapter();
            		if(qAdapter!=null){
            			mLoaderHelper.updateAdapterData(data);
            		}else{
            			qAdapter = createListAdapter(data);
            			mLoaderHelper.setAdapter(qAdapter);
            		}
            		
            		onLoaderFinish(data);
            	}
            }

			@Override
			public void onLoaderReset(Loader<AdapterData> loader) {
            	mLoaderHelper.resetAdapter();
			}
        };
    }
    
    /**
     * Created lazily and cached; the no-argument Handler binds to the Looper of the thread that
     * first calls this, which is the main thread when onCreate creates it.
     */
    protected Handler getLoaderProgressHandler() {
        if (this.mLoaderProgressHandler != null) {
            return mLoaderProgressHandler;
        }

        mLoaderProgressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // loader started loading
                    case ActiveRecordObjectLoader.MESSAGE_LOAD_STARTED:
                        onHandlerLoaderLoading();
                        break;

                    // loader finished loading
                    case ActiveRecordObjectLoader.MESSAGE_LOAD_FINISHED:
                        onHandlerLoaderComplete();
                        break;

                    default:
                        // Codes other than the two loader codes go to the subclass hook; if it
                        // returns false, the base Handler handles the message.
                        if (!onHandlerLoaderMessageReceived(msg)) {
                            super.handleMessage(msg);
                        }
                }
            }
        };

        return mLoaderProgressHandler;
    }
    
    /**
     * Always hides the list progress bar, but hides the loading progress bar only once an adapter
     * exists.
     */
    protected void onHandlerLoaderComplete() {
        TextUtility.setViewVisibility(mListLoadingProgressBar, View.GONE);
        
        Adapter qAdapter = mLoaderHelper.getAdapter();
        if(qAdapter!=null){
        	setLoadingProgressBarVisible(false);
        }
        
    }

    /**
     * If rows are already shown, only a progress bar appears; with no adapter or zero rows, the
     * full loading layout is shown.
     */
    protected void onHandlerLoaderLoading() {
        Adapter adapter = mLoaderHelper.getAdapter();
        if (adapter != null) {
            if (adapter.getCount() > 0) {
                setLoadingProgressBarVisible(true);
            } else {
                showLoadingLayout();
            }
        } else {
            showLoadingLayout();
        }
    }
    
    protected boolean onHandlerLoaderMessageReceived(Message msg) {
        boolean handled = false;
        switch (msg.what) {
	        case HANDLER_REQUEST_REFRESH:
                // Restarts only while the fragment is added; otherwise handled stays false and the
                // message falls through to the base Handler.
                if (isAdded()) {
                    getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
                    handled = true;
                }
                break;
        }
        return handled;
    }
    
    /**
     * Posts a message instead of restarting directly, so the restart runs later on the handler's
     * Looper thread.
     */
    @Override
    public void refresh(){
        Handler loaderProgressHandler = getLoaderProgressHandler();
        Message requestRefreshMsg = loaderProgressHandler.obtainMessage();
        requestRefreshMsg.what = HANDLER_REQUEST_REFRESH;
        requestRefreshMsg.sendToTarget();
    }
    
    @Override
    protected void bindListViewContents() {
    	//do nothing...adapter will be set with loader instead
    }
    
    protected abstract LoaderAdapterHelper<Adapter, AdapterData> getLoaderHelper();
    /**
     * Called only for the first non-null result, while the helper has no adapter.
     */
    protected abstract Adapter createListAdapter(AdapterData cursor);
    /**
     * Called after the adapter was created or updated with this data.
     */
    protected abstract void onLoaderFinish(AdapterData data);
}
