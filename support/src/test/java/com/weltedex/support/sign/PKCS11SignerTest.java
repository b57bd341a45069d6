/*
 * Exercises PKCS11Signer on the TestTokens slots and driver. The helpers keep the required order
 * of login, then sign, then logout. Signatures are checked three ways: raw signatures with a JCA
 * Signature, CMS packages with or without embedded content through SignValidator, and a package
 * co-signed from a second slot. SignValidator runs with OCSP off and CA as the only trusted
 * certificate.
 */
package com.weltedex.support.sign;

import static com.weltedex.support.TestTokens.*;
import static org.junit.jupiter.api.Assertions.*;

import com.weltedex.support.PKCS11Exception;
import com.weltedex.support.validation.SignValidator;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.Test;

class PKCS11SignerTest
{
	/**
	 * Returns a signer that is already logged in with PIN, so the caller owns the session and must
	 * call logout.
	 */
	static PKCS11Signer login( long slot )
		throws Exception
	{
		PKCS11Signer signer = new PKCS11Signer( slot, DRIVER );
		signer.login( PIN );
		return signer;
	}

	/**
	 * Signs DATA on the slot between a login and a logout, and checks the signature with cert.
	 */
	static void assertSignsAs( long slot, X509Certificate cert )
		throws Exception
	{
		PKCS11Signer signer = login( slot );
		byte[] signature = signer.sign( DATA );
		signer.logout();

		// Verifying with SHA256withRSA and the certificate's public key passes only if the slot's
		// private key signed a SHA-256 digest of DATA.
		Signature verifier = Signature.getInstance( "SHA256withRSA" );
		verifier.initVerify( cert );
		verifier.update( DATA );
		assertTrue( verifier.verify( signature ) );
	}

	@Test
	void signatureVerifiesWithTheCertificateKey()
		throws Exception
	{
		// The count is taken before the login, so the equality afterwards covers the whole login,
		// sign and logout cycle.
		int providers = Security.getProviders().length;
		assertSignsAs( SLOT_A, A );
		// The login's provider is gone again.
		assertEquals( providers, Security.getProviders().length );
	}

	@Test
	void certificateWithoutKeyUsageStillLogsIn()
		throws Exception
	{
		// The slot holding CA must still log in and produce a signature that verifies with CA.
		assertSignsAs( SLOT_CA, CA );
	}

	@Test
	void wrongPinIsRefused()
	{
		// A wrong PIN fails inside login itself, so no session is opened and no logout follows.
		assertThrows( IOException.class, () -> new PKCS11Signer( SLOT_A, DRIVER ).login( "9999" ) );
	}

	@Test
	void packageWithContentValidatesOnlyAgainstThatContent()
		throws Exception
	{
		SignValidator validator = new SignValidator( false, List.of( CA ) );
		// With true, DATA is embedded in the package, and validate compares it with the bytes it
		// is given.
		CMSSignedData cms = signAsPackage( SLOT_A, true );

		assertArrayEquals( new X509Certificate[]{ A }, validator.validate( cms, new Date(), DATA ) );
		// assertSame works because each failure reason is a shared PKCS11Exception constant,
		// compared by identity.
		assertSame( PKCS11Exception.CONTENT_IS_NOT_MATCH,
				assertThrows( PKCS11Exception.class, () -> validator.validate( cms, new Date(), "other".getBytes() ) ) );
	}

	@Test
	void detachedPackageValidatesOnlyAgainstTheContentDigest()
		throws Exception
	{
		SignValidator validator = new SignValidator( false, List.of( CA ) );
		CMSSignedData cms = signAsPackage( SLOT_A, false );
		MessageDigest sha256 = MessageDigest.getInstance( "SHA-256" );

		assertNull( cms.getSignedContent() );
		// A detached package is checked against a SHA-256 digest of the content rather than the
		// content itself.
		assertArrayEquals( new X509Certificate[]{ A }, validator.validateWitoutContent( cms, new Date(), sha256.digest( DATA ) ) );
		byte[] otherDigest = sha256.digest( "other".getBytes() );
		assertSame( PKCS11Exception.CONTENT_IS_NOT_MATCH,
				assertThrows( PKCS11Exception.class, () -> validator.validateWitoutContent( cms, new Date(), otherDigest ) ) );
	}

	@Test
	void secondSignatureJoinsTheFirst()
		throws Exception
	{
		PKCS11Signer second = login( SLOT_B );
		// The second signer adds its SignerInfo to slot A's package, which has embedded content. A
		// detached package has nothing to co-sign and is refused.
		CMSSignedData cms = second.multipleSignAsCMSPackage( signAsPackage( SLOT_A, true ) );
		CMSSignedData detached = signAsPackage( SLOT_A, false );
		assertSame( PKCS11Exception.THERE_IS_NO_CONTENT_IN_PACKAGE,
				assertThrows( PKCS11Exception.class, () -> second.multipleSignAsCMSPackage( detached ) ) );
		// The logout comes after the refused call so that call runs on a live session.
		second.logout();

		assertEquals( 2, cms.getSignerInfos().size() );
		X509Certificate[] signers = new SignValidator( false, List.of( CA ) ).validate( cms, new Date(), DATA );
		// Comparing as sets checks both signers without depending on the order validate returns
		// them in.
		assertEquals( Set.of( A, B ), Set.of( signers ) );
	}
}
