/*
 * Pairs a module name with a library name, which CertificateInformer resolves to a driver path.
 */
package com.weltedex.support.sign;

public class Module
{
	protected String libraryName;
	protected String moduleName;

	/**
	 * The name comes first, then the library.
	 */
	public Module( String aModuleName, String aLibraryName )
	{
		moduleName = aModuleName;
		libraryName = aLibraryName;
	}

	public String getLibraryName()
	{
		return libraryName;
	}

	public String getModuleName()
	{
		return moduleName;
	}
}
