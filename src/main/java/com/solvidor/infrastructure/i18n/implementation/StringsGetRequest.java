/*
 * Builds a GET request for a string table. The URL is the configured CMS server URL plus "/" and
 * the servlet name. device=android is always added, and ver only when a current version is known.
 * StringerImp calls the three setters after construction, each adding its parameter only when
 * non-empty, and then executes the request. Responses are wrapped in a ResponseBase named
 * "StringsGetResponse".
 */
package com.solvidor.infrastructure.i18n.implementation;

import com.solvidor.infrastructure.network.ResponseBase;
import com.solvidor.infrastructure.network.SessionBase;
import com.solvidor.infrastructure.network.SessionWithoutBody;
import com.solvidor.infrastructure.network.VNetworkConfiguration;
import com.solvidor.infrastructure.utils.StringUtils;

public class StringsGetRequest extends SessionWithoutBody {
	public StringsGetRequest(String servletName, String currentStringsVer) {
		super("StringsGetRequest", SessionBase.HttpMethod.GET, false);
            setUrl(VNetworkConfiguration.getInstance().getSetting(VNetworkConfiguration.ConfigKey.CMS_SERVER_URL)+"/"+servletName);
		addUrlParameter("device", "android");
		if (!StringUtils.isNullOrEmpty(currentStringsVer))
			addUrlParameter("ver", currentStringsVer);
	}

	@Override
	public ResponseBase createResponseObject() {
		return new ResponseBase("StringsGetResponse");
	}

    public void setAppLocaleForRequest(String appLocale) {
        if (!StringUtils.isNullOrEmpty(appLocale))
            addUrlParameter("locale", appLocale);
    }

    public void setAppNameForRequest(String appName) {
        if (!StringUtils.isNullOrEmpty(appName))
            addUrlParameter("app_name", appName);
    }

    public void setAppVersionForRequest(String appVersion) {
        if (!StringUtils.isNullOrEmpty(appVersion))
            addUrlParameter("app_version", appVersion);
    }
}
