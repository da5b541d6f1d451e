/*
 * Builds a chooser that lists each activity able to handle the given intent, except those whose
 * package is in the excluded list, sorted by visible label. Each match becomes a copy of the
 * intent pinned to that package and class. The last copy becomes the chooser's main target and the
 * rest go in as initial intents. If nothing matches, or every match is excluded, the original
 * intent is returned unchanged.
 */
package app.call;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

abstract class ChooserIntents {
	static Intent createChooserIntent(Context context, Intent chooserIntent, String[] blackPackages) {
		final List<Intent> intentList = new ArrayList<>();
		ArrayList<HashMap<String, String>> metaInfo = new ArrayList<>();
		final List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(chooserIntent, 0);
		if (!resInfo.isEmpty()) {

			for (ResolveInfo resolveInfo : resInfo) {
				// Entries without activityInfo are skipped, as are excluded packages; the excluded
				// array is wrapped by Arrays.asList again for each entry.
				if (resolveInfo.activityInfo != null && !Arrays.asList(blackPackages).contains(resolveInfo.activityInfo.packageName)) {
					HashMap<String, String> info = new HashMap<>();
					info.put("package_name", resolveInfo.activityInfo.packageName);
					info.put("class_name", resolveInfo.activityInfo.name);
					info.put("simple_name", String.valueOf(resolveInfo.activityInfo.loadLabel(context.getPackageManager())));
					metaInfo.add(info);
				}
			}

			if (!metaInfo.isEmpty()) {
				// sort based on simpleNeme
				Collections.sort(metaInfo, new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(HashMap<String, String> first, HashMap<String, String> second) {
						// Labels compare by String.compareTo, so ordering is case-sensitive:
						// "Phone" sorts before "dialer" because uppercase letters come first.
						return first.get("simple_name").compareTo(second.get("simple_name"));
					}
				});
				// add sorted values in targeted intent
				for (HashMap<String, String> metaInformation : metaInfo) {
					Intent targetedIntent = (Intent) chooserIntent.clone();
					targetedIntent.setPackage(metaInformation.get("package_name"));
					targetedIntent.setClassName(metaInformation.get("package_name"), metaInformation.get("class_name"));
					intentList.add(targetedIntent);
				}
				// Removing the last sorted entry makes it the chooser's target: with matches A, B,
				// C, C is the target and A, B become EXTRA_INITIAL_INTENTS. metaInfo is non-empty
				// here, so there is always an entry to remove.
				Intent chooser = Intent.createChooser(intentList.remove(intentList.size() - 1), null);
				Parcelable[] extraIntents = intentList.toArray(new Parcelable[0]);
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
				return chooser;
			}
		}

		return chooserIntent;
	}
}
