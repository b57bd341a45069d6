/*
 * Checks CMS signed packages and returns the certificates that pass. Every certificate the package
 * carries must verify against at least one signer, carry the digitalSignature or nonRepudiation
 * key usage, and pass validateCertificate. validateCertificate checks the validity period, walks
 * the trusted list up to a CA and, when OCSP control is on, queries the certificate's OCSP
 * responder. validate compares attached content with the expected bytes. validateWitoutContent
 * instead takes a digest the caller computed over detached content. The constructor fixes the OCSP
 * flag and trusted list for every later call.
 */
package com.weltedex.support.validation;

import com.weltedex.support.CMSUtils;
import com.weltedex.support.CertificateUtils;
import com.weltedex.support.PKCS11Exception;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SignValidator
{
    private final boolean ocspControl;
    /**
     * Kept by reference rather than copied. If it is null, which the constructor allows only with
     * OCSP off, every certificate fails as not trusted.
     */
    private final List<X509Certificate> trustedRootCertificates;

    public SignValidator(boolean ocspControl, final List<X509Certificate> trustedRootCertificates) throws PKCS11Exception
    {
        this.ocspControl = ocspControl;
        this.trustedRootCertificates = trustedRootCertificates;

        if (ocspControl)
            if (trustedRootCertificates == null)
                throw PKCS11Exception.OCSP_CONTROL_NEED_TRUSTED_CERTIFICATES;

        // Both validation methods call signer.verify with the provider name "BC", so it must be
        // registered first.
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * For detached packages: contentDigest must use the same digest algorithm as the signers,
     * since it stands in for the content when signatures are checked.
     */
    public X509Certificate[] validateWitoutContent(final CMSSignedData cmsSignedData, final Date date, byte[] contentDigest)
            throws IOException, PKCS11Exception, CertificateException
    {
        try
        {
            List<X509Certificate> certs = CMSUtils.getCertificates(cmsSignedData.getEncoded());
            Map<String, byte[]> hashes = new HashMap<String, byte[]>();
            // The same digest array is mapped to each signer's algorithm OID. Signers using two
            // different digest algorithms therefore cannot both match one array, and the call
            // fails with CONTENT_IS_NOT_MATCH.
            for (Object o : cmsSignedData.getSignerInfos().getSigners())
                hashes.put(((SignerInformation) o).getDigestAlgOID(), contentDigest);
            // Reparsing with the digest map lets verify check signatures without the content
            // bytes.
            SignerInformationStore signers = new CMSSignedData(hashes, cmsSignedData.getEncoded()).getSignerInfos();
            X509Certificate[] signerCerts = new X509Certificate[signers.size()];
            Collection c = signers.getSigners();

            int validatedCertInd = 0;

            if ((certs == null) || (certs.isEmpty()))
                throw PKCS11Exception.THERE_IS_NO_SIGNER;

            // One certificate that no signer verifies fails the whole call, even if other
            // certificates in the package pass.
            for (X509Certificate cert : certs)
            {
                boolean isVerified = false;
                Iterator it = c.iterator();
                while (it.hasNext())
                {
                    SignerInformation signer = (SignerInformation) it.next();
                    ASN1EncodableVector vector = signer.getSignedAttributes().toASN1EncodableVector();
                    // Every signer is scanned with no break, and only its messageDigest attribute
                    // is compared. A mismatch in any signer throws before verification, whichever
                    // certificate is being tried.
                    for(int i = 0; i < vector.size(); i++)
                    {
                        Attribute att = (Attribute) vector.get(i);
                        if (att.getAttrType().getId().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest.getId()))
                        {
                            if (att.getAttrValues().getObjectAt(0) instanceof DEROctetString)
                            {
                                DEROctetString octetString = (DEROctetString) att.getAttrValues().getObjectAt(0);
                                byte[] signedDigest = octetString.getOctets();

                                if (!Arrays.equals(contentDigest, signedDigest))
                                    throw PKCS11Exception.CONTENT_IS_NOT_MATCH;

                                if (signer.verify(cert.getPublicKey(), "BC"))
                                    isVerified = true;
                            }
                        }
                    }
                }

                if (!isVerified)
                    throw PKCS11Exception.INVALID_SIGN;

                // Key usage indexes are 0 for digitalSignature and 1 for nonRepudiation. A
                // certificate without the extension gives null and is rejected.
                int digitalSignature = 0;
                int nonRepudiation = 1;
                boolean bb[] = cert.getKeyUsage();
                if (bb != null &&
                        (bb[digitalSignature] || bb[nonRepudiation]))
                {
                    validateCertificate(cert, date);
                    // The array is sized by signer count and filled in certificate order. With 2
                    // signers and 1 certificate the result is [cert, null].
                    signerCerts[validatedCertInd] = cert;
                    validatedCertInd++;
                }
                else
                    throw PKCS11Exception.NOT_SIGNING_CERTIFICATE;
            }

            if (validatedCertInd == 0)
                throw PKCS11Exception.THERE_IS_NO_SIGNER;

            return signerCerts;
        }
        catch(NoSuchAlgorithmException e)
        {
            // Algorithm, provider and CMS parse errors all surface as PKCS7_FORMAT_ERROR after the
            // trace is printed.
            e.printStackTrace();
            throw PKCS11Exception.PKCS7_FORMAT_ERROR;
        }
        catch(NoSuchProviderException e)
        {
            e.printStackTrace();
            throw PKCS11Exception.PKCS7_FORMAT_ERROR;
        }
        catch(CMSException e)
        {
            e.printStackTrace();
            throw PKCS11Exception.PKCS7_FORMAT_ERROR;
        }
    }

    /**
     * For packages that carry their content. The content must equal expectedContent byte for byte,
     * and this is checked before any signature is looked at.
     */
    public X509Certificate[] validate(final CMSSignedData cmsSignedData, final Date date, final byte[] expectedContent)
            throws PKCS11Exception, NoSuchAlgorithmException, NoSuchProviderException, CMSException, IOException,
            CertificateException
    {
        try
        {
            List<X509Certificate> certs = CMSUtils.getCertificates(cmsSignedData.getEncoded());

            if (expectedContent == null)
                throw PKCS11Exception.ORIGINAL_CONTENT_IS_NULL;

            CMSProcessable contentPr = cmsSignedData.getSignedContent();
            byte[] content = (byte[])contentPr.getContent();
            if (!Arrays.equals(content, expectedContent))
                throw PKCS11Exception.CONTENT_IS_NOT_MATCH;

            SignerInformationStore signers = cmsSignedData.getSignerInfos();
            X509Certificate[] signerCerts = new X509Certificate[signers.size()];
            Collection c = signers.getSigners();
            int validatedCertInd = 0;

            if ((certs == null) || (certs.isEmpty()))
                throw PKCS11Exception.THERE_IS_NO_SIGNER;

            for (X509Certificate cert : certs)
            {
                boolean isVerified = false;
                Iterator it = c.iterator();
                while (it.hasNext())
                {
                    SignerInformation signer = (SignerInformation) it.next();
                    // Stops at the first signer this certificate's key verifies, so each
                    // certificate needs only one matching signer.
                    if (signer.verify(cert.getPublicKey(), "BC"))
                    {
                        isVerified = true;
                        break;
                    }
                }

                if (!isVerified)
                    throw PKCS11Exception.INVALID_SIGN;

                int digitalSignature = 0;
                int nonRepudiation = 1;
                final boolean bb[] = cert.getKeyUsage();
                if ((bb != null) &&
                        (bb[digitalSignature] || bb[nonRepudiation]))
                {
                    validateCertificate(cert, date);
                    signerCerts[validatedCertInd] = cert;
                    validatedCertInd++;
                }
                else
                    throw PKCS11Exception.NOT_SIGNING_CERTIFICATE;
            }

            if (validatedCertInd == 0)
                throw PKCS11Exception.THERE_IS_NO_SIGNER;

            return signerCerts;
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            throw PKCS11Exception.PKCS7_FORMAT_ERROR;
        }
        catch(NoSuchProviderException e)
        {
            e.printStackTrace();
            throw PKCS11Exception.PKCS7_FORMAT_ERROR;
        }
        catch(CMSException e)
        {
            e.printStackTrace();
            throw PKCS11Exception.PKCS7_FORMAT_ERROR;
        }
    }

    /**
     * A null date skips the period check. The bounds are inclusive: a date equal to notBefore or
     * notAfter passes.
     */
    public void validateCertificate(final X509Certificate cert, final Date date) throws PKCS11Exception
    {
        if (date != null)
            if (cert.getNotBefore().after(date) || cert.getNotAfter().before(date))
                throw PKCS11Exception.CERTIFICATE_EXPIRED;

        boolean parentFound = false;
        X509Certificate trustedCA = null;
        // Walks up the trusted list by issuer name, accepting a parent only when checkIsChildOf
        // holds. Non-CA matches are stepped through; the walk stops at the first entry whose
        // getBasicConstraints is not -1, meaning a CA certificate. With no trusted list (allowed
        // when OCSP is off) no parent is found.
        X509Certificate current = cert;
        do
        {
            parentFound = false;
            if (trustedRootCertificates != null)
            for (X509Certificate cert2 : trustedRootCertificates)
            {
                if (current.getIssuerX500Principal().equals(cert2.getSubjectX500Principal()))
                {
                    if (!CertificateUtils.checkIsChildOf(cert2, current))
                        continue;
                    if (cert2.getBasicConstraints() != -1)
                        trustedCA = cert2;
                    current = cert2;
                    parentFound = true;
                    break;
                }
            }
        } while (parentFound && trustedCA == null);

        // Also reached when the walk steps through a non-CA match and then finds no further
        // issuer, because parentFound ends false on that pass.
        if (!parentFound)
            throw PKCS11Exception.CERTIFICATE_NOT_TRUSTED;

        String ocspUrl = null;
        // The CA reached by the walk is sent as the issuer in the OCSP request. A failed request
        // becomes a read error; a missing OCSP address, a revoked or an unknown status keeps its
        // own error.
        if (ocspControl)
        {
            int ocspResult = 0;
            try
            {
                ocspUrl = CertificateUtils.getOCSPUrl(cert);
                if (ocspUrl == null)
                    throw PKCS11Exception.NO_OCSP_URL;
                if (ocspUrl != null)
                {
                    final OCSPRequest ocspRequest = new OCSPRequest();

                    ocspResult = ocspRequest.makeOCSPRequest(trustedCA, cert, ocspUrl);
                }
            }
            catch(PKCS11Exception e)
            {
                 // This catch comes before the Throwable one, so NO_OCSP_URL and any
                 // PKCS11Exception from the request reach the caller unchanged instead of becoming
                 // a read error.
                 throw e;
            }
            catch(Throwable e)
            {
                 throw PKCS11Exception.CERTIFICATE_STATUS_READ_ERROR;
            }

            // Only a result of 0 lets the certificate pass.
            if (ocspResult == 1)
                throw PKCS11Exception.CERTIFICATE_STATUS_REVOKED;
            else if (ocspResult != 0)
                throw PKCS11Exception.CERTIFICATE_STATUS_UNKNOWN;
        }
    }
}
