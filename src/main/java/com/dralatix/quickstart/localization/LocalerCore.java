/*
 * Resolves UI strings for the current locale from a DAO-backed store, falling back to the caller's
 * default and optionally filling MessageFormat placeholders from arguments. A developer flag makes
 * every plain-string lookup return the key itself instead. The flag is read once from shared
 * preferences and cached in a static shared by all instances. The typed-key and argument overloads
 * all funnel into getString(String, String).
 */
package com.dralatix.quickstart.localization;

import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

import java.text.MessageFormat;

import net.sqlcipher.database.SQLiteException;

public class LocalerCore extends BaseLocaler {
	
	private UIStringDAO uiStringDAO;
	/**
	 * Null until the first lookup reads the preference, then cached; being static, one read or one
	 * setLocaleKeyIndicator call applies to every LocalerCore.
	 */
	private static Boolean SHOW_LOCALE_KEY_IND = null;
	
	public LocalerCore(QMContext context, QMLocaleAccessor qMLocaleAccessor, QMDatabaseManager qmDatabaseManager){
		super(context);
		uiStringDAO = new UIStringDAOImpl(context, qMLocaleAccessor, qmDatabaseManager);
	}

	@Override
	public void setLocaleKeyIndicator(boolean show) {
		// Once set here, the shared preference is never consulted.
		LocalerCore.SHOW_LOCALE_KEY_IND = show;
	}
	
	@Override
	public String getString(L key, String defaultString) {
		// Delegates with key.name() as the string key.
		return getString(key.name(), defaultString);
	}

	private String format(String localizedString, String ... args) {
		// Only strings containing a brace go through MessageFormat; others are returned verbatim
		// with their apostrophes untouched.
		if(!localizedString.equals("") && localizedString.contains("{")) {
			if(localizedString.contains("'")){
				// MessageFormat treats a single quote as the start of quoted literal text, so each
				// is doubled: "It's {0}" with "Bob" becomes "It''s {0}", then "It's Bob".
				localizedString = localizedString.replace("'", "''");
			}
			localizedString = MessageFormat.format(localizedString, (Object[]) args);
		}
		return localizedString;
	}
	
	/**
	 *  Get a key's value for the currently selected locale, formatting the result using the input variables
	 */
	@Override
	public String getString(L localizedKey, String defaultString, String... args) {
		String keyValue = getString(localizedKey, defaultString);
		// An empty or null lookup result yields "" without formatting.
		return TextUtils.isEmpty(keyValue) ? "" : format(keyValue, args);
	}

	/**
	 *  Get a key's value for the currently selected locale, formatting the result using the input variables
	 */
	@Override
	public String getString(String localizedKey, String defaultString, String... args) {
		String keyValue = getString(localizedKey, defaultString);
		return TextUtils.isEmpty(keyValue) ? "" : format(keyValue, args);
	}
	
	@Override
	public String getString(String key, String defaultString){
				
		if (SHOW_LOCALE_KEY_IND == null) {
			QMSharedPreferenceManager sharedPreferenceManager = new QMSPManagerImpl(QMApplication.context);
			SHOW_LOCALE_KEY_IND = new Boolean(sharedPreferenceManager.getBooleanSharedPreferences("settingDev_showLocaleKey", false));
		}
		if(SHOW_LOCALE_KEY_IND){
			if(key!=null){
				// Key display mode ignores both the store and the caller's default.
				defaultString = key.toString();
			}else{
				defaultString = "***NO_KEY_DEFINED***";
			}
		}else{
			// A null or empty key returns defaultString as given, which may be null.
			if(!TextUtils.isEmpty(key)){
				String result = defaultString;
				if(TextUtils.isEmpty(result)){
					result="";
				}
				String valueForKey="";
				try{
					valueForKey = uiStringDAO.getValue(key);
				} catch(SQLiteException e) {}//fall back to the default string
				// An empty stored value counts as missing, so the default, or "" for a null
				// default, is used.
				if(!TextUtils.isEmpty(valueForKey)){
					result = valueForKey;
				}
				defaultString = result;
			}
		}
		return defaultString;
	}
}
