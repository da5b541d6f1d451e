/*
 * Gives global access to one IVStringTable, creating a StringerImp on first use; get(key) looks a
 * key up in it.
 */
package com.solvidor.infrastructure.i18n;

import com.solvidor.infrastructure.i18n.implementation.StringerImp;

public class Stringer
{
	private static volatile IVStringTable table;

	public static IVStringTable get()
	{
		if( table == null )
			table = new StringerImp();

		return table;
	}

	public static String get( String key )
	{
		return get().getString( key );
	}
}
