/*
 * Base implementation of a component that keeps its name, title, icon, fields map, list items,
 * visibility and login flag, and reaches shared services through the owning QMQuickEvent. The
 * constructor fills in the collections, a database accessor and a placeholder id, then calls
 * setup, so subclass setup runs against this prepared state. Afterwards onPostSetup creates and
 * registers any dependent components the event does not already hold. Public availability combines
 * isConfigured, isVisible and isLoginRequired, where being configured just means the id was
 * changed away from the placeholder.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.data.DatabaseManagerAccessor;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmactivity.detailwidget.QMDetailsFragmentHelperInterface;
import com.dralatix.quickstart.configuration.event.QMListItem;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.QMGraphicsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class QMComponentBase implements QMComponent {

	private String name, title, subTitle, icon, platformType;
	static final String URL = "url";
	private Map<String, String> fields;
	private ArrayList<QMComponentBase> componentListItems;
	private ArrayList<QMListItem> generalListItems;
	private QMQuickEvent qmQuickEvent;
	private boolean requireLogin = false, isVisible = true;
    /**
     * -1 marks a component that is not a list item; see isListItem.
     */
    private int listItemIndex = -1;
	private String stringKey;
	private String componentId;
	private QMGraphicsHelper graphicsHelper;
    private DatabaseManagerAccessor databaseManagerAccessor;
	public static final int DIALOG_NO_ACCESS_ALERT = 18;
    private Injector appInjector;

	public QMComponentBase(Context context, QMQuickEvent quickEvent, Injector appInjector) {
		graphicsHelper = new QMGraphicsHelper();
		fields = new HashMap<String, String>();
		componentListItems = new ArrayList<QMComponentBase>();
		generalListItems = new ArrayList<QMListItem>();
		qmQuickEvent = quickEvent;
        this.appInjector = appInjector;
		databaseManagerAccessor = new DatabaseManagerAccessor(qmQuickEvent);
		// Components start hidden even though the field defaults to true; setup or a later
		// setVisible call must make them visible.
		isVisible = false;
		// Placeholder id such as "default_12345" for hashCode 12345; isConfigured stays false
		// until setComponentId replaces it.
		componentId = getDefaultName();
		// Runs last so that subclass setup can already use the fields map, the list items, the
		// event and the injector.
		setup(context);
	}

    @Override
    public void onPostSetup(Context context) {
        setupDependentComponents(context);
    }

    /**
     * Override this method to specify a set of component names for components that are not already loaded that this
     * component is dependent on for proper loading order. This will only setup components that are not already in memory.
     */
    protected Set<String> getDependentComponentNames(){
        return null;
    }

    protected void setupDependentComponents(Context context){
        Set<String> dependentComponents = getDependentComponentNames();
        //populate all components
        if(null != dependentComponents){
            Iterator<String> dependentIt = dependentComponents.iterator();
            while(dependentIt.hasNext()) {
                String componentName = dependentIt.next();
                // Names already in the event's by-name map are skipped, so each dependency is
                // created at most once per name.
                if (!getQMQuickEvent().getQMComponentsByName().containsKey(componentName)) {
                    QMComponent dependentComp = getQMQuickEvent().getQMComponentFactory().createQMComponent(context, getQMQuickEvent(), getInjector(), componentName);
                    // A null from the factory leaves the name unregistered, so a later setup will
                    // try to create it again.
                    if (null != dependentComp) {
                        // The new component is registered under both its name and its component id
                        // before its own post-setup runs.
                        getQMQuickEvent().getQMComponentsByName().put(componentName, dependentComp);
                        getQMQuickEvent().getQMComponentsById().put(dependentComp.getComponentId(), dependentComp);
                        // This lets the new component set up its own dependents in turn, so chains
                        // of dependencies load depth first.
                        dependentComp.onPostSetup(context);
                    }

                }
            }
        }
    }

    protected Injector getInjector(){
        return appInjector;
    }

    protected void setInjector(Injector injector){
        this.appInjector = injector;
    }

    public boolean isLoginRequired() {
		// A signed-in user never needs to log in, so the requireLogin flag only matters when
		// nobody is signed in.
		if (getQMQuickEvent().getQMUserManager().getUserLoggedIn()) {
			return false;
		} else {
			return requireLogin;
		}
	}

	public ArrayList<QMComponentBase> getComponentListItems() {
		return componentListItems;
	}

	public void setComponentListItems(ArrayList<QMComponentBase> listItems) {
		this.componentListItems = listItems;
	}

	public ArrayList<QMListItem> getComponentGeneralListItems() {
		return generalListItems;
	}

	public void addToComponentGeneralListItem(QMListItem listItem) {
		if (null == generalListItems) {
			generalListItems = new ArrayList<QMListItem>();
		}
		generalListItems.add(listItem);
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String id) {
		componentId = id;
	}

	public void setRequireLogin(boolean requireLogin) {
		this.requireLogin = requireLogin;
	}

	public String getIcon() {
		// An empty icon triggers a lookup in the layout's component icon map by component id;
		// since a miss stores "" again, the lookup repeats on every call until one is found.
		if (TextUtils.isEmpty(icon)) {
			try {
				QMIcon iconObj = (QMIcon) qmQuickEvent.getLayout()
						.getComponentIcons().get(this.componentId);
				if (null != iconObj) {
					icon = iconObj.getIcon();
				} else {
					icon = "";
				}
			} catch (Exception e) {
				// Any exception in the lookup is logged and leaves the icon empty.
				QL.with(getQMQuickEvent().getQMContext(), this).e(
						"Failed to get icon with id = " + this.componentId, e);
				icon = "";
			}
		} else {
			// Every ".png" is removed and the stripped value is kept, so "map.png" becomes "map".
			if (icon.contains(".png")) {
				icon = icon.replace(".png", "");
			}
		}

		return icon;
	}

	protected void setIcon(QMIcon icon) {
		this.icon = icon.getIcon();
	}

	public Drawable getIcon(Context context) {
		// R.drawable.icon is passed to DrawableUtility as the fallback resource for the icon name.
		return DrawableUtility.getDrawable(context, getIcon(), R.drawable.icon,
				qmQuickEvent);
	}

	public String getAnalyticsName() {
		return name;
	}

	@Override
	public QMStandardListProvider getListFragmentInterface() {
		return null;
	}

	@Override
	public QMDetailsFragmentHelperInterface getDetailFragmentInterface() {
		return null;
	}

	public String getTitle() {
		// Looks up a localized string under stringKey, with the plain title as the fallback value.
		return getLocaler().getString(getStringKey(), title);
	}

	public String getSubtitle() {
		return subTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getStringKey() {
		return stringKey;
	}

	public void setStringKey(String stringKey) {
		this.stringKey = stringKey;
	}

	public String getUrl() {
		return getField(URL);
	}

	public void setUrl(String url) {
		getFields().put(URL, url);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public Map<String, String> getFields() {
		return fields;
	}

	public void setFields(Map<String, String> fields) {
		this.fields = fields;
	}

	public QMQuickEvent getQMQuickEvent() {
		return qmQuickEvent;
	}

    public int getListItemIndex() {
        return listItemIndex;
    }

    public void setListItemIndex(int listItemIndex) {
        this.listItemIndex = listItemIndex;
    }

    public boolean isListItem(){
        // Index 0 counts as a list item; only negative values such as the default -1 do not.
        return listItemIndex > -1;
    }

	/**
	 * Base arguments for screens opened from this component: its id and the event's app id.
	 */
	protected Bundle createBaseIntentBundle() {
		Bundle args = new Bundle();

		args.putString("component_id", getComponentId());
        args.putString("snapEventAppId", getQMQuickEvent().getAppId());
		return args;
	}

	@Override
	public String getField(String key) {
		// A missing key yields null, while a null map yields an empty string.
		return null != fields ? fields.get(key) : "";
	}

	@Override
	public boolean isConfigured() {
		// True only once the id differs from the placeholder set in the constructor.
		return !componentId.equals(getDefaultName());
	}

    @Override
    public boolean isPubliclyAvailable(){
        // A component is public only if it is configured, visible and needs no login; a signed-in
        // user makes the last condition pass.
        return isConfigured() && isVisible() && !isLoginRequired();
    }

    @Override
    public boolean isAllowedAccess() {
        return true;
    }

    @Override
    public DialogFragment getNoAccessDialogFragment(Context context) {
        Localer localer = getLocaler();
        String componentTitle = getTitle();

        // Title and message come from the localizer, with Android string resources as fallback,
        // and both take the component title as an argument.
        String title = localer.getString(L.ALERT_NO_ACCESS_TITLE, context.getString(R.string.ALERT_NO_ACCESS_TITLE), componentTitle);
        String message = localer.getString(L.ALERT_NO_ACCESS_MESSAGE, context.getString(R.string.ALERT_NO_ACCESS_MESSAGE), componentTitle);
        String positiveButtonText = localer.getString(L.BUTTON_OK, context.getString(R.string.BUTTON_OK));

        return QMAlertDialogFragment.newInstance(DIALOG_NO_ACCESS_ALERT, null, title, message, positiveButtonText, null);
    }

    private String getDefaultName() {
		// Built from this object's hashCode, so the placeholder is tied to this instance.
		return "default_" + this.hashCode();
	}

	protected Localer getLocaler() {
		return qmQuickEvent.getLocaler();
	}

	protected QMGraphicsHelper getGraphicsHelper() {
		return graphicsHelper;
	}

	public Drawable getPlaceholderDrawable(Context context) {
        Drawable backgroundDrawable = graphicsHelper.getDrawable(context, this.getIcon(), qmQuickEvent);
        return backgroundDrawable;
	}

    protected QMDatabaseManager getDatabaseManager(){
        // The manager comes from the accessor built with the owning event in the constructor.
        return databaseManagerAccessor.getDBManager();
    }
}
