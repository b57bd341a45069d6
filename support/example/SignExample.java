import com.weltedex.support.CertificateUtils;
import com.weltedex.support.sign.CertificateInfo;
import com.weltedex.support.sign.CertificateInformer;
import com.weltedex.support.sign.PKCS11Signer;
import com.weltedex.support.validation.SignValidator;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cms.CMSSignedData;

/**
 * Lists the certificates on the configured tokens, signs FILE on the first one's slot as a CMS
 * package with its content into FILE.p7s and validates it against the tokens' certificates.
 * Usage: SignExample PIN FILE
 */
public class SignExample
{
	public static void main( String[] args )
		throws Exception
	{
		List<CertificateInfo> infos = new CertificateInformer().getCertificates();
		List<X509Certificate> trusted = new ArrayList<X509Certificate>();
		for ( CertificateInfo info : infos )
		{
			System.out.println( "slot " + info.getSlotId() + ": " + info.getOwner() + " issued by " + info.getIssuer() );
			trusted.add( info.getCertificate() );
		}

		PKCS11Signer signer = new PKCS11Signer( infos.get( 0 ).getSlotId(), infos.get( 0 ).getDriverPath() );
		signer.login( args[0] );
		byte[] data = Files.readAllBytes( new File( args[1] ).toPath() );
		CMSSignedData cms = signer.signAsCMSPackage( data, true );
		signer.logout();
		Files.write( new File( args[1] + ".p7s" ).toPath(), cms.getEncoded() );

		for ( X509Certificate cert : new SignValidator( false, trusted ).validate( cms, new Date(), data ) )
		{
			System.out.println( "signed by " + cert.getSubjectDN() + ", serialNumber "
					+ CertificateUtils.parseSerialNumber( cert.getSubjectDN() ) );
		}
	}
}
