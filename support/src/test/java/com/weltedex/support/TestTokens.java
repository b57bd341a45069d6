/*
 * Sets up a PKCS#11 test fixture in its static initializer. It makes RSA key pairs and
 * BouncyCastle certificates, wipes the folder holding SOFTHSM2_CONF, writes a SoftHSM2
 * configuration there, initialises the tokens with softhsm2-util and imports one key entry per
 * call through SunPKCS11. Tests read slots, keys and certificates from the public fields, sign
 * through signAsPackage, and start ocspResponder, which runs openssl on the port reserved at class
 * load.
 */
package com.weltedex.support;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Scanner;

import javax.security.auth.x500.X500Principal;

import com.weltedex.support.sign.PKCS11Signer;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Three SoftHSM2 tokens made once per test JVM, before any PKCS#11 call: "alpha" holds signer A
 * (with an OCSP address), "beta" holds signer B and the encryption-only certificate C, "gamma"
 * the CA itself, whose certificate has no key usage. All are issued by one CA; ocspResponder
 * answers for them on loopback.
 */
public class TestTokens
{
	public static final String PIN = "1234";
	public static final String DRIVER = "/usr/lib/softhsm/libsofthsm2.so";
	public static final long DAY = 86400000L;
	public static final byte[] DATA = "the document".getBytes();
	/**
	 * Static initializers run in textual order, so these keys and the port below exist before the
	 * static block uses them.
	 */
	public static final KeyPair CA_KEYS = keys(), A_KEYS = keys(), B_KEYS = keys(), C_KEYS = keys();
	/**
	 * A port the system reported as free at class load; the same number goes into A's OCSP address
	 * and to the responder.
	 */
	public static final int OCSP_PORT = freePort();
	public static final X509Certificate CA, A, B, C;
	public static final long SLOT_A, SLOT_B, SLOT_CA;
	/**
	 * If SOFTHSM2_CONF is unset, the File constructor gets null and loading this class fails; the
	 * folder is wiped below, so it should hold nothing else.
	 */
	private static final File DIR = new File( System.getenv( "SOFTHSM2_CONF" ) ).getParentFile();

	static
	{
		try
		{
			Security.addProvider( new BouncyCastleProvider() );
			CA = certificate( "CN=Test CA", CA_KEYS, null, -1, null, 0 );
			A = certificate( "CN=Signer One,SERIALNUMBER=12345", A_KEYS, CA, KeyUsage.digitalSignature,
					"http://127.0.0.1:" + OCSP_PORT, 0 );
			B = certificate( "CN=Signer Two", B_KEYS, CA, KeyUsage.digitalSignature | KeyUsage.nonRepudiation, null, 0 );
			C = certificate( "CN=Encryption", C_KEYS, CA, KeyUsage.keyEncipherment, null, 0 );
			// Wiping the folder before writing the configuration and tokens means each JVM starts
			// with no tokens left from earlier runs.
			deleteAll( DIR );
			new File( DIR, "tokens" ).mkdirs();
			Files.writeString( new File( DIR, "softhsm2.conf" ).toPath(),
					"directories.tokendir = " + new File( DIR, "tokens" ) + "\nobjectstore.backend = file\n" );
			SLOT_A = initToken( "alpha" );
			SLOT_B = initToken( "beta" );
			// The slot numbers are read from softhsm2-util's output rather than assumed.
			SLOT_CA = initToken( "gamma" );
			store( SLOT_A, "a", A_KEYS, A );
			store( SLOT_B, "b", B_KEYS, B );
			// Beta gets two entries, so a test on that slot sees both B and the encryption-only
			// certificate C.
			store( SLOT_B, "c", C_KEYS, C );
			store( SLOT_CA, "ca", CA_KEYS, CA );
		}
		catch ( Exception e )
		{
			throw new ExceptionInInitializerError( e );
		}
	}

	/**
	 * The token's CMS package over DATA, from a login and logout of its own.
	 */
	public static CMSSignedData signAsPackage( long slot, boolean withContent )
		throws Exception
	{
		PKCS11Signer signer = new PKCS11Signer( slot, DRIVER );
		signer.login( PIN );
		try
		{
			return signer.signAsCMSPackage( DATA, withContent );
		}
		finally
		{
			// Logout runs in finally, so a failed signing does not leave the token logged in.
			signer.logout();
		}
	}

