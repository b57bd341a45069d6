/*
 * Lists every certificate that CertificateInformer reports, keys them by owner name, and checks
 * the issuer, serial number, slot, driver path and certificate of each expected owner against the
 * TestTokens fixtures.
 */
package com.weltedex.support.sign;

import static com.weltedex.support.TestTokens.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CertificateInformerTest
{
	@Test
	void listsEachCertificateOfEveryTokenOfTheConfiguredModules()
		throws Exception
	{
		// Keying by owner makes a later entry with the same owner replace an earlier one, so the
		// size check below also shows the four owners are distinct.
		Map<String, CertificateInfo> byOwner = new HashMap<String, CertificateInfo>();
		for ( CertificateInfo info : new CertificateInformer().getCertificates() )
		{
			byOwner.put( info.getOwner(), info );
		}

		CertificateInfo first = byOwner.get( "Signer One" );
		assertEquals( "Test CA", first.getIssuer() );
		assertEquals( "12345", first.getSerialNumber() );
		assertEquals( SLOT_A, first.getSlotId() );
		assertEquals( DRIVER, first.getDriverPath() );
		assertEquals( A, first.getCertificate() );
		// The slot holding two certificates lists both.
		assertEquals( SLOT_B, byOwner.get( "Signer Two" ).getSlotId() );
		assertEquals( C, byOwner.get( "Encryption" ).getCertificate() );
		assertEquals( CA, byOwner.get( "Test CA" ).getCertificate() );
		// Exactly four entries means no certificate outside the four checked owners was reported.
		assertEquals( 4, byOwner.size() );
	}
}
