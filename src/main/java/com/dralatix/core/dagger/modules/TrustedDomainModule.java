/*
 * Declares a module without provides methods whose graph can inject web fragments, an HTTP post
 * helper and a downloader class, using bindings from TrustedDomainBaseModule.
 */
package com.dralatix.core.dagger.modules;

import com.dralatix.conference.events.view.details.EventDetailsDescriptionWebFragment;
import com.dralatix.conference.infobooths.view.details.InfoBoothDetailsWebFragment;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.qmactivity.QMWebSectionFragment;
import com.dralatix.utility.picasso.SecureOkHttpDownloader;
import com.dralatix.webservice.MyDefaultHttpPost;

import dagger.Module;

/**
 * addsTo makes this module extend a graph built with MultiEventManagerModule, so the injected
 * classes can also use that graph's bindings.
 */
@Module(
        injects = {
            EventDetailsDescriptionWebFragment.class,
            InfoBoothDetailsWebFragment.class,
            MyDefaultHttpPost.class,
            QMWebFragment.class,
            QMWebSectionFragment.class,
            SecureOkHttpDownloader.class
        },
        includes = {
            TrustedDomainBaseModule.class,
        },
        addsTo = MultiEventManagerModule.class
)
public class TrustedDomainModule {}