	public static KeyPair keys()
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance( "RSA" );
			generator.initialize( 2048 );
			return generator.generateKeyPair();
		}
		catch ( Exception e )
		{
			throw new IllegalStateException( e );
		}
	}

	/**
	 * A certificate for keys, issued by the CA (self-signed when issuer is null), valid from now
	 * on, shifted by offset milliseconds. keyUsage -1 makes a CA certificate.
	 */
	public static X509Certificate certificate( String subject, KeyPair keys, X509Certificate issuer, int keyUsage,
	                                           String ocspUrl, long offset )
		throws Exception
	{
		X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
		generator.setSerialNumber( BigInteger.valueOf( System.nanoTime() ) );
		generator.setIssuerDN( issuer == null ? new X500Principal( subject ) : issuer.getSubjectX500Principal() );
		generator.setSubjectDN( new X500Principal( subject ) );
		// Validity runs from one day before now to 365 days after, both moved by offset; for
		// example, offset -400 * DAY gives a certificate that expired 35 days ago.
		generator.setNotBefore( new Date( System.currentTimeMillis() - DAY + offset ) );
		generator.setNotAfter( new Date( System.currentTimeMillis() + 365 * DAY + offset ) );
		generator.setPublicKey( keys.getPublic() );
		generator.setSignatureAlgorithm( "SHA256withRSA" );
		// -1 sets a critical basicConstraints extension with the CA flag and no key usage; any
		// other value becomes a critical key usage built from those bits.
		if ( keyUsage == -1 )
		{
			generator.addExtension( X509Extensions.BasicConstraints, true, new BasicConstraints( true ) );
		}
		else
		{
			generator.addExtension( X509Extensions.KeyUsage, true, new KeyUsage( keyUsage ) );
		}
		if ( ocspUrl != null )
		{
			generator.addExtension( X509Extensions.AuthorityInfoAccess, false, new AuthorityInformationAccess(
					AccessDescription.id_ad_ocsp, new GeneralName( GeneralName.uniformResourceIdentifier, ocspUrl ) ) );
		}
		// When issuer is null the certificate is self-signed; otherwise it is always signed with
		// CA_KEYS, whatever issuer was passed, so issuer must be CA for the chain to verify.
		return generator.generate( ( issuer == null ? keys : CA_KEYS ).getPrivate(), "BC" );
	}

	/**
	 * Starts openssl's OCSP responder for one request, with index.txt holding cert as status V
	 * (good) or R (revoked), and waits until it listens.
	 */
	public static Process ocspResponder( X509Certificate cert, String status )
		throws Exception
	{
		File dir = new File( DIR, "ocsp" );
		dir.mkdirs();
		Files.writeString( new File( dir, "ca.pem" ).toPath(), pem( "CERTIFICATE", CA.getEncoded() ) );
		Files.writeString( new File( dir, "ca-key.pem" ).toPath(), pem( "PRIVATE KEY", CA_KEYS.getPrivate().getEncoded() ) );
		// The serial is written in upper-case hex for openssl's index, padded to 40 digits and
		// then stripped of leading 00 pairs, which keeps an even length; for example 0xABC becomes
		// 0ABC.
		String serial = String.format( "%040X", cert.getSerialNumber() ).replaceFirst( "^(00)+", "" );
		Files.writeString( new File( dir, "index.txt" ).toPath(), status + "\t301231235959Z\t"
				+ ( status.equals( "R" ) ? "240101000000Z" : "" ) + "\t" + serial + "\tunknown\t/CN=Signer One\n" );
		// -nrequest 1 makes openssl exit after answering one request, so each test that needs a
		// response starts its own responder.
		Process process = new ProcessBuilder( "openssl", "ocsp", "-index", "index.txt", "-port", "" + OCSP_PORT,
				"-rsigner", "ca.pem", "-rkey", "ca-key.pem", "-CA", "ca.pem", "-nrequest", "1" ).directory( dir )
				.redirectErrorStream( true ).start();
		Scanner output = new Scanner( process.getInputStream() );
		// Blocks until openssl reports ACCEPT, so a test does not post before the responder is
		// listening; if the process ends first, nextLine throws.
		while ( !output.nextLine().startsWith( "ACCEPT" ) )
		{
		}
		return process;
	}

	private static String pem( String type, byte[] der )
	{
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString( der )
				+ "\n-----END " + type + "-----\n";
	}

	private static long initToken( String label )
		throws IOException, InterruptedException
	{
		Process process = new ProcessBuilder( "softhsm2-util", "--init-token", "--free", "--label", label,
				"--pin", PIN, "--so-pin", "5678" ).redirectErrorStream( true ).start();
		String output = new String( process.getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
		if ( process.waitFor() != 0 )
		{
			throw new IOException( output );
		}
		// Keeps only the digits that follow the word slot; if the output has no such text, the
		// whole output is left in place and parseLong throws.
		return Long.parseLong( output.replaceAll( "(?s).*slot (\\d+).*", "$1" ) );
	}

	private static void store( long slot, String alias, KeyPair keys, X509Certificate cert )
		throws Exception
	{
		// Each import gets its own SunPKCS11 instance, set to one slot by an inline configuration
		// beginning with --.
		Provider provider = Security.getProvider( "SunPKCS11" ).configure(
				"--name = import" + alias + "\nlibrary = " + DRIVER + "\nslot = " + slot + "\n" );
		KeyStore keyStore = KeyStore.getInstance( "PKCS11", provider );
		keyStore.load( null, PIN.toCharArray() );
		// The private key is stored under the alias with its certificate as a one-element chain,
		// and the provider then logs out.
		keyStore.setKeyEntry( alias, keys.getPrivate(), null, new Certificate[]{ cert } );
		( (AuthProvider)provider ).logout();
	}

	private static int freePort()
	{
		// Binding port 0 lets the system pick a free port, which is released again when the socket
		// closes.
		try ( ServerSocket socket = new ServerSocket( 0 ) )
		{
			return socket.getLocalPort();
		}
		catch ( IOException e )
		{
			throw new IllegalStateException( e );
		}
	}

	private static void deleteAll( File file )
	{
		// listFiles gives null for a plain file or a missing folder, so the recursion stops there
		// and a missing DIR causes no error.
		File[] children = file.listFiles();
		for ( int i = 0; children != null && i < children.length; i++ )
		{
			deleteAll( children[i] );
		}
		file.delete();
	}
}
