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
	static PKCS11Signer login( long slot )
		throws Exception
	{
		PKCS11Signer signer = new PKCS11Signer( slot, DRIVER );
		signer.login( PIN );
		return signer;
	}

	@Test
	void signatureVerifiesWithTheCertificateKey()
		throws Exception
	{
		int providers = Security.getProviders().length;
		PKCS11Signer signer = login( SLOT_A );
		byte[] signature = signer.sign( DATA );
		signer.logout();
		// The login's provider is gone again.
		assertEquals( providers, Security.getProviders().length );

		Signature verifier = Signature.getInstance( "SHA256withRSA" );
		verifier.initVerify( A );
		verifier.update( DATA );
		assertTrue( verifier.verify( signature ) );
	}

	@Test
	void certificateWithoutKeyUsageStillLogsIn()
		throws Exception
	{
		PKCS11Signer signer = login( SLOT_CA );
		byte[] signature = signer.sign( DATA );
		signer.logout();

		Signature verifier = Signature.getInstance( "SHA256withRSA" );
		verifier.initVerify( CA );
		verifier.update( DATA );
		assertTrue( verifier.verify( signature ) );
	}

	@Test
	void wrongPinIsRefused()
	{
		assertThrows( IOException.class, () -> new PKCS11Signer( SLOT_A, DRIVER ).login( "9999" ) );
	}

	@Test
	void packageWithContentValidatesOnlyAgainstThatContent()
		throws Exception
	{
		SignValidator validator = new SignValidator( false, List.of( CA ) );
		CMSSignedData cms = signAsPackage( SLOT_A, true );

		assertArrayEquals( new X509Certificate[]{ A }, validator.validate( cms, new Date(), DATA ) );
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
		CMSSignedData cms = second.multipleSignAsCMSPackage( signAsPackage( SLOT_A, true ) );
		CMSSignedData detached = signAsPackage( SLOT_A, false );
		assertSame( PKCS11Exception.THERE_IS_NO_CONTENT_IN_PACKAGE,
				assertThrows( PKCS11Exception.class, () -> second.multipleSignAsCMSPackage( detached ) ) );
		second.logout();

		assertEquals( 2, cms.getSignerInfos().size() );
		X509Certificate[] signers = new SignValidator( false, List.of( CA ) ).validate( cms, new Date(), DATA );
		assertEquals( Set.of( A, B ), Set.of( signers ) );
	}
}
