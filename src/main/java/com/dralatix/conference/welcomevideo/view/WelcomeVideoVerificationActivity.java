/*
 * Decides whether a welcome video can be played and passes the outcome back to whoever started
 * this screen. On creation it reads a video reference from the launching intent's extras. If the
 * device is online and the reference is not "0", it starts the video player for a result, unless
 * the player is already the top activity. Otherwise it finishes with a cancelled result. When the
 * player returns, onActivityResult passes OK or cancelled back with the original intent.
 */
package com.dralatix.conference.welcomevideo.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.common.VideoPlayActivity;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.List;

public class WelcomeVideoVerificationActivity extends QMActionBarFragmentActivity {

	@Override
	protected void bindContents() {}
	
	@Override
	protected void styleViews() {}
        
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle qpBundle = this.getIntent().getExtras();

        if (qpBundle != null) {
        	if (qpBundle.containsKey(QMBundleKeys.VIDEOS_URI)) {
				String videoUri = qpBundle.getString(QMBundleKeys.VIDEOS_URI);
				
				// The key may hold an int rather than a string. In that case the value is read
				// again with getInt and turned into text, and getInt yields 0 when no int is
				// stored, so the reference becomes "0".
				if(TextUtility.isEmpty(videoUri)){
					videoUri = ""+qpBundle.getInt(QMBundleKeys.VIDEOS_URI);
				}
			
				boolean isOnline = ActivityUtility.isOnlineForAction(this);
				
				if(isOnline){
					if(!videoUri.trim().equals("0")){
						ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
				        // Only the first entry, the top task, is checked, so that a second player
				        // is not stacked over one that is already showing.
				        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);

				        if (!taskList.get(0).topActivity.getClassName().equals(VideoPlayActivity.class.getName())) {
				            // launch the video player
				        	Intent videoPlayIntent = new Intent(this, VideoPlayActivity.class);
							videoPlayIntent.putExtras(qpBundle);
							// onActivityResult ignores the request code, so this value is not
							// matched anywhere in the code shown.
							startActivityForResult(videoPlayIntent, 1010);
				        }
					}else{
						// getBoolean returns false when the key is absent, so the toast shows
						// unless the caller set this flag to true.
						if(!qpBundle.getBoolean("activityIsCalledForReturn")){
							ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_VIDEO_NOT_AVAILABLE_MESSAGE, getString(R.string.ALERT_VIDEO_NOT_AVAILABLE_MESSAGE)));
						}
						setResult(Activity.RESULT_CANCELED, getIntent());
						finish();
					}
				}else{
					// Offline gives a cancelled result with no toast from this method.
					setResult(Activity.RESULT_CANCELED, getIntent());
					finish();
				}
			}
		}	
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK, getIntent());
		}else{
			setResult(Activity.RESULT_CANCELED, getIntent());
		}
		finish();
	}
 
}// end of class
