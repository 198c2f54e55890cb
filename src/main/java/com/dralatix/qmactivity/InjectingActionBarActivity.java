package com.dralatix.qmactivity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.dralatix.application.QMApplication;
import com.dralatix.core.dagger.Injector;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * AppCompat activity with its own Dagger graph: the application's graph plus the modules that
 * getModules() adds. The graph exists before the body of any subclass onCreate runs, because
 * QMActionBarFragmentActivity builds injected helpers (MultiEventManagerAccessor,
 * DatabaseManagerAccessor, the data-update notifier) with this activity as their injector.
 */
public abstract class InjectingActionBarActivity extends ActionBarActivity implements Injector {

    private ObjectGraph mActivityGraph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate, since fragments restored there may inject through this
        // activity.
        getObjectGraph();
        super.onCreate(savedInstanceState);
    }

    /**
     * Modules this activity adds to the application graph. The application graph already lists
     * every class the activities inject (MultiEventManagerModule, NotifierModule,
     * DatabaseOnlyDaggerModule, AppUpgradeInfoAccessorModule and the rest), so the default adds
     * none.
     */
    protected List<Object> getModules() {
        return new ArrayList<Object>();
    }

    @Override
    public ObjectGraph getObjectGraph() {
        if (mActivityGraph == null) {
            ObjectGraph applicationGraph = ((QMApplication) getApplication()).getApplicationGraph();
            List<Object> modules = getModules();
            mActivityGraph = modules.isEmpty()
                    ? applicationGraph
                    : applicationGraph.plus(modules.toArray());
        }
        return mActivityGraph;
    }

    @Override
    public void inject(Object object) {
        getObjectGraph().inject(object);
    }
}
