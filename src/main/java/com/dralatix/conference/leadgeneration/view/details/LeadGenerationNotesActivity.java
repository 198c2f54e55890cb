/*
 * Shows and edits the note of one lead. onCreate loads the lead by the intent's id and closes with
 * an error toast when it is missing; otherwise it finds the views, styles them and fills them from
 * the lead and the captured attendee. Saving goes through the lead generation component. While a
 * save runs, mIsSaving hides the Save item and the editor is disabled. The reply is handled on the
 * UI thread and either closes the screen or shows an error toast.
 */
package com.dralatix.conference.leadgeneration.view.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.leadgeneration.QMLeadGenerationComponent;
import com.dralatix.conference.leadgeneration.model.QMMyLeadGeneration;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * Edits the note of one lead (extra "activeRecordObjectID" = myLeadGenerationId): the lead's name
 * above an editable note; Save sends the note to the server and stores it on the device.
 */
public class LeadGenerationNotesActivity extends QMActionBarFragmentActivity {

    private TextView mNameTextView;
    private EditText mNoteEditText;

    private QMMyLeadGeneration mLead;
    /**
     * True from the start of a save until its callback runs; getMenuItemIsVisible reads it to hide
     * Save.
     */
    private boolean mIsSaving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_generation_notes);

        String leadId = getIntent().getStringExtra("activeRecordObjectID");
        // An empty or absent id leaves mLead null, which falls through to the error path below.
        if (!TextUtils.isEmpty(leadId)) {
            mLead = ((QMLeadGenerationComponent) qmComponent).getMyLeadGenerationDAO().init(leadId);
        }
        if (mLead == null || !mLead.exists()) {
            // The lead is not on the device yet (it arrives with the next sync).
            ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
            finish();
            return;
        }

        // The order matters: styleViews and bindContents use the views that setupActivity finds.
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mNameTextView = (TextView) findViewById(R.id.leadNotesAttendeeName);
        mNoteEditText = (EditText) findViewById(R.id.leadNotesEditText);
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextStylePrimary(mNameTextView, styleSheet);
    }

    @Override
    protected void bindContents() {
        // The name stays empty when the event has no attendees component or the attendee is not on
        // the device.
        QMAttendeesComponent attendeesComponent = (QMAttendeesComponent) qmQuickEvent.getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
        if (attendeesComponent != null) {
            QMAttendee attendee = attendeesComponent.getQPAttendeeDAO().init(mLead.getRequesteeAttendeeId());
            TextUtility.setText(mNameTextView, attendee.exists() ? attendee.getFullName() : "");
            attendee.invalidate();
        }
        String note = mLead.getNote();
        // A null note is shown as empty text, so the localized notes hint appears instead.
        mNoteEditText.setText(note == null ? "" : note);
        mNoteEditText.setHint(L.getString(L.LABEL_NOTES, getString(R.string.LABEL_NOTES)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        updateOptionsMenuTitle(menu);
        return true;
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuId) {
        if (menuId == R.id.save) {
            return !mIsSaving;
        }
        return super.getMenuItemIsVisible(menuId);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        MenuItem saveItem = menu.findItem(R.id.save);
        if (saveItem != null) {
            // Applied after the super call, so the saving state decides whether Save is visible.
            saveItem.setVisible(getMenuItemIsVisible(R.id.save));
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            saveNote();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveNote() {
        // The offline check comes first, so no request is sent and the saving state is never
        // entered.
        if (!ActivityUtility.isOnlineForAction(this)) {
            ActivityUtility.showMissingInternetToast(this);
            return;
        }
        // Read before the editor is disabled; the text is sent as typed, and empty text is
        // allowed.
        final String note = mNoteEditText.getText().toString();
        setSaving(true);
        ((QMLeadGenerationComponent) qmComponent).editLeadNote(new QMCallback<Boolean>() {
            @Override
            public void done(final Boolean success, final Exception e) {
                // The callback may arrive off the main thread, so the view changes are posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSaving(false);
                        // A null success counts as failure. On failure, the toast shows the
                        // exception's message when there is one, or else the generic localized
                        // error, and setSaving(false) has already re-enabled the editor so the
                        // user can try again.
                        if (success != null && success) {
                            finish();
                        } else {
                            ActivityUtility.showShortToastMessage(LeadGenerationNotesActivity.this,
                                    e != null && e.getMessage() != null ? e.getMessage()
                                            : L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
                        }
                    }
                });
            }
        }, mLead.getMyLeadGenerationId(), note);
    }

    private void setSaving(boolean isSaving) {
        mIsSaving = isSaving;
        mNoteEditText.setEnabled(!isSaving);
        setLoadingProgressBarVisible(isSaving);
        // Rebuilds the menu, which runs onPrepareOptionsMenu and hides or shows Save to match
        // mIsSaving.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLead is null when no lead id was given.
        if (mLead != null) {
            mLead.invalidate();
        }
    }
}
