/*
 * Canadian tour: always two pages, with the image prefix chosen by language among English, French
 * and Spanish.
 */
package com.solvidor.extension.lib.Activities;

import com.solvidor.infrastructure.utils.Utils;

public class TourCanada extends Tour
{
	@Override
	protected void resolvePageSettings()
	{
	    pageCount = 2;
	    switch (Utils.getLanguage())
	    {
	    default:
		imagePrefix = "drawable/tour_ca_";
		break;
	    case French:			
		imagePrefix = "drawable/tour_ca_fr_";
		break;
	    case Spanish:
		imagePrefix = "drawable/tour_ca_es_";
		break;
	    }
	}
}
