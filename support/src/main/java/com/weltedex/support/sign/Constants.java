/*
 * Builds the module list once, at class load, from the bundle "resources.module". It reads
 * moduleCount, then moduleName1..N and moduleLib1..N, so a missing key or non-numeric count fails
 * class initialization.
 */
package com.weltedex.support.sign;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class Constants
{
	/**
	 * Entry function name passed to PKCS11.getInstance.
	 */
	protected static final String C_GetFunctionList = "C_GetFunctionList";
	protected static final List<Module> MODULES;

	static
	{
		ResourceBundle bundle = ResourceBundle.getBundle( "resources.module" );
		int moduleCount = Integer.parseInt( bundle.getString( "moduleCount" ) );
		MODULES = new ArrayList<Module>();
		for ( int i = 1; i <= moduleCount; i++ )
		{
			MODULES.add( new Module( bundle.getString( "moduleName" + i ),
					bundle.getString( "moduleLib" + i ) ) );
		}
	}
}
