/*
 * Chooses which activity class to launch for the account's region. It starts from the superclass's
 * result and swaps in a regional variant for four base activities: Main for UK, Tour and Settings
 * for UK and Canada, and MakeCallActivity for Canada. Any other class or region keeps the
 * superclass's choice.
 */
package app.config;

import com.solvidor.extension.lib.Activities.Main;
import com.solvidor.extension.lib.Activities.MainUK;
import com.solvidor.extension.lib.Activities.MakeCallActivity;
import com.solvidor.extension.lib.Activities.MakeCallCanadaActivity;
import com.solvidor.extension.lib.Activities.Settings;
import com.solvidor.extension.lib.Activities.SettingsCanada;
import com.solvidor.extension.lib.Activities.SettingsUK;
import com.solvidor.extension.lib.Activities.Tour;
import com.solvidor.extension.lib.Activities.TourCanada;
import com.solvidor.extension.lib.Activities.TourUK;
import com.solvidor.infrastructure.utils.Region;

import account.AccountManager;
import app.calls2.RegionManager;
import app.resources.ClassResolver;

public class ActivityRegionRedirector extends ClassResolver {
	@Override
	public Class getActivityClass(Class originalClass) {
		// The checks below test originalClass, not this result, so a regional match overrides
		// whatever the superclass returned.
		Class redirectedClass = super.getActivityClass(originalClass);

		// The region is looked up on every call, so a change of account region applies at the next
		// resolution.
		final Region region = RegionManager.getRegion(AccountManager.getInstance().getAccountRegion());

		if (Main.class.equals(originalClass)) {
			switch (region) {
				case UK:
					redirectedClass = MainUK.class;
					break;
			}
		}

		if (Tour.class.equals(originalClass)) {
			switch (region) {
				case UK:
					redirectedClass = TourUK.class;
					break;
				case CANADA:
					redirectedClass = TourCanada.class;
					break;
			}
		}

		if (Settings.class.equals(originalClass)) {
			switch (region) {
				case UK:
					redirectedClass = SettingsUK.class;
					break;
				case CANADA:
					redirectedClass = SettingsCanada.class;
					break;
			}
		}
		// Only CANADA has a variant for the call activity; UK keeps the superclass result.
		if (MakeCallActivity.class.equals(originalClass)) {
			switch (region) {
				case CANADA:
					redirectedClass = MakeCallCanadaActivity.class;
			}
		}

		return redirectedClass;
	}
}
