/*
 * Reads a DER-encoded CMS ContentInfo holding SignedData, and returns either its embedded X.509
 * certificates or their subject names. It also turns a certificate's signature algorithm into CMS
 * OIDs: one for the signature scheme (RSA or DSA) and one for the digest. Those OIDs come back
 * either as bare strings or as AlgorithmIdentifier objects with NULL parameters. Two helpers map a
 * few of those OIDs back to short names. All methods are static and share no state, so they can be
 * called in any order.
 */
package com.weltedex.support;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSSignedGenerator;
import org.bouncycastle.jce.provider.JDKX509CertificateFactory;

public class CMSUtils
{
	/**
	 * Returns every certificate embedded in the SignedData, in set order; none when it has no
	 * certificate set. The input must be a DER ContentInfo that wraps SignedData.
	 */
	public static List<X509Certificate> getCertificates( byte[] cmsSignedData )
		throws IOException, CertificateException
	{
		List<X509Certificate> certificates = new ArrayList<X509Certificate>();

		// Only the first ASN.1 object in the buffer is read, and any bytes after it are ignored.
		// Its content is then reinterpreted as SignedData.
		ContentInfo contentInfo = ContentInfo.getInstance( new ASN1InputStream( cmsSignedData ).readObject() );
		SignedData signedData = SignedData.getInstance( contentInfo.getContent() );

		ASN1Set certSet = signedData.getCertificates();
		// The null check sits in the loop condition, so a SignedData without a certificate set
		// skips the loop and returns an empty list.
		for ( int i = 0; certSet != null && i < certSet.size(); i++ )
		{
			DEREncodable certificateAsn1 = certSet.getObjectAt( i );

			// Each set element is re-encoded to DER bytes and parsed by BouncyCastle's JDK
			// certificate factory. The cast assumes every entry is an X.509 certificate.
			JDKX509CertificateFactory factory = new JDKX509CertificateFactory();
			X509Certificate cert = (X509Certificate)factory.engineGenerateCertificate(
					new ByteArrayInputStream( certificateAsn1.getDERObject().getEncoded() )
			);

			certificates.add( cert );
		}

		return certificates;
	}

	/**
	 * Parses the input the same way as getCertificates but keeps only each certificate's subject
	 * DN, in set order. The list is empty when there is no certificate set.
	 */
	public static List<Principal> getSubjectPrincipals( byte[] cmsSignedData )
		throws IOException, CertificateException
	{
		List<Principal> principals = new ArrayList<Principal>();

		ContentInfo contentInfo = ContentInfo.getInstance( new ASN1InputStream( cmsSignedData ).readObject() );
		SignedData signedData = SignedData.getInstance( contentInfo.getContent() );

		ASN1Set certSet = signedData.getCertificates();
		for ( int i = 0; certSet != null && i < certSet.size(); i++ )
		{
			DEREncodable certificateAsn1 = certSet.getObjectAt( i );

			JDKX509CertificateFactory factory = new JDKX509CertificateFactory();
			X509Certificate cert = (X509Certificate)factory.engineGenerateCertificate(
					new ByteArrayInputStream( certificateAsn1.getDERObject().getEncoded() )
			);

			principals.add( cert.getSubjectDN() );
		}

		return principals;
	}

	/**
	 * The key type is checked first, and the lower-cased algorithm name is only a fallback. For
	 * example, "SHA256withRSA" lowers to "sha256withrsa", which does not start with "rsa", so an
	 * RSA public key is what selects RSA. An EC key signed "SHA256withECDSA" throws.
	 */
	public static AlgorithmIdentifier getSignAlgorithmIdentifier( X509Certificate cert )
	{
		String encOID = null;
		String sigAlgName = cert.getSigAlgName().toLowerCase();
		PublicKey key = cert.getPublicKey();
		if ( key instanceof RSAPublicKey || sigAlgName.startsWith( "rsa" ) )
		{
			encOID = CMSSignedGenerator.ENCRYPTION_RSA;
		}
		else if ( key instanceof DSAPublicKey || sigAlgName.startsWith( "dsa" ) )
		{
			encOID = CMSSignedGenerator.ENCRYPTION_DSA;
		}
		else
		{
			throw new IllegalArgumentException( "unsupported encryption algorithm " + sigAlgName );
		}

		// The parameters field is set to an explicit DER NULL.
		return new AlgorithmIdentifier( new DERObjectIdentifier( encOID ), new DERNull() );
	}

