/*
 * Checked exception type that carries only a message string.
 */
package com.weltedex.support;

public class OCSPException
		extends Exception
{
	private static final long serialVersionUID = 9106002773419649079L;

	public OCSPException( String message )
	{
		super( message );
	}

}
