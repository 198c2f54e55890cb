/*
 * Maps a component name to a new component instance by testing the name against each component
 * class's getComponentName(), one class at a time. There are 43 branches, and each hands the same
 * context, event and injector straight to that class's constructor. createQMComponent then records
 * the requested name on the result when it is a QMComponentBase. The factory keeps no state, so
 * each call builds a separate instance, and asking twice for the same name gives two distinct
 * components.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.conference.announcements.QMAnnouncementsComponent;
import com.dralatix.conference.articles.QMArticlesComponent;
import com.dralatix.conference.attendees.category.QMCategorizedAttendeesComponent;
import com.dralatix.conference.attendees.likeminded.QMLikeMindedAttendeesComponent;
import com.dralatix.conference.bannerads.QMBannerAdsComponent;
import com.dralatix.conference.community.QMCommunityComponent;
import com.dralatix.conference.contactexchange.QMContactExchangeComponent;
import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.exhibitorfiles.QMExhibitorFilesComponent;
import com.dralatix.conference.exhibitors.category.QMCategorizedExhibitorsComponent;
import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.gamification.QMGamificationComponent;
import com.dralatix.conference.infobooths.QMInfoBoothsComponent;
import com.dralatix.conference.interactivemaps.QMInteractiveMapsComponent;
import com.dralatix.conference.joinin.QMJoinInComponent;
import com.dralatix.conference.leadgeneration.QMLeadGenerationComponent;
import com.dralatix.conference.likeminded.QMLikeMindedComponent;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.conference.mydocuments.QMMyDocumentsComponent;
import com.dralatix.conference.myexhibitors.QMMyExhibitorsComponent;
import com.dralatix.conference.mynotes.QMMyNotesComponent;
import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.pushmessaging.QMPushMessagingComponent;
import com.dralatix.conference.quickmeetings.QMQuickMeetingsComponent;
import com.dralatix.conference.search.QMSearchComponent;
import com.dralatix.conference.sessioncheckin.QMSessionCheckInComponent;
import com.dralatix.conference.sessionqa.QMSessionQAComponent;
import com.dralatix.conference.settings.QMSettingsComponent;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.speakouts.QMSpeakoutsComponent;
import com.dralatix.conference.sponsors.QMSponsorsComponent;
import com.dralatix.conference.start.QMStartComponent;
import com.dralatix.conference.surveys.QMSurveysComponent;
import com.dralatix.conference.tracks.QMTracksComponent;
import com.dralatix.conference.tellafriend.QMTellAFriendComponent;
import com.dralatix.conference.twitter.QMTwitterComponent;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.videos.QMVideosComponent;
import com.dralatix.conference.webview.QMWebViewComponent;
import com.dralatix.conference.whatsonnow.QMWhatsOnNowComponent;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.dagger.Injector;

/**
 * Creates the component registered under a component name (the value of the component class's
 * getComponentName()). Attendees and exhibitors are created as their categorized variants, which
 * show categories only when the component's "useCategories" field asks for them.
 */
public class QMComponentFactory {

    /**
     * Holds no fields, so one instance can serve any number of calls.
     */
    public QMComponentFactory() {
    }

    /**
     * A new, not yet post-set-up component named componentName; null for an unknown name.
     */
    public QMComponent createQMComponent(Context context, QMQuickEvent quickEvent, Injector injector, String componentName) {
        // The lookup is kept in newComponent so that the naming step below runs once, whichever
        // branch matched.
        QMComponent component = newComponent(context, quickEvent, injector, componentName);
        // instanceof is false for null, so an unknown name passes straight through to return null
        // without an exception; a QMComponent that does not extend QMComponentBase comes back
        // without a name set.
        if (component instanceof QMComponentBase) {
            ((QMComponentBase) component).setName(componentName);
        }
        // Callers must check for null and must still run the component's post set-up themselves.
        return component;
    }

