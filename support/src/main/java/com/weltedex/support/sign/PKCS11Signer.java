package com.weltedex.support.sign;

import com.weltedex.support.PKCS11Exception;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import javax.security.auth.login.LoginException;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import sun.security.pkcs11.SunPKCS11;

/**
 * Wraps one PKCS#11 token slot: login loads its key store through a fresh SunPKCS11 provider and
 * picks one certificate and key, which every signing method then uses.
 */
public class PKCS11Signer
{
    private KeyStore ks = null;
    private X509Certificate signCert = null;
    private Key signPrivKey = null;
    private SunPKCS11 sunPKCS11Provider = null;
    private String driverPath;
    private long slotId;

    public PKCS11Signer(final long slotId, final String driverPath)
    {
        this.slotId = slotId;
        this.driverPath = driverPath;
        // The check keeps repeated construction from registering Bouncy Castle a second time.
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());
    }

    public void login(final String password)
        throws KeyStoreException, IOException, NoSuchAlgorithmException,
        CertificateException, UnrecoverableKeyException
    {
        // Each login builds a new provider from a config naming the slot and driver library, and
        // getInstance below asks that provider for its key store: the PKCS11 type of any earlier
        // login's provider would open that login's slot.
        sunPKCS11Provider = (SunPKCS11) Security.getProvider("SunPKCS11").configure("--" + Utils
                .getConfigFile(slotId, driverPath));

        Security.addProvider(sunPKCS11Provider);

        // Create an instance of a KeyStore
        ks = KeyStore.getInstance("PKCS11", sunPKCS11Provider);

        // Connect to the smart card
        ks.load(null, password.toCharArray());

        // Extract the signing certificate and private key
        signCert = null;
        signPrivKey = null;
        // Keeps the first entry whose certificate has the digitalSignature key-usage bit (index
        // 0); a certificate without the key-usage extension does not have it. If none has it, the
        // fields hold the last alias examined; with no aliases both stay null.
        for (Enumeration aliases = ks.aliases(); aliases.hasMoreElements();)
        {
            final String alias = (String) aliases.nextElement();
            signCert = (X509Certificate) ks.getCertificate(alias);
            // No per-key password is given because the PIN passed to load already opened the
            // token.
            signPrivKey = ks.getKey(alias, null);

            if (signCert.getKeyUsage() != null && signCert.getKeyUsage()[0])
                break;
        }
    }

    public void logout() throws LoginException
    {
        // Clears the cached key store, certificate and key, so signing after this needs a new
        // login, and removes the provider that the login registered.
        ks = null;
        signCert = null;
        signPrivKey = null;
        sunPKCS11Provider.logout();
        Security.removeProvider(sunPKCS11Provider.getName());
    }

    /**
     * Signs the supplied data and returns the PKCS#1 formatted signature.
     *
     * @param data the data to sign
     *
     * @return the signature
     *
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public byte[] sign(final byte[] data)
        throws NoSuchAlgorithmException, InvalidKeyException,
            SignatureException
    {
        // The algorithm name comes from the certificate, e.g. "SHA256withRSA", and the key is the
        // token key chosen at login.
        final Signature signer = Signature.getInstance(signCert
                .getSigAlgName());
        signer.initSign((PrivateKey) signPrivKey);
        signer.update(data);
        return signer.sign();
    }

    public CMSSignedData signAsCMSPackage(final byte[] data, boolean withContent)
        throws KeyStoreException, NoSuchAlgorithmException,
        UnrecoverableKeyException, SignatureException,
        InvalidAlgorithmParameterException, CertStoreException, CRLException,
        IOException, NoSuchProviderException, CMSException,
        CertificateEncodingException, InvalidKeyException
    {
        // Parses the bytes from signAsCMSEncoded back into a CMSSignedData.
        return new CMSSignedData(signAsCMSEncoded(data, withContent));
    }

    public byte[] signAsCMSEncoded(final byte[] data, final boolean withContent)
        throws KeyStoreException, NoSuchAlgorithmException,
        UnrecoverableKeyException, SignatureException,
        InvalidAlgorithmParameterException, CertStoreException, CRLException,
        IOException, NoSuchProviderException, CMSException,
        CertificateEncodingException, InvalidKeyException
    {
        // Each catch rethrows its exception unchanged, so callers see the same types as with no
        // try at all.
        try
        {
            // The signing time is the current clock. The token signs getSigndata rather than data
            // itself, and the resulting bytes are then placed into the package by getCMSPackage.
            CMSPackage cmsPackage = new CMSPackage(signCert, new Date(), data, withContent);

            final Signature signer = Signature.getInstance(signCert
                    .getSigAlgName());
            signer.initSign((PrivateKey) signPrivKey);
            signer.update(cmsPackage.getSigndata());
            final byte[] signedData = signer.sign();

            return cmsPackage.getCMSPackage(signedData).getEncoded();
        }
        catch (InvalidAlgorithmParameterException ex)
        {
            throw ex;
        }
        catch (CertStoreException ex)
        {
            throw ex;
        }
        catch (CRLException ex)
        {
            throw ex;
        }
        catch (NoSuchProviderException ex)
        {
            throw ex;
        }
        catch (IOException ex)
        {
            throw ex;
        }
        catch (CMSException ex)
        {
            throw ex;
        }
        catch (CertificateEncodingException ex)
        {
            throw ex;
        }
        catch (InvalidKeyException ex)
        {
            throw ex;
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw ex;
        }
        catch (SignatureException ex)
        {
            throw ex;
        }
    }

    public CMSSignedData multipleSignAsCMSPackage(final CMSSignedData cmsSignedData)
        throws KeyStoreException, NoSuchAlgorithmException,
        UnrecoverableKeyException, SignatureException,
        InvalidAlgorithmParameterException, CertStoreException, CRLException,
        IOException, NoSuchProviderException, CMSException,
        CertificateEncodingException, InvalidKeyException, PKCS11Exception
    {
        // Adds this token's signature to an existing package via its encoded form.
        return new CMSSignedData(multipleSignAsCMSEncoded(cmsSignedData.getEncoded()));
    }

    public byte[] multipleSignAsCMSEncoded(final byte[] cmsData)
        throws KeyStoreException, NoSuchAlgorithmException,
        UnrecoverableKeyException, SignatureException,
        InvalidAlgorithmParameterException, CertStoreException, CRLException,
        IOException, NoSuchProviderException, CMSException,
        CertificateEncodingException, InvalidKeyException, PKCS11Exception
    {
        try
        {
            CMSSignedData oldSignedData = new CMSSignedData(cmsData);
            // Only packages carrying their content can take another signature; the new signer
            // signs that same content. A detached package has no signed content at all.
            byte[] originalData = oldSignedData.getSignedContent() == null ? null
                    : (byte[])oldSignedData.getSignedContent().getContent();
            if (originalData == null)
                throw PKCS11Exception.THERE_IS_NO_CONTENT_IN_PACKAGE;

            CMSPackage cmsPackage = new CMSPackage(signCert, new Date(), originalData);
            final Signature signer = Signature.getInstance(signCert
                    .getSigAlgName());
            signer.initSign((PrivateKey) signPrivKey);
            signer.update(cmsPackage.getSigndata());
            final byte[] signedData = signer.sign();
            // The previous package is handed in with the new signature so the result is built from
            // both.
            return cmsPackage.getCMSPackage(signedData, oldSignedData).getEncoded();
        }
        catch (InvalidAlgorithmParameterException ex)
        {
            throw ex;
        }
        catch (CertStoreException ex)
        {
            throw ex;
        }
        catch (CRLException ex)
        {
            throw ex;
        }
        catch (NoSuchProviderException ex)
        {
            throw ex;
        }
        catch (IOException ex)
        {
            throw ex;
        }
        catch (CMSException ex)
        {
            throw ex;
        }
        catch (CertificateEncodingException ex)
        {
            throw ex;
        }
        catch (InvalidKeyException ex)
        {
            throw ex;
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw ex;
        }
        catch (SignatureException ex)
        {
            throw ex;
        }
    }
}
