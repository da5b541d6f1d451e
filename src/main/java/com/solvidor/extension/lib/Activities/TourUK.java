/*
 * UK tour: the prefix tour uses UK images, or Canadian French or Spanish ones, and always two
 * pages.
 */
package com.solvidor.extension.lib.Activities;

import app.resources.DrawableIds;
import com.solvidor.infrastructure.utils.Utils;

public class TourUK extends Tour
{
	@Override
	protected int[] getPageImages()
	{
		// The base method builds a new array on each call, so replacing entries here changes only
		// this copy.
		int[] images = super.getPageImages();
		
		if(Utils.getLanguage().equals(Utils.eLocale.English))
		{
			// For English, the block-calls, make-calls and wifi pages are swapped for UK images.
			images[2] = DrawableIds.tour_vme_uk_blockcalls_mic;
			images[3] = DrawableIds.tour_vme_uk_makecalls_mic;
			images[6] = DrawableIds.tour_vme_uk_wifi_mic;
		}
		
		return images;
	}
	
	@Override
	protected void resolvePageSettings()
	{
		pageCount = 2;
		switch(Utils.getLanguage())
		{
			case French:
				pageCount = 2;
				imagePrefix = "drawable/tour_ca_fr_";
				break;
			default:
				imagePrefix = "drawable/tour_uk_";
				break;
			case Spanish:
				pageCount = 2;
				imagePrefix = "drawable/tour_ca_es_";
				break;
		}
	}
}
