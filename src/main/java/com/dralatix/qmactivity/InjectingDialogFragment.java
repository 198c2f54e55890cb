package com.dralatix.qmactivity;

import android.support.v4.app.DialogFragment;

import com.dralatix.core.dagger.Injector;

import dagger.ObjectGraph;

/**
 * Support dialog fragment that injects through the graph of its host activity, which must be an
 * Injector (every InjectingActionBarActivity is).
 */
public class InjectingDialogFragment extends DialogFragment implements Injector {

    @Override
    public ObjectGraph getObjectGraph() {
        return ((Injector) getActivity()).getObjectGraph();
    }

    @Override
    public void inject(Object object) {
        getObjectGraph().inject(object);
    }
}