	/**
	 * Uses the first substring match in the order sha1, sha224, sha256, sha384, sha512, md5. For
	 * example, "SHA1withRSA" lowers to "sha1withrsa" and gives SHA-1, while "MD5withRSA" reaches
	 * the md5 test and gives MD5. A name with none of these substrings throws.
	 */
	public static AlgorithmIdentifier getDigestAlgorithmIdentifier( X509Certificate cert )
	{
		String encOID = null;
		String sigAlgName = cert.getSigAlgName().toLowerCase();
		if ( sigAlgName.contains( "sha1" ) )
		{
			encOID = CMSSignedGenerator.DIGEST_SHA1;
		}
		else if ( sigAlgName.contains( "sha224" ) )
		{
			encOID = CMSSignedGenerator.DIGEST_SHA224;
		}
		else if ( sigAlgName.contains( "sha256" ) )
		{
			encOID = CMSSignedGenerator.DIGEST_SHA256;
		}
		else if (  sigAlgName.contains( "sha384" ) )
		{
			encOID = CMSSignedGenerator.DIGEST_SHA384;
		}
		else if ( sigAlgName.contains( "sha512" ) )
		{
			encOID = CMSSignedGenerator.DIGEST_SHA512;
		}
		else if ( sigAlgName.contains( "md5" ) )
		{
			encOID = CMSSignedGenerator.DIGEST_MD5;
		}
		else
		{
			throw new IllegalArgumentException( "unsupported digest algorithm " + sigAlgName );
		}

		return new AlgorithmIdentifier( new DERObjectIdentifier( encOID ), new DERNull() );
	}

	/**
	 * Same choice as getSignAlgorithmIdentifier, but returns the OID string itself.
	 */
	public static String getSignAlgorithmOID( X509Certificate cert )
	{
		String encOID = null;
		String sigAlgName = cert.getSigAlgName().toLowerCase();
		PublicKey key = cert.getPublicKey();
		if ( key instanceof RSAPublicKey || sigAlgName.startsWith( "rsa" ) )
		{
			encOID = CMSSignedGenerator.ENCRYPTION_RSA;
		}
		else if ( key instanceof DSAPublicKey || sigAlgName.startsWith( "dsa" ) )
		{
			encOID = CMSSignedGenerator.ENCRYPTION_DSA;
		}
		else
		{
			throw new IllegalArgumentException( "unsupported encryption algorithm " + sigAlgName );
		}

		return encOID;
	}

	/**
	 * Same digest chain as getDigestAlgorithmIdentifier, returning the OID string.
	 */
	public static String getDigestAlgorithmOID( X509Certificate cert )
	{
		String encOID = null;
		String sigAlgName = cert.getSigAlgName().toLowerCase();
		if ( sigAlgName.contains( "sha1" ) )
		{
			encOID = CMSSignedGenerator.DIGEST_SHA1;
		}
		else if ( sigAlgName.contains( "sha224" ) )
		{
			encOID = CMSSignedGenerator.DIGEST_SHA224;
		}
		else if ( sigAlgName.contains( "sha256" ) )
		{
			encOID = CMSSignedGenerator.DIGEST_SHA256;
		}
		else if (  sigAlgName.contains( "sha384" ) )
		{
			encOID = CMSSignedGenerator.DIGEST_SHA384;
		}
		else if ( sigAlgName.contains( "sha512" ) )
		{
			encOID = CMSSignedGenerator.DIGEST_SHA512;
		}
		else if ( sigAlgName.contains( "md5" ) )
		{
			encOID = CMSSignedGenerator.DIGEST_MD5;
		}
		else
		{
			throw new IllegalArgumentException( "unsupported digest algorithm " + sigAlgName );
		}

		return encOID;
	}


	/**
	 * Only the MD5, SHA-1 and SHA-224 OIDs get names. Any other input, such as the SHA-256 OID,
	 * comes back unchanged, and null returns null.
	 */
	public static String getDigestAlgName( String digestAlgOID )
	{
		if ( CMSSignedGenerator.DIGEST_MD5.equals( digestAlgOID ) )
		{
			return "MD5";
		}
		else if ( CMSSignedGenerator.DIGEST_SHA1.equals( digestAlgOID ) )
		{
			return "SHA1";
		}
		else if ( CMSSignedGenerator.DIGEST_SHA224.equals( digestAlgOID ) )
		{
			return "SHA224";
		}

		return digestAlgOID;
	}

	/**
	 * Any OID other than DSA or RSA, including null, is returned as given.
	 */
	public static String getEncryptionAlgName( String encryptionAlgOID )
	{
		if ( CMSSignedGenerator.ENCRYPTION_DSA.equals( encryptionAlgOID ) )
		{
			return "DSA";
		}
		else if ( CMSSignedGenerator.ENCRYPTION_RSA.equals( encryptionAlgOID ) )
		{
			return "RSA";
		}

		return encryptionAlgOID;
	}
}
