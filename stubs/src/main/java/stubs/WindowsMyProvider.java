/*
 * Stand-in for the Windows certificate store: the JDK's SunMSCAPI, which offers the KeyStore type
 * "Windows-MY", exists only on Windows. This provider offers the same type, backed by the PKCS#12
 * file named by the system property windows.my.file (its password in windows.my.password). It is
 * registered by -Djava.security.properties=stubs/windows-my.security, with no change to the program.
 */
package stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

public class WindowsMyProvider extends Provider {

    public WindowsMyProvider() {
        super("WindowsMyStandIn", "1.0", "Windows-MY key store over a PKCS#12 file");
        put("KeyStore.Windows-MY", Store.class.getName());
    }

    public static class Store extends KeyStoreSpi {

        private KeyStore file;

        private static char[] password() {
            return System.getProperty("windows.my.password", "").toCharArray();
        }

        /** Opens the PKCS#12 file; the stream and password given are ignored, as by the Windows store. */
        public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
            try (InputStream in = new FileInputStream(System.getProperty("windows.my.file"))) {
                file = KeyStore.getInstance("PKCS12");
                file.load(in, password());
            } catch (KeyStoreException e) {
                throw new IOException(e);
            }
        }

        /** The Windows store asks for no key password, so the one given is ignored. */
        public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            try {
                return file.getKey(alias, password());
            } catch (KeyStoreException e) {
                throw new ProviderException(e);
            }
        }

        public Certificate[] engineGetCertificateChain(String alias) {
            try {
                return file.getCertificateChain(alias);
            } catch (KeyStoreException e) {
                throw new ProviderException(e);
            }
        }

        public Certificate engineGetCertificate(String alias) {
            try {
                return file.getCertificate(alias);
            } catch (KeyStoreException e) {
                throw new ProviderException(e);
            }
        }

        public Enumeration<String> engineAliases() {
            try {
                return file.aliases();
            } catch (KeyStoreException e) {
                throw new ProviderException(e);
            }
        }

        public boolean engineContainsAlias(String alias) {
            return engineGetCertificate(alias) != null;
        }

        public int engineSize() {
            try {
                return file.size();
            } catch (KeyStoreException e) {
                throw new ProviderException(e);
            }
        }

        public boolean engineIsKeyEntry(String alias) {
            try {
                return file.isKeyEntry(alias);
            } catch (KeyStoreException e) {
                throw new ProviderException(e);
            }
        }

        public boolean engineIsCertificateEntry(String alias) {
            try {
                return file.isCertificateEntry(alias);
            } catch (KeyStoreException e) {
                throw new ProviderException(e);
            }
        }

        public String engineGetCertificateAlias(Certificate cert) {
            try {
                return file.getCertificateAlias(cert);
            } catch (KeyStoreException e) {
                throw new ProviderException(e);
            }
        }

        public Date engineGetCreationDate(String alias) {
            return null;
        }

        /**
         * Writing throws in this stub, unlike the JDK's Windows-MY store, which can add and delete
         * entries in the Windows certificate store.
         */
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("read-only stand-in");
        }

        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("read-only stand-in");
        }

        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("read-only stand-in");
        }

        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException("read-only stand-in");
        }

        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("read-only stand-in");
        }
    }
}
