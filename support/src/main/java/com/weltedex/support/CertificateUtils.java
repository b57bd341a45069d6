/*
 * Static certificate helpers that share no state. They read the SERIALNUMBER attribute from a
 * distinguished name, test whether one certificate's signature verifies under another's public
 * key, and pull the OCSP responder location out of the Authority Information Access extension.
 */
package com.weltedex.support;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Name;

import sun.security.x509.X500Name;

public class CertificateUtils
{
	/**
	 * Returns the first SERIALNUMBER value. A sun X500Name is converted through its string form,
	 * any other Principal type gives null, and null is also returned when the attribute is absent.
	 */
	public static String parseSerialNumber( Principal name )
	{
		X509Name x = null;
		if ( name instanceof X509Name )
		{
			x = (X509Name)name;
		}
		else if ( name instanceof X500Name )
		{
			x = new X509Name( name.toString() );
		}
		else
		{
			return null;
		}

		Vector oids = x.getOIDs();
		Vector vals = x.getValues();

		int index = oids.indexOf( X509Name.SERIALNUMBER );
		return index >= 0 ? (String) vals.get( index ) : null;
	}

	public static boolean checkIsChildOf( X509Certificate parent, X509Certificate current )
	{
		try
		{
			// Any exception from verify counts as "not a child", including signature, key and
			// provider errors.
			current.verify( parent.getPublicKey() );
			return true;
		}
		catch ( Exception e )
		{
			return false;
		}
	}

	public static String getOCSPUrl( X509Certificate cert )
		throws Exception
	{
		String OCSP_AUTH_ACCESS = "1.3.6.1.5.5.7.1.1";
		// getExtensionValue returns a DER OCTET STRING wrapping the extension, so it is unwrapped
		// once here and parsed a second time on the next line.
		byte[] ba = cert.getExtensionValue( OCSP_AUTH_ACCESS );
		if ( ba == null )
		{
			return null;
		}
		else
		{
			byte[] octets = new X509Extension( false, (ASN1OctetString) ASN1Object.fromByteArray( ba ) ).getValue().getOctets();
			AuthorityInformationAccess authorityInfo = AuthorityInformationAccess.getInstance( ASN1Object.fromByteArray( octets ) );
			AccessDescription[] descriptions = authorityInfo.getAccessDescriptions();
			String url = null;
			// Only the first OCSP access description is used. The result is null when none is
			// listed.
			for ( AccessDescription description : descriptions )
			{
				if ( description.getAccessMethod().equals( AccessDescription.id_ad_ocsp ) )
				{
					url = description.getAccessLocation().getName().toString();
					break;
				}
			}

			return url;
		}
	}
}
