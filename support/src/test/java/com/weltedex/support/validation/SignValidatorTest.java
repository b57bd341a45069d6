/*
 * Tests SignValidator against a trust list holding only CA. The tests cover validity dates,
 * chaining to the trust list, refusal of a certificate without signing usage, and OCSP checks. The
 * boolean turns OCSP on, and the OCSP tests start a one-shot responder process whose single answer
 * decides the outcome.
 */
package com.weltedex.support.validation;

import static com.weltedex.support.TestTokens.*;
import static org.junit.jupiter.api.Assertions.*;

import com.weltedex.support.PKCS11Exception;
import com.weltedex.support.sign.CMSPackage;

import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class SignValidatorTest
{
	private static final List<X509Certificate> TRUSTED = List.of( CA );

	private static void assertRefused( PKCS11Exception expected, Executable executable )
	{
		// Each refusal reason is a shared PKCS11Exception constant, so identity comparison pins
		// down the exact reason.
		assertSame( expected, assertThrows( PKCS11Exception.class, executable ) );
	}

	@Test
	void certificateMustBeInDateAndChainToTheTrustedList()
		throws Exception
	{
		SignValidator validator = new SignValidator( false, TRUSTED );
		validator.validateCertificate( A, new Date() );

		assertRefused( PKCS11Exception.CERTIFICATE_EXPIRED,
				() -> validator.validateCertificate( A, new Date( System.currentTimeMillis() + 400 * DAY ) ) );
		// A certificate for a new subject and a new key pair has no chain to CA.
		X509Certificate stranger = certificate( "CN=Stranger", keys(), null, -1, null, 0 );
		assertRefused( PKCS11Exception.CERTIFICATE_NOT_TRUSTED, () -> validator.validateCertificate( stranger, new Date() ) );
		assertRefused( PKCS11Exception.CERTIFICATE_NOT_TRUSTED,
				() -> new SignValidator( false, null ).validateCertificate( A, new Date() ) );
	}

	@Test
	void packageOfACertificateWithoutSigningUsageIsRefused()
		throws Exception
	{
		byte[] data = "data".getBytes();
		CMSPackage cmsPackage = new CMSPackage( C, new Date(), data, true );
		Signature signer = Signature.getInstance( "SHA256withRSA" );
		signer.initSign( C_KEYS.getPrivate() );
		// The bytes from getSigndata are signed outside any token with C's own private key. The
		// package therefore carries a valid signature, and the refusal comes only from C's usage.
		signer.update( cmsPackage.getSigndata() );
		CMSSignedData cms = cmsPackage.getCMSPackage( signer.sign() );

		assertRefused( PKCS11Exception.NOT_SIGNING_CERTIFICATE,
				() -> new SignValidator( false, TRUSTED ).validate( cms, new Date(), data ) );
	}

	@Test
	void goodOcspStatusLetsThePackageValidate()
		throws Exception
	{
		CMSSignedData cms = signAsPackage( SLOT_A, true );
		// The responder answers for A with the given status. waitFor comes after validation so the
		// process has ended before the test finishes.
		Process responder = ocspResponder( A, "V" );
		X509Certificate[] signers = new SignValidator( true, TRUSTED ).validate( cms, new Date(), DATA );
		responder.waitFor();

		assertArrayEquals( new X509Certificate[]{ A }, signers );
	}

	@Test
	void ocspRefusesRevokedOrUncheckableCertificates()
		throws Exception
	{
		SignValidator validator = new SignValidator( true, TRUSTED );
		Process responder = ocspResponder( A, "R" );
		assertRefused( PKCS11Exception.CERTIFICATE_STATUS_REVOKED, () -> validator.validateCertificate( A, new Date() ) );
		// Waiting here matters: the next check relies on the responder having exited.
		responder.waitFor();

		// The responder answered once and is gone, so the request fails.
		assertRefused( PKCS11Exception.CERTIFICATE_STATUS_READ_ERROR, () -> validator.validateCertificate( A, new Date() ) );
		// B has no OCSP location to ask, which is a separate refusal reason from a failed request.
		assertRefused( PKCS11Exception.NO_OCSP_URL, () -> validator.validateCertificate( B, new Date() ) );
		// Turning OCSP on with no trust list fails in the constructor itself.
		assertRefused( PKCS11Exception.OCSP_CONTROL_NEED_TRUSTED_CERTIFICATES, () -> new SignValidator( true, null ) );
	}
}
