package com.dralatix.conference.contactexchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.contactexchange.dao.MyContactExchangeDAO;
import com.dralatix.conference.contactexchange.dao.MyContactExchangeDAOImpl;
import com.dralatix.conference.contactexchange.model.QMMyContactExchange;
import com.dralatix.conference.contactexchange.service.ContactExchangeNetworkHelper;
import com.dralatix.conference.contactexchange.service.ContactExchangeNetworkHelperImpl;
import com.dralatix.conference.contactexchange.view.ContactExchangeListFragment;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmactivity.codedLists.CodeType;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Contact exchange between attendees. Its list rows, detail screen and dependency set all rely on
 * the attendees component.
 */
public class QMContactExchangeComponent extends QMComponentBase {
	private static final String QM_COMPONENT_INPUT_IS_SYNC = "isSync";
	private static final String QM_COMPONENT_INPUT_CODE_TYPE = "codeType";
	private ContactExchangeListProviderImpl mContactExchangeList;
	private MyContactExchangeDAO mMyContactExchangeDAO;
	protected ContactExchangeNetworkHelper mNetworkHelper;

	public QMContactExchangeComponent(Context context, QMQuickEvent quickEvent,Injector injector) {
		super(context, quickEvent,injector);

	}

	/**
	 * @return the name of this component
	 */
	public static String getComponentName() {
		return "Contact Exchange";
	}

	@Override
	public void setup(Context applicationContext) {
		// The network helper is built and injected in setup, but the DAO is only created in
		// onPostSetup. getMyContactExchangeDAO returns null until then.
		mNetworkHelper = new ContactExchangeNetworkHelperImpl(
				getQMQuickEvent(),
				getQMQuickEvent().getLastServerUpdateDAO(),
				getLastServerUpdateType());
		getInjector().inject(mNetworkHelper);
		mContactExchangeList = new ContactExchangeListProviderImpl(this,getLocaler());
	}

