/*
 * Lists the languages a user can switch to and starts the switch. It runs in one of two modes.
 * Container mode lists language names taken from the quick event's locale map keys. Event mode
 * fetches QMLocale entries through the locale network helper. Which list and adapter are bound
 * depends on whether mLocales is null. A tap notifies the hosting activity through the listener
 * interfaces, then runs an AsyncTask that makes sure the database for the app id and locale exists
 * and triggers a data update. The progress dialog's removal is deferred to onResume when the task
 * finishes while the fragment is paused.
 */
package com.dralatix.conference.languages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference.languages.data.QMLocale;
import com.dralatix.conference13.R;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmactivity.QMClassicListFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

import javax.inject.Inject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AvailableLanguagesListFragment extends QMClassicListFragment {
    public final static String FRAGMENT_IDENTIFIER = "language";
    private OnLocaleSelectedListener mOnSelected;
    private OnContainerLangNameSelectedListener mOnContainerLangSelected;
    private TextView mListViewHeaderTV;
    private View mListViewHeaderView;
    private ArrayList<String> mLangs;
    protected boolean isContainer;
    private boolean isSelected;
    private ObservableSubject mObserverable;
    /**
     * Indexed by adapter row position, so it covers rows 0 to 49; bindContents reads it only while
     * isSelected is true.
     */
    private boolean[] itemChecked = new boolean[50];
    private LinearLayout mBackgroundLinearLayout;
    private QMProgressDialogFragment qmProgressDialogFragment;
    /**
     * True only between onResume and onPause; onPostExecute checks it before committing the dialog
     * removal.
     */
    private boolean canPerformTransactions;
    /**
     * Set when the task finishes while no transaction can be committed, so onResume removes the
     * progress dialog instead.
     */
    private boolean shouldRemoveDialog;
    @Inject
    QMDatabaseManager mDatabaseManager;

    /**
     * Used only when mLocales is null; it holds the language names from mLangs.
     */
    protected LangAdapter<String> mContainerLanguageAdapter;
    /**
     * Used once mLocales has been loaded from the network helper.
     */
    protected LangAdapter<QMLocale> mSnapEventLanguageAdapter;
    protected ArrayList<QMLocale> mLocales;


    /**
     * Stores the app id under "snapEventAppId" but sets no "activityArgument", so onAttach leaves
     * fragments built here in event mode.
     */
    public static AvailableLanguagesListFragment newInstance(String appId) {
        AvailableLanguagesListFragment frag = new AvailableLanguagesListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("snapEventAppId", appId);
        frag.setArguments(bundle);
        return frag;
    }

    public interface OnLocaleSelectedListener {
        public void onLocaleSelected(String appId, QMLocale locale);
        public void onLocaleListLoaded(String appId, ArrayList<QMLocale> locales);
    }

    public interface OnContainerLangNameSelectedListener {
        public void onContainerLangNameSelected(String langName);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (getArguments() != null && getArguments().containsKey("activityArgument")) {
                // Container mode is on only when the argument equals exactly "container".
                isContainer = getArguments().getString("activityArgument").equals("container");
            } else {
                isContainer = false;
            }
            // In container mode the activity must implement both listener interfaces. A failed
            // cast of either one is rethrown with the same message.
            if (isContainer) {
                mOnContainerLangSelected = (OnContainerLangNameSelectedListener) activity;
            }
            mOnSelected = (OnLocaleSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLocaleSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mLocales, mLangs, the adapters and the dialog reference
        // across configuration changes.
        setRetainInstance(true);
        inject(this);
        // Both flags start false and become usable only after onResume and after a task completes.
        canPerformTransactions = false;
        shouldRemoveDialog = false;
    }

    @Override
    protected void initUI() {
        super.initUI();
        setActivityTitle(localer.getString(L.LABEL_LANGUAGE, getString(R.string.LABEL_LANGUAGE)));
        // setupFragment must run first because it looks up the header views that bindContents and
        // bindListViewContents write to. getLanguages runs last because it may call refresh
        // straight away.
        setupFragment(mView);
        styleViews();
        bindContents();
        getLanguages();
    }

    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        //we need to check if it is located
        //in the container or in the event
        AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Container rows are handled even when the tapped name is already selected, but
                // offline they call requestReturnToPreviousState. Event rows act only when the
                // tapped locale differs from the current one, and an offline tap there does
                // nothing.
                if (mLocales == null) {//Handle Logic for Mobile Container
                    if (!ActivityUtility.isOnlineForAction(mContext)) {
                        requestReturnToPreviousState();
                    } else {
                        localeSelectedForContainer(position);
                        // Rebinding redraws the tick, which bindContents derives from the selected
                        // locale.
                        mContainerLanguageAdapter.notifyDataSetChanged();
                    }
                } else { //Handle Logic for Mobile Event
                    if (isLanguageChangeNeeded(position)) {
                        if (ActivityUtility.isOnlineForAction(mContext)) {
                            localeSelectedForQuickEvent(position);
                            mSnapEventLanguageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        };
        return mClickListener;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mBackgroundLinearLayout = (LinearLayout) view.findViewById(R.id.layout);
        mListViewHeaderView = view.findViewById(R.id.listViewTextHeader);
        mListViewHeaderTV = (TextView) mListViewHeaderView.findViewById(R.id.rowTextTop);

        mListViewHeaderView.setBackgroundColor(styleSheet.getBarTintColor());
        // Header text is one size step above the default text size.
        TextUtility.setTextStyle(mListViewHeaderTV, styleSheet.getDefaultTextSize()+1, styleSheet.getHeaderTitleColor(), Typeface.NORMAL);
    }

    @Override
    public void refresh() {
        bindListViewContents();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_with_text_header;
    }


    @Override
    protected void bindListViewContents() {

        mListView.setEnabled(true);
        BaseAdapter adapter;
        // A null mLocales means the event list was never loaded, so the container-style name list
        // is shown.
        if (mLocales == null) {
            // Names are collected only when the list is empty, so a refresh keeps the existing
            // names and their order. They follow the key iteration order of the event's locale
            // map.
            if (mLangs == null || mLangs.isEmpty()) {
                mLangs = new ArrayList<String>();
                for(String lang : getQMQuickEvent().getLocales().keySet()){
                    mLangs.add(lang);
                }
            }
            if (mContainerLanguageAdapter == null) {
                mContainerLanguageAdapter = new LangAdapter<String>(mContext, qmQuickEvent, mLangs);
            } else {
                // An existing adapter is reused by clearing it and adding each entry again, so the
                // list view keeps the same adapter instance.
                mContainerLanguageAdapter.clear();
                for (int i = 0; i < mLangs.size(); i++) {
                    mContainerLanguageAdapter.add(mLangs.get(i));
                }
                mContainerLanguageAdapter.notifyDataSetChanged();
            }

            adapter = mContainerLanguageAdapter;
        } else {
            if (mSnapEventLanguageAdapter == null) {
                mSnapEventLanguageAdapter = new LangAdapter<QMLocale>(mContext, qmQuickEvent, mLocales);
            } else {
                mSnapEventLanguageAdapter.clear();
                for (int i = 0; i < mLocales.size(); i++) {
                    mSnapEventLanguageAdapter.add(mLocales.get(i));
                }
                mSnapEventLanguageAdapter.notifyDataSetChanged();
            }
            adapter = mSnapEventLanguageAdapter;
        }

        mListView.setOnItemClickListener(getOnItemClickListener());
        // getString needs an attached fragment, so the adapter is set only while the fragment is
        // added.
        if(isAdded()){
            setListAdapter(adapter, L.getString(L.ALERT_NO_LANGUAGES_MESSAGE, getString(R.string.ALERT_NO_LANGUAGES_MESSAGE)));
        }
        // The "select language" header is hidden whenever there are no rows to choose from.
        if (adapter.isEmpty()) {
            TextUtility.setViewVisibility(mListViewHeaderView, View.GONE);
        } else {
            TextUtility.setViewVisibility(mListViewHeaderView, View.VISIBLE);
        }
        int bgColor = styleSheet.getBackgroundColor();
        // A background color of 0 is treated as unset and replaced by white.
        if (bgColor != 0) {
            mBackgroundLinearLayout.setBackgroundColor(bgColor);
            mListView.setBackgroundColor(bgColor);
        } else {
            mBackgroundLinearLayout.setBackgroundColor(Color.WHITE);
            mListView.setBackgroundColor(Color.WHITE);
        }

    }

    /**
     * Container mode rebinds at once from the in-memory locale map. Event mode requests the list
     * from the network only when online, and offline it leaves the current list as it is.
     */
    public void getLanguages() {
        if (isContainer) {
            refresh();
        } else {
            if (ActivityUtility.isOnlineForAction(mContext)) {
                setLoadingProgressBarVisible(true);
                getQMQuickEvent().getLocaleNetworkHelper().getAvailableLocales(getCallback());
                // This runs right after the request starts, before the callback, so it reflects
                // the rows mAdapter already holds.
                updateHeaderVisibility();
            }

        }
    }

    protected void updateHeaderVisibility(){
        if(mAdapter != null && !mAdapter.isEmpty()){
            TextUtility.setViewVisibility(mListViewHeaderView, View.VISIBLE);
        }else{
            TextUtility.setViewVisibility(mListViewHeaderView, View.GONE);
        }
    }

    /**
     * The callback may arrive off the UI thread, so every view and field update is posted with
     * runOnUiThread. On success it stores the loaded locales, tells the activity, hides the
     * progress bar, and posts the refresh as a separate runnable that runs after this one. On
     * error it hides the bar and refreshes with whatever mLocales holds. If nothing has loaded
     * yet, mLocales is still null and the container-style list is bound.
     */
    protected QMCallback<Boolean> getCallback(){
        QMCallback<Boolean> callback = new QMCallback<Boolean>() {
            @Override
            public void done(Boolean success, Exception e) {
                if (e == null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLocales = getQMQuickEvent().getLocaleNetworkHelper().getLoadedLocales();
                            notifyOnLocaleListLoaded(getQMQuickEvent().getAppId(), mLocales);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refresh();
                                }
                            });
                            setLoadingProgressBarVisible(false);
                        }
                    });


                } else {
                    e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoadingProgressBarVisible(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refresh();
                                }
                            });
                        }
                    });
                }
            }
        };
        return callback;
    }

    @Override
    protected void bindContents() {

        TextUtility.setText(mListViewHeaderTV, L.getString(L.LABEL_SELECT_LANGUAGE, mContext.getString(R.string.LABEL_SELECT_LANGUAGE)));
    }

    /**
     * Compares the tapped entry's locale code with the locale manager's selected locale. For
     * example, a selected "en" and a tapped "de" give true, while tapping "en" gives false and the
     * tap is ignored.
     */
    protected boolean isLanguageChangeNeeded(int positionSelected) {
        String locale = getQMQuickEvent().getQMEventLocaleManager().getSelectedLocale();
        QMLocale localeSelected = mLocales.get(positionSelected);
        return !localeSelected.getLocale().equals(locale);
    }

    /**
     * The activity is notified before the locale is only set as the candidate. The database task
     * then runs for the pair of app id and chosen locale.
     */
    protected void localeSelectedForQuickEvent(int index) {
        QMLocale locale = mLocales.get(index);
        qmQuickEvent.getQMEventLocaleManager().getSelectedLocale();

        notifyLocaleSelected(qmQuickEvent.getAppId(), index);
        qmQuickEvent.getQMEventLocaleManager().setCandidateLocale(locale.getLocale());
        QMDBContext dbContext = new QMDBContext(qmQuickEvent.getAppId(), locale.getLocale());
        LanguageSwitchEnsureBaseDatabaseAvailability ensureDBAvailabilityAndUpdateTask = new LanguageSwitchEnsureBaseDatabaseAvailability(dbContext);
        ensureDBAvailabilityAndUpdateTask.execute();
    }

    /**
     * The tapped name is mapped to its locale value through the container quick event's locale
     * map. The database context still uses qmQuickEvent's app id.
     */
    protected void localeSelectedForContainer(int index) {
        String selectedLocale = (String)getMultiEventManager().getContainerQuickEvent().getLocales().get(mLangs.get(index));
        notifyLangNameSelected(index);
        QMDBContext dbContext = new QMDBContext(qmQuickEvent.getAppId(), selectedLocale);
        LanguageSwitchEnsureBaseDatabaseAvailability ensureDBAvailabilityAndUpdateTask = new LanguageSwitchEnsureBaseDatabaseAvailability(dbContext);
        ensureDBAvailabilityAndUpdateTask.execute();
    }

    private void notifyLocaleSelected(String appId, int index) {
        if (mOnSelected != null) {
            mOnSelected.onLocaleSelected(appId, mLocales.get(index));
        }
    }


    private void notifyOnLocaleListLoaded(String appId, ArrayList<QMLocale> locales) {
        if (mOnSelected != null) {
            mOnSelected.onLocaleListLoaded(appId, locales);
        }
    }

    private void notifyLangNameSelected(int index) {
        if (mOnContainerLangSelected != null) {
            // The listener receives the locale map's value for the tapped name, read from
            // getQMQuickEvent's map, not the displayed name.
            mOnContainerLangSelected.onContainerLangNameSelected((String) getQMQuickEvent().getLocales().get(mLangs.get(index)));
        }
    }

    @Override
    protected void styleViews() {

    }

    protected int getRowLayout() {
        return R.layout.list_generic_row;
    }


    /**
     * Row text is each item's toString, so String rows show the name and QMLocale rows show
     * whatever QMLocale.toString returns. Every row has header id 0 and a null header view, so the
     * sticky list forms one group with no visible header.
     */
    public class LangAdapter<T> extends QMArrayViewHolderAdapter2<T> implements StickyListHeadersAdapter {
        private ArrayList<T> locales;

        public LangAdapter(Context context, QMQuickEvent mEvent, ArrayList<T> locales) {
            super(context, mEvent, locales);
            this.locales = locales;
        }

        @Override
        protected ViewHolder createRowViewHolder(View view) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.putViewFromParent(view, R.id.rowTextCenter);
            viewHolder.putViewFromParent(view, R.id.rowImageRight);
            return viewHolder;
        }

        @Override
        protected void styleContents(ViewHolder viewHolder) {
            TextView tv = (TextView) viewHolder.get(R.id.rowTextCenter);
            TextUtility.setTextStyle(tv, styleSheet.getDefaultTextSize()+4, styleSheet.getPrimaryColor(), Typeface.NORMAL);
        }

        @Override
        protected void bindContents(ViewHolder viewHolder, int position) {
            TextView tv = (TextView) viewHolder.get(R.id.rowTextCenter);
            final ImageView iv = (ImageView) viewHolder.get(R.id.rowImageRight);
            // The tick is hidden first so a reused row view never keeps a tick from the row it
            // showed before.
            iv.setVisibility(View.GONE);
            Drawable iconTick = getResources().getDrawable(R.drawable.icon_tick);

            // The tick is tinted with the primary color, the same color as the row text.
            BitmapDrawableUtility.styleDrawable(iconTick, styleSheet.getPrimaryColor());
            // With isSelected off, the tick follows the locale manager's selected locale. A
            // container row is ticked when its name maps to that locale. An event row is ticked
            // when its QMLocale code equals it.
            if (isSelected) {
                if (itemChecked[position]) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageDrawable(iconTick);
                }
            } else {
                String selectedLocale = getQMQuickEvent().getQMEventLocaleManager().getSelectedLocale();

                if (mLangs != null && isContainer
                        && ((String)getQMQuickEvent().getLocales().get(mLangs.get(position))).equals(selectedLocale)) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageDrawable(iconTick);
                } else if (mLocales != null) {
                    if (mLocales.get(position).getLocale().equals(selectedLocale) && !isContainer) {
                        iv.setVisibility(View.VISIBLE);
                        iv.setImageDrawable(iconTick);
                    }
                }
            }
            TextUtility.setText(tv, locales.get(position).toString());
        }

        @Override
        protected int getLayoutByViewType(int viewType) {
            return getRowLayout();
        }


        @Override
        public long getHeaderId(int position) {
            return 0;
        }


        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            return null;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem refreshItem = null;
        // The refresh menu is inflated only when no refresh item exists yet, which avoids a
        // duplicate item when the parent menu already has one.
        if (menu != null) {
            refreshItem = menu.findItem(R.id.refresh);
        }
        if (refreshItem == null) {
            inflater.inflate(R.menu.menu_refresh, menu);
        }
        refreshItem = menu.findItem(R.id.refresh);
        // The refresh item is hidden while the loading bar shows, through getMenuItemIsVisible.
        refreshItem.setVisible(getMenuItemIsVisible(refreshItem.getItemId()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.refresh:
                handled = true;
                // Refresh re-runs the mode-specific load, which in event mode means a new network
                // request.
                getLanguages();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected boolean getMenuItemIsVisible(int itemId) {
        boolean visible;
        switch (itemId) {
            case R.id.refresh: {
                visible = !isLoadingProgressBarVisible();
                break;
            }
            default:
                visible = super.getMenuItemIsVisible(itemId);
        }
        return visible;
    }

    @Override
    public void onStop() {
        super.onStop();

        // The menu is invalidated so the refresh item's visibility is recomputed once the loading
        // bar is hidden.
        invalidateOptionsMenu();
        setLoadingProgressBarVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        canPerformTransactions = false;
    }

    @Override
    public void onResume(){
        super.onResume();
        canPerformTransactions = true;

        // This completes a dialog removal that onPostExecute had to defer because the fragment was
        // paused.
        if(qmProgressDialogFragment != null && isAdded() && shouldRemoveDialog){
            getChildFragmentManager().beginTransaction()
                    .remove(qmProgressDialogFragment)
                    .commit();
        }
    }

    /**
     * The progress dialog is shown on the UI thread in onPreExecute. The database existence check
     * and the open run in the background. onPostExecute triggers the data update for the chosen
     * locale and removes the dialog or defers its removal.
     */
    class LanguageSwitchEnsureBaseDatabaseAvailability extends AsyncTask<Void,Void,Void>{
        private QMDBContext dbContext;
        LanguageSwitchEnsureBaseDatabaseAvailability(QMDBContext dbContext){
            this.dbContext = dbContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag is cleared so a pending removal from an earlier run does not close this
            // run's new dialog early.
            shouldRemoveDialog = false;
            String message = localer.getString(L.ALERT_LOADING_MESSAGE, getString(R.string.ALERT_LOADING_MESSAGE));
            qmProgressDialogFragment = QMProgressDialogFragment.newInstance(message, false);
            qmProgressDialogFragment.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
        }

        @Override
        protected Void doInBackground(Void... params) {

            boolean doesDatabaseExist = mDatabaseManager.doesDatabaseExist(dbContext, "ConferenceDB");
            if (!doesDatabaseExist) {

                // The database manager is called only when no "ConferenceDB" exists for this app
                // id and locale. Its return value is not used.
                mDatabaseManager.getQMDatabase(dbContext, "ConferenceDB");
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The update is triggered for the chosen locale whether or not the database already
            // existed.
            qmQuickEvent.getDataUpdateManager().triggerUpdate(dbContext.getLocale());
            // A fragment transaction committed after the state has been saved throws an
            // IllegalStateException. While paused, the removal is deferred to onResume through
            // shouldRemoveDialog.
            if(qmProgressDialogFragment != null && isAdded() && canPerformTransactions){
                getChildFragmentManager().beginTransaction()
                        .remove(qmProgressDialogFragment)
                        .commit();
            }else{
                shouldRemoveDialog = true;
            }
        }
    }
}
