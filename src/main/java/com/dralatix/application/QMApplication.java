package com.dralatix.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.dagger.modules.BasicContextManagerModule;
import com.dralatix.core.dagger.modules.BasicInjectorModule;
import com.dralatix.core.dagger.modules.DatabaseEncryptionDaggerModule;
import com.dralatix.core.dagger.modules.DatabaseOnlyDaggerModule;
import com.dralatix.core.dagger.modules.NetworkManagerModule;
import com.dralatix.core.dagger.modules.NotifierModule;
import com.dralatix.core.dagger.modules.QMDaggerModule;
import com.dralatix.core.dagger.modules.TrustedDomainBaseModule;
import com.dralatix.core.dagger.modules.TrustedDomainModule;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.tools.log.QMLoggerLevelProvider;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;

import dagger.ObjectGraph;

import java.util.List;

/**
 * The application object: keeps the application context for code that has no other, builds the
 * application's Dagger graph and injects through it, and loads the container event before the
 * first screen asks for it.
 *
 * The graph holds every module the activities, fragments, components and services inject from
 * (QMDaggerModule and its includes, NotifierModule, DatabaseOnlyDaggerModule,
 * DatabaseEncryptionDaggerModule, TrustedDomainModule). The modules that need constructor
 * arguments are given as instances: Dagger could only create them through a no-argument
 * constructor, which they either lack or (NetworkManagerModule) leave without a logger level.
 */
public class QMApplication extends Application implements Injector {

    /**
     * The application context, set in onCreate before anything reads it.
     */
    public static Context context;

    private ObjectGraph mApplicationGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(this);

        mApplicationGraph = ObjectGraph.create(getModules());

        loadContainerQuickEvent();
    }

    /**
     * Keeps the application context of the given context (a screen may hand in itself when the
     * static context is still empty).
     */
    public void setContext(Context ctx) {
        if (ctx == null) {
            return;
        }
        Context applicationContext = ctx.getApplicationContext();
        context = applicationContext != null ? applicationContext : ctx;
    }

    protected Object[] getModules() {
        // The container configuration names the hosts whose requests carry the app's credentials.
        List<String> trustedDomains = QMGlobalsXMLParser.getContainerGlobals(this).getTrustedDomains();
        return new Object[] {
                new BasicContextManagerModule(this),
                new BasicInjectorModule(this),
                new TrustedDomainBaseModule(trustedDomains),
                new NetworkManagerModule(getLoggerLevelProvider()),
                new QMDaggerModule(),
                new NotifierModule(),
                new DatabaseOnlyDaggerModule(),
                new DatabaseEncryptionDaggerModule(),
                new TrustedDomainModule()
        };
    }

    /**
     * Network logging (Retrofit headers) only in debuggable builds.
     */
    protected QMLoggerLevelProvider getLoggerLevelProvider() {
        final boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return new QMLoggerLevelProvider() {
            @Override
            public int getLogLevel() {
                return debuggable ? 1 : 0;
            }
        };
    }

    /**
     * The container event is needed before anything is downloaded: its RPC address, its
     * container flag, its locales and its Container, Logon and Push Messaging components.
     */
    protected void loadContainerQuickEvent() {
        QMMultiEventManager multiEventManager = QMMultiEventManagerImpl.getInstance();
        String containerAppId = multiEventManager.getContainerAppId();
        QMContext containerContext = new QMContext(containerAppId);
        try {
            if (!multiEventManager.isQuickEventLoaded(containerAppId)) {
                multiEventManager.loadQuickEvent(this, containerContext);
            }
        } catch (RuntimeException e) {
            QL.with(containerContext, this).e("The container event could not be loaded", e);
        }
    }

    /**
     * The application graph (the same graph getObjectGraph returns).
     */
    public ObjectGraph getApplicationGraph() {
        return mApplicationGraph;
    }

    @Override
    public ObjectGraph getObjectGraph() {
        return mApplicationGraph;
    }

    @Override
    public void inject(Object object) {
        mApplicationGraph.inject(object);
    }
}
