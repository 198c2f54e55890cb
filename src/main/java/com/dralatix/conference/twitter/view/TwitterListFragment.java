package com.dralatix.conference.twitter.view;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference.twitter.event.TwitterOnLoginEvent;
import com.dralatix.conference.twitter.event.TwitterOnLogoutEvent;
import com.dralatix.conference.twitter.event.TwitterOnTweetSentEvent;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import twitter4j.Status;

/**
 * Tweet list of the Twitter component. It loads again after a login, a logout or a sent tweet, and
 * the menu is rebuilt so login and logout match the new state.
 */
public class TwitterListFragment extends QMStandardListFragment<QMArrayViewHolderAdapter2<Status>, ArrayList<Status>> {

    @Override
    public void onStart() {
        super.onStart();
        QMEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        QMEventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onTwitterLogin(TwitterOnLoginEvent event) {
        reload();
    }

    @Subscribe
    public void onTwitterLogout(TwitterOnLogoutEvent event) {
        reload();
    }

    @Subscribe
    public void onTweetSent(TwitterOnTweetSentEvent event) {
        reload();
    }

    private void reload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                    refresh();
                }
            }
        });
    }
}