	@Override
	public void onPostSetup(Context c){
		super.onPostSetup(c);
		mMyContactExchangeDAO = new MyContactExchangeDAOImpl(getQMQuickEvent().getQMContext(),getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
	}
	@Override
	protected Set<String> getDependentComponentNames() {
		// Attendees is declared as a dependency because getDetailIntent and the list provider look
		// it up by name and call into it directly.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QMAttendeesComponent.getComponentName());
		return dependentComponents;
	}

	@Override
	public void tearDown() {

	}

	@Override
	public boolean isVisible() {
		return true;
	}

	/**
	 * Both refresh overloads do nothing, and a callback passed in is never invoked.
	 */
	@Override
	public void refresh() {
	}
	@Override
	public void refresh(QMCallback cb) {
	}

	/**
	 * Provides the intent used to launch another activity, which shows details for a selected item.
	 * The attendees component's detail intent is used.
	 * 
	 *  This does NOT launch your intent, it merely provides it.  
	 * @param context a valid context to use for creating the intent.  Typically the current Activity
	 * @param qpObject the object you wish to show details for
	 * @return the detail intent
	 */
	@Override
	public Intent getDetailIntent(Context context, QMObject qpObject) {
		// The detail view is delegated to the attendees component, and qpObject is passed through
		// unchanged. The list provider always passes null.
		QMComponent attendeesComponent = (QMComponent) getQMQuickEvent()
				.getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
		Intent intent = attendeesComponent.getDetailIntent(context, qpObject);
		return intent;
	}

	/**
	 * Detail fragments are not supported by this component.
	 * @param context a valid context.  Typically the current Activity
	 * @param qpObject the object you wish to show details for
	 * @return always null
	 */
	@Override
	public QMFragment getDetailFragment(Context context, QMObject qpObject) {
		QL.with(getQMQuickEvent().getQMContext(),this).w(
		"Detail fragment for Contact Exchange is currently unsupported. Please use getDetailIntent() instead");
		return null;
	}

	/**
	 * Provides an intent which shows a view of all details of this component type
	 * @param context a valid context to use for creating the intent.  Typically the current Activity
	 * @return the activity intent that shows the relevant view 
	 * to see all objects of this type
	 */
	@Override
	public Intent getMainViewIntent(Context context) {
		// The generic standard list activity is used, and the two extras identify this component
		// and its event.
		Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
		intent.putExtra("component_id",this.getComponentId());
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		// A caller's bundle is reused and modified in place. Any existing component_id or
		// snapEventAppId values in it are overwritten.
		if (bundle == null){
			bundle = new Bundle(); 
		}
		bundle.putString("component_id", this.getComponentId());
		bundle.putString("snapEventAppId",getQMQuickEvent().getAppId());
		QMFragment frag = ContactExchangeListFragment.newInstance(bundle);
		return frag; 
	}

	/**
	 * Search is not supported by this component.
	 * @param context a valid context.  Typically the current Activity
	 * @return always null
	 */
	@Override
	public Intent getSearchIntent(Context context) {    		
		QL.with(getQMQuickEvent().getQMContext(),this).d(
		"Search fragment for Contact Exchange is currently unsupported. Please use getDetailIntent() instead");
		return null;
	}

	//region methods
	public MyContactExchangeDAO getMyContactExchangeDAO() {
		return mMyContactExchangeDAO;
	}
	public void getMyContactExchanges(QMCallback<Boolean> callback){
		mNetworkHelper.getMyExchangedContacts(callback);
	}
	public void exchangeContact(QMCallback<String> callback,String code){
		mNetworkHelper.exchangeContact(callback,code,"");
	}
	public void editContactNote(QMCallback<Boolean> callback,String contactExchangeLogId,String note){
		mNetworkHelper.editMyExchangedContactNote(callback,contactExchangeLogId,note);
	}
	/**
	 * Returns false while the DAO is not yet created, which is before onPostSetup. The record from
	 * init is invalidated right after exists() is read, so it must not be kept or reused.
	 */
	public boolean hasExchangedContact(String otherAttendee,String me){
		boolean isContactExchanged = false;

		MyContactExchangeDAO myContactExchangeDao = getMyContactExchangeDAO();
		if(myContactExchangeDao != null){
			QMMyContactExchange qmMyContactExchange = myContactExchangeDao.init(otherAttendee,me);
			isContactExchanged = qmMyContactExchange.exists();
			qmMyContactExchange.invalidate();
		} 

		return isContactExchanged;
	}
	
	public boolean shouldNotifySuccess(){
		return true;
	}
	
	/**
	 * The network helper records last server updates under this type, which equals the component
	 * name.
	 */
	public String getLastServerUpdateType(){
		return getComponentName();
	}
	//endregion

	//region overidden methods
	@Override
	public QMStandardListProvider getListFragmentInterface(){
		return mContactExchangeList;
	}
	//endregion

	public CodeType getComponentCodeType(){
		// When CodeType.fromString gives null for the codeType field, PIN_OR_QR is used, which the
		// log message calls the "both" option.
		CodeType componentCodeInputType = null;
		String stringInput = getField(QM_COMPONENT_INPUT_CODE_TYPE);
		componentCodeInputType = CodeType.fromString(stringInput);
		if(componentCodeInputType == null){
			componentCodeInputType = CodeType.PIN_OR_QR;
			QL.with(getQMQuickEvent().getQMContext(),this).d("Unable to get/parse codeType value from the component - defaulting to 'both' option");
		}
		return componentCodeInputType;
	}
	public boolean isSync() {
		// True only when the isSync field equals "yes", ignoring case. A null, empty or other
		// value gives false, and so does any exception thrown while reading the field.
		boolean result = false;
		try {
			String strValue = getField(QM_COMPONENT_INPUT_IS_SYNC);
			if (!TextUtils.isEmpty(strValue)) {
				result = strValue.equalsIgnoreCase("yes");
			}
		} catch (Exception ex) {
			QL.with(getQMQuickEvent().getQMContext(),this).d("Unable to parse isSync value from the component - default to 'false' option");
		}

		return result;
	}
}
