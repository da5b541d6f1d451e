package com.solvidor.infrastructure.i18n;

import android.content.Context;

/**
 * Strings are looked up by key, with defaults from a raw resource and further strings fetched from
 * a backend. Calling getString with only a key resolves to the one-argument overload, not the
 * varargs one. The ...ForRequest setters feed the backend request, so set them before
 * getStringsFromBackend.
 */
public interface IVStringTable
{
	/**
	 * Initializes the string table.
	 * @param ctx the context to use
	 * @param defaultRawStringsTableResource the raw resource holding the default strings table
	 */
	void init(Context ctx, int defaultRawStringsTableResource);
	
	/**
	 * Get a string according to the given key.<br> 
	 * @param stringName - the key of the string
	 * @return the string object according to the key.
	 */
	String getString(String stringName);
	
	/**
	 * Get a string according to the given key, formatted with the given variables.
	 * @param stringName the key of the string
	 * @param variables the values to format the string with
	 * @return the formatted string
	 */
	String getString(String stringName, Object... variables);
	
	
	/**
	 * Check if there is such string for the given key.
	 * @param stringName the key of the string
	 * @return true if such value exists for the given key.
	 */
	boolean hasString(String stringName);
	
	/**
	 * Sets the servlet name to place in the strings request.
	 * @param servletNameToSet the servlet name
	 */
	void setServletNameForRequest(String servletNameToSet);
	
	/**
	 * Sets the app name to place in the strings request.
	 * @param nameToSet the app name
	 */
	void setAppNameForRequest(String nameToSet);
	
	/**
	 * Sets the app version to place in the strings request.
	 * @param appVerToSet the app version
	 */
	void setAppVersionForRequest(String appVerToSet);
	
	/**
	 * Sets the locale of the current application.
	 * For example, for chinese: "zh_CN" for United Kingdom: "en_UK", etc.
	 * @param appLocaleToSet the locale
	 */
	void setAppLocaleForRequest(String appLocaleToSet);
	
	/**
	 * Requests the strings from the backend.
	 */
	void getStringsFromBackend();
	
	/**
	 * Clears the strings that were previously requested from the backend.<br>
	 * If wanted, pass true to clear the locally cached strings as well.
	 * @param toClearLocalStringsCache - if set to true then the strings stored on the device will be deleted as well.
	 */
	void clear(boolean toClearLocalStringsCache);
	
	/**
	 * Set the country's code in ISO 3166-1 alpha-2 format.
	 * @param country - ISO 3166-1 alpha-2 format, 2 letters like "US".
	 */
	void setCountry(String country);
	
	void setDefaultLanguage(String languageToInit);
	
	void setDeviceLanguage(String deviceLanguage);

}