    private QMComponent newComponent(Context context, QMQuickEvent quickEvent, Injector injector, String componentName) {
        // Guards the equals calls below, which would throw NullPointerException on a null name;
        // null is then treated the same as an unknown name.
        if (componentName == null) {
            return null;
        }
        // The chain is tested top to bottom and the first match wins, so at most one component is
        // built per call. The test is String.equals, an exact and case-sensitive match, so a name
        // that differs only in case falls through to null. If two classes returned the same name,
        // the branch nearer the top would always win.
        if (componentName.equals(QMContainerComponent.getComponentName())) {
            return new QMContainerComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMLogonComponent.getComponentName())) {
            return new QMLogonComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMPushMessagingComponent.getComponentName())) {
            return new QMPushMessagingComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMStartComponent.getComponentName())) {
            return new QMStartComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMSearchComponent.getComponentName())) {
            return new QMSearchComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMSettingsComponent.getComponentName())) {
            return new QMSettingsComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMCategorizedAttendeesComponent.getComponentName())) {
            // Both like-minded classes are tested on their own names. If their names ever
            // coincided, the attendees variant, being earlier, would shadow QMLikeMindedComponent.
            return new QMCategorizedAttendeesComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMLikeMindedAttendeesComponent.getComponentName())) {
            return new QMLikeMindedAttendeesComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMLikeMindedComponent.getComponentName())) {
            return new QMLikeMindedComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMCategorizedExhibitorsComponent.getComponentName())) {
            return new QMCategorizedExhibitorsComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMExhibitorFilesComponent.getComponentName())) {
            return new QMExhibitorFilesComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMMyExhibitorsComponent.getComponentName())) {
            return new QMMyExhibitorsComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMEventsComponent.getComponentName())) {
            return new QMEventsComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMMyScheduleComponent.getComponentName())) {
            return new QMMyScheduleComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMWhatsOnNowComponent.getComponentName())) {
            return new QMWhatsOnNowComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMTracksComponent.getComponentName())) {
            return new QMTracksComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMSpeakersComponent.getComponentName())) {
            return new QMSpeakersComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMVenuesComponent.getComponentName())) {
            return new QMVenuesComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMSessionQAComponent.getComponentName())) {
            return new QMSessionQAComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMSessionCheckInComponent.getComponentName())) {
            return new QMSessionCheckInComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMQuickMeetingsComponent.getComponentName())) {
            return new QMQuickMeetingsComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMMessagingComponent.getComponentName())) {
            return new QMMessagingComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMContactExchangeComponent.getComponentName())) {
            return new QMContactExchangeComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMLeadGenerationComponent.getComponentName())) {
            return new QMLeadGenerationComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMDocumentsComponent.getComponentName())) {
            return new QMDocumentsComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMMyDocumentsComponent.getComponentName())) {
            return new QMMyDocumentsComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMMyNotesComponent.getComponentName())) {
            return new QMMyNotesComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMSponsorsComponent.getComponentName())) {
            return new QMSponsorsComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMBannerAdsComponent.getComponentName())) {
            return new QMBannerAdsComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMInfoBoothsComponent.getComponentName())) {
            return new QMInfoBoothsComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMInteractiveMapsComponent.getComponentName())) {
            return new QMInteractiveMapsComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMSurveysComponent.getComponentName())) {
            return new QMSurveysComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMGamificationComponent.getComponentName())) {
            return new QMGamificationComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMGalleryComponent.getComponentName())) {
            return new QMGalleryComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMSpeakoutsComponent.getComponentName())) {
            return new QMSpeakoutsComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMTwitterComponent.getComponentName())) {
            return new QMTwitterComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMVideosComponent.getComponentName())) {
            return new QMVideosComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMAnnouncementsComponent.getComponentName())) {
            return new QMAnnouncementsComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMArticlesComponent.getComponentName())) {
            return new QMArticlesComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMJoinInComponent.getComponentName())) {
            return new QMJoinInComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMWebViewComponent.getComponentName())) {
            return new QMWebViewComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMCommunityComponent.getComponentName())) {
            return new QMCommunityComponent(context, quickEvent, injector);
        } else if (componentName.equals(QMTellAFriendComponent.getComponentName())) {
            // A new component class needs an import and a branch in this chain; until then its
            // name yields null from createQMComponent.
            return new QMTellAFriendComponent(context, quickEvent, injector);
        }
        // Reached for any name no branch matched. Nothing is logged or thrown, so a misspelled
        // name in the configuration shows up only as a null component.
        return null;
    }
}
