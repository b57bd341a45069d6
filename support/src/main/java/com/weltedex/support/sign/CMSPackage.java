/*
 * Hashes the data once at construction and fixes the signed attributes in one field. The same
 * attribute set feeds the bytes handed to the outside signer and the SignerInfo that getCMSPackage
 * builds, so the signed bytes and the packaged bytes match. When an earlier package is passed in,
 * its signers, digest algorithms, certificates and CRLs are carried over, so the result holds
 * every signature.
 */
package com.weltedex.support.sign;

import com.weltedex.support.CMSUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.PrincipalUtil;

/**
 * Builds a CMS SignedData around a signature made outside this class, e.g. on a token. The token
 * signs getSigndata, the DER encoding of the signed attributes, and getCMSPackage places that
 * signature into the package.
 */
public class CMSPackage
{
	private final X509Certificate signCert;
	private final byte[] data;
	private final boolean withContent;
	/**
	 * Built only in the constructor and reused by getSigndata and by the SignerInfo; the token
	 * signs exactly this set's encoding, so the two must stay the same.
	 */
	private final ASN1Set signedAttributes;

	/**
	 * The signed attributes are content type id-data, the signing time and the digest of data
	 * with the digest algorithm of the certificate's signature algorithm.
	 */
	public CMSPackage( X509Certificate signCert, Date signingTime, byte[] data, boolean withContent )
		throws NoSuchAlgorithmException
	{
		this.signCert = signCert;
		this.data = data;
		this.withContent = withContent;

		// The digest algorithm is derived from the certificate through CMSUtils, and the
		// identifier that CMSUtils gives for the same certificate is written into the SignerInfo.
		String digestAlgorithm = CMSUtils.getDigestAlgName( CMSUtils.getDigestAlgorithmOID( signCert ) );
		// The data is hashed at construction, so later changes to the caller's array do not alter
		// the messageDigest attribute, although they do alter the content written when withContent
		// is set, because the array is kept by reference.
		byte[] digest = MessageDigest.getInstance( digestAlgorithm ).digest( data );

		ASN1EncodableVector attributes = new ASN1EncodableVector();
		attributes.add( new Attribute( CMSAttributes.contentType, new DERSet( CMSObjectIdentifiers.data ) ) );
		attributes.add( new Attribute( CMSAttributes.signingTime, new DERSet( new Time( signingTime ) ) ) );
		attributes.add( new Attribute( CMSAttributes.messageDigest, new DERSet( new DEROctetString( digest ) ) ) );
		// DERSet sorts its members by their DER encoding, as DER requires for a SET, so the
		// encoded order can differ from the order in which they were added.
		signedAttributes = new DERSet( attributes );
	}

	/**
	 * For multiple signing, where the package always carries its content.
	 */
	public CMSPackage( X509Certificate signCert, Date signingTime, byte[] data )
		throws NoSuchAlgorithmException
	{
		this( signCert, signingTime, data, true );
	}

	public byte[] getSigndata()
		throws IOException
	{
		// These are the SET-tagged bytes of the attributes, which CMS requires the signer to sign,
		// and not the implicit [0] form stored inside SignerInfo.
		return signedAttributes.getEncoded( ASN1Encodable.DER );
	}

	public CMSSignedData getCMSPackage( byte[] signature )
		throws InvalidAlgorithmParameterException, CertStoreException, CRLException, NoSuchAlgorithmException,
		NoSuchProviderException, IOException, CMSException, CertificateEncodingException
	{
		return getCMSPackage( signature, null );
	}

	/**
	 * The new signer is joined with the signers, certificates, CRLs and digest algorithms of
	 * oldSignedData, when one is given.
	 */
	public CMSSignedData getCMSPackage( byte[] signature, CMSSignedData oldSignedData )
		throws InvalidAlgorithmParameterException, CertStoreException, CRLException, NoSuchAlgorithmException,
		NoSuchProviderException, IOException, CMSException, CertificateEncodingException
	{
		// LinkedHashSets keep first-seen order and drop duplicates, so a digest algorithm or
		// certificate shared with the old package appears once.
		Set<DEREncodable> digestAlgorithms = new LinkedHashSet<DEREncodable>();
		ASN1EncodableVector signerInfos = new ASN1EncodableVector();
		Set<Object> certificatesAndCRLs = new LinkedHashSet<Object>();
		if ( oldSignedData != null )
		{
			// The old SignedData is read at the ASN.1 level, so its SignerInfos are copied byte
			// for byte and their signatures stay valid.
			SignedData oldData = SignedData.getInstance( oldSignedData.getContentInfo().getContent() );
			for ( Enumeration e = oldData.getDigestAlgorithms().getObjects(); e.hasMoreElements(); )
			{
				digestAlgorithms.add( (DEREncodable)e.nextElement() );
			}
			for ( Enumeration e = oldData.getSignerInfos().getObjects(); e.hasMoreElements(); )
			{
				signerInfos.add( (DEREncodable)e.nextElement() );
			}
			// A null selector returns every certificate and every CRL of the store.
			CertStore oldStore = oldSignedData.getCertificatesAndCRLs( "Collection", "BC" );
			certificatesAndCRLs.addAll( oldStore.getCertificates( null ) );
			certificatesAndCRLs.addAll( oldStore.getCRLs( null ) );
		}
		digestAlgorithms.add( CMSUtils.getDigestAlgorithmIdentifier( signCert ) );
		// The signer certificate is always added; if the old package already holds it, the set
		// keeps one copy.
		certificatesAndCRLs.add( signCert );

		IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber( PrincipalUtil.getIssuerX509Principal( signCert ),
				signCert.getSerialNumber() );
		// The final null leaves out unsigned attributes. The signer is identified by the issuer
		// name and serial number of its certificate.
		signerInfos.add( new SignerInfo( new SignerIdentifier( issuerAndSerial ), CMSUtils.getDigestAlgorithmIdentifier( signCert ),
				signedAttributes, CMSUtils.getSignAlgorithmIdentifier( signCert ), new DEROctetString( signature ), null ) );

		// The merged set goes back into a CertStore only to split certificates from CRLs; each one
		// is then re-parsed from its encoding into an ASN.1 object.
		CertStore store = CertStore.getInstance( "Collection", new CollectionCertStoreParameters( certificatesAndCRLs ), "BC" );
		ASN1EncodableVector certificates = new ASN1EncodableVector();
		for ( Certificate certificate : store.getCertificates( null ) )
		{
			certificates.add( ASN1Object.fromByteArray( certificate.getEncoded() ) );
		}
		ASN1EncodableVector crls = new ASN1EncodableVector();
		for ( CRL crl : store.getCRLs( null ) )
		{
			crls.add( ASN1Object.fromByteArray( ( (X509CRL)crl ).getEncoded() ) );
		}

		ASN1EncodableVector algorithms = new ASN1EncodableVector();
		for ( DEREncodable algorithm : digestAlgorithms )
		{
			algorithms.add( algorithm );
		}

		// With withContent false the package is detached: the content type is still id-data but no
		// content is included, so a verifier must supply the data.
		ContentInfo content = new ContentInfo( CMSObjectIdentifiers.data, withContent ? new DEROctetString( data ) : null );
		// The CRL field is left out when it is empty rather than written as an empty set, while
		// the certificate set is always present and holds at least signCert.
		SignedData signedData = new SignedData( new DERSet( algorithms ), content, new DERSet( certificates ),
				crls.size() == 0 ? null : new DERSet( crls ), new DERSet( signerInfos ) );

		return new CMSSignedData( new ContentInfo( CMSObjectIdentifiers.signedData, signedData ) );
	}
}
