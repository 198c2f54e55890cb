/*
 * Dagger 1 module with no provider methods; it lets the language screens, the database swap
 * listener and DatabaseManagerAccessor be injected using the bindings from
 * QMDatabaseManagerBaseModule.
 */
package com.dralatix.core.dagger.modules;

import com.dralatix.conference.languages.AvailableLanguagesFragmentActivity;
import com.dralatix.conference.languages.AvailableLanguagesListFragment;
import com.dralatix.core.conference.update.eventReceiver.DataUpdateEventReceiverDBSwapListener;
import com.dralatix.core.data.DatabaseManagerAccessor;

import dagger.Module;

@Module(
        includes = {
                QMDatabaseManagerBaseModule.class
        },
        injects = {
                AvailableLanguagesFragmentActivity.class,
                AvailableLanguagesListFragment.class,
                DataUpdateEventReceiverDBSwapListener.class,
                DatabaseManagerAccessor.class
        }
)
public class DatabaseOnlyDaggerModule {
}
