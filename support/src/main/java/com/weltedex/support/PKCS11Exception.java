/*
 * Checked exception carrying a message and an optional integer code. The message-only constructor
 * leaves the code at 0.
 */
package com.weltedex.support;

public class PKCS11Exception
		extends Exception
{
	/**
	 * These shared instances have codes 1 to 14 and are built once at class load, so each one's
	 * stack trace records class initialization rather than the throw site. This class has the same
	 * simple name as sun.security.pkcs11.wrapper.PKCS11Exception, which CertificateInformer
	 * imports, so check imports before catching.
	 */
	public static final PKCS11Exception CONTENT_IS_NOT_MATCH = new PKCS11Exception( 1, "CONTENT IS NOT MATCH" );
	public static final PKCS11Exception ORIGINAL_CONTENT_IS_NULL = new PKCS11Exception( 2, "ORIGINAL CONTENT IS NULL" );
	public static final PKCS11Exception INVALID_SIGN = new PKCS11Exception( 3, "INVALID SIGN" );
	public static final PKCS11Exception NOT_SIGNING_CERTIFICATE = new PKCS11Exception( 4, "NOT SIGNING CERTIFICATE" );
	public static final PKCS11Exception THERE_IS_NO_SIGNER = new PKCS11Exception( 5, "THERE IS NO SINGER" );
	public static final PKCS11Exception PKCS7_FORMAT_ERROR = new PKCS11Exception( 6, "PKCS7 FORMAT ERROR" );
	public static final PKCS11Exception CERTIFICATE_EXPIRED = new PKCS11Exception( 7, "CERTIFICATE EXPIRED" );
	public static final PKCS11Exception CERTIFICATE_NOT_TRUSTED = new PKCS11Exception( 8, "CERTIFICATE NOT TRUSTED" );
	public static final PKCS11Exception NO_OCSP_URL = new PKCS11Exception( 9, "NO OCSP URL" );
	public static final PKCS11Exception CERTIFICATE_STATUS_REVOKED = new PKCS11Exception( 10, "CERTIFICATE STATUS REVOKED" );
	public static final PKCS11Exception CERTIFICATE_STATUS_UNKNOWN = new PKCS11Exception( 11, "CERTIFICATE STATUS UNKNOWN" );
	public static final PKCS11Exception CERTIFICATE_STATUS_READ_ERROR = new PKCS11Exception( 12, "CERTIFICATE STATUS READ ERROR" );
	public static final PKCS11Exception THERE_IS_NO_CONTENT_IN_PACKAGE = new PKCS11Exception( 13, "THERE IS NO CONTENT IN PACKAGE" );
	public static final PKCS11Exception OCSP_CONTROL_NEED_TRUSTED_CERTIFICATES = new PKCS11Exception( 14, "OCSP CONTROL NEED TRUSTED CERTIFICATES" );
	private static final long serialVersionUID = 8205277231054879902L;

	private int code;


	public PKCS11Exception( String message )
	{
		super( message );
	}

	public PKCS11Exception( int code, String message )
	{
		super( message );
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
