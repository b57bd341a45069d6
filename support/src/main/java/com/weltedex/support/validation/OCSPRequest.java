/*
 * Builds an OCSP request for one certificate, posts it over HTTP and parses the reply with
 * BouncyCastle, checking the HTTP code and then the OCSP status before reading the certificate
 * status.
 */
package com.weltedex.support.validation;

import com.weltedex.support.OCSPException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.OCSPReqGenerator;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.OCSPRespStatus;
import org.bouncycastle.ocsp.RevokedStatus;

/**
 * Asks an OCSP responder over HTTP for the revocation status of one certificate.
 */
public class OCSPRequest
{
	/**
	 * Returns 0 when the status is good, 1 when revoked and 2 when unknown. A response that is not
	 * successful, or a failed HTTP exchange, throws OCSPException.
	 */
	public int makeOCSPRequest( X509Certificate issuer, X509Certificate cert, String url )
		throws Exception
	{
		OCSPReqGenerator generator = new OCSPReqGenerator();
		// The certificate is identified by SHA-1 hashes of the issuer's name and key plus its
		// serial number, so issuer must be the certificate that actually issued cert.
		generator.addRequest( new CertificateID( CertificateID.HASH_SHA1, issuer, cert.getSerialNumber() ) );
		byte[] request = generator.generate().getEncoded();

		HttpURLConnection connection = (HttpURLConnection)new URL( url ).openConnection();
		connection.setRequestMethod( "POST" );
		connection.setRequestProperty( "Content-Type", "application/ocsp-request" );
		connection.setRequestProperty( "Accept", "application/ocsp-response" );
		connection.setDoOutput( true );
		OutputStream out = connection.getOutputStream();
		out.write( request );
		out.close();
		// Any HTTP code other than 200 is refused before the body is read.
		if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
		{
			throw new OCSPException( "OCSP responder answered HTTP " + connection.getResponseCode() );
		}

		InputStream in = connection.getInputStream();
		OCSPResp response = new OCSPResp( in );
		in.close();
		if ( response.getStatus() != OCSPRespStatus.SUCCESSFUL )
		{
			throw new OCSPException( "OCSP response status " + response.getStatus() );
		}

		// Only the first single response is read, since the request names one certificate.
		Object status = ( (BasicOCSPResp)response.getResponseObject() ).getResponses()[0].getCertStatus();
		// BouncyCastle represents GOOD as null, so the comparison is by identity; any other status
		// that is not a RevokedStatus, such as unknown, gives 2.
		if ( status == CertificateStatus.GOOD )
		{
			return 0;
		}
		return status instanceof RevokedStatus ? 1 : 2;
	}
}
