/*
 * Declares a Dagger 1 module with no bindings of its own; it lets a graph inject three notifier
 * and messaging classes using bindings from its two included modules.
 */
package com.dralatix.core.dagger.modules;

import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.core.conference.update.eventReceiver.DataUpdateEventReceiverCroutonNotifier;
import com.dralatix.push.GCMIntentService;

import dagger.Module;

@Module(
        injects = {DataUpdateEventReceiverCroutonNotifier.class, GCMIntentService.class, QMMessagingComponent.class},
        includes = { NotifierBaseModule.class, MultiEventManagerModule.class}
)
public class NotifierModule {
}
