/*
 * Dagger 1 module that makes QMMultiEventManager available to sixteen activities, services,
 * receivers and components. It has no includes and is complete, so it stands alone. Other modules
 * such as AppUpgradeInfoAccessorModule and DatabaseEncryptionDaggerModule include it to reach the
 * same binding.
 */
package com.dralatix.core.dagger.modules;

import com.dralatix.conference.SplashSnapEventLoadingActivity;
import com.dralatix.conference.core.user.QMUserManagerCore;
import com.dralatix.conference.interactivemaps.QMInteractiveMapsComponent;
import com.dralatix.conference.logon.view.LoginActivity;
import com.dralatix.conference.pushmessaging.QMPushMessagingComponent;
import com.dralatix.conference.quickmeetings.view.details.NewQuickMeetingActivity;
import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.conference.start.MainDrawerActivity;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.conference.surveys.service.SurveyCallbackReceiver;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.tools.log.QMContextLogBuilder;
import com.dralatix.qmactivity.MultiEventManagerAccessor;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.service.SnapEventDownloadService;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.snap.SingleEventFragmentActivity;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger rejects member injection for a class not listed here, so every class that injects through
 * this module needs an entry.
 */
@Module(
        injects = {
                SnapEventDownloadService.class,
                SurveyCallbackReceiver.class,
                MultiEventManagerAccessor.class,
                MainEventActivity.class,
                NewQuickMeetingActivity.class,
                SingleEventFragmentActivity.class,
                MainDrawerActivity.class,
                QMPushMessagingComponent.class,
                QMInteractiveMapsComponent.class,
                QMUserManagerCore.class,
                LoginActivity.class,
                ScreenReceiver.class,
                QMContextLogBuilder.class,
                QMContainerComponent.class,
                SplashSnapEventLoadingActivity.class,
                AppStartupFlowActivity.class
        }
)
public class MultiEventManagerModule {

    // Returns the instance from QMMultiEventManagerImpl.getInstance rather than building one, so
    // injected fields and direct getInstance callers see the same manager whenever getInstance
    // returns one object. The declared return type keeps the concrete class hidden from injection
    // targets.
    @Provides
    public QMMultiEventManager provideMultiEventManager() {

        return QMMultiEventManagerImpl.getInstance();
    }
}
