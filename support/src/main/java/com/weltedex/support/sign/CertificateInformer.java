package com.weltedex.support.sign;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.CK_SLOT_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Lists certificates found on the tokens of PKCS#11 drivers. The pkcs11 field is replaced for each
 * driver scanned, so it only ever holds the last one loaded.
 */
public class CertificateInformer
{

	private PKCS11 pkcs11;

	public List<CertificateInfo> getCertificates( Module module )
			throws CertificateException, PKCS11Exception, IOException
	{
		List<Module> modules = new ArrayList<Module>();
		modules.add( module );

		return getCertificates( modules );
	}

	/**
	 * Modules whose library path resolves to null are skipped. Results keep module order.
	 */
	public List<CertificateInfo> getCertificates( List<Module> modules )
			throws CertificateException, PKCS11Exception, IOException
	{
		List<CertificateInfo> certInfos = new ArrayList<CertificateInfo>();
		for ( Module module : modules )
		{
			String driverPath = Utils.getLibraryPath( module.libraryName );
			if ( driverPath != null )
			{
				List<CertificateInfo> tmpCertificates = getCertificateInfo( driverPath );
				if ( ! tmpCertificates.isEmpty() )
				{
					certInfos.addAll( tmpCertificates );
				}
			}
		}

		return certInfos;
	}

	/**
	 * Scans every module configured in Constants.MODULES.
	 */
	public List<CertificateInfo> getCertificates()
			throws CertificateException, PKCS11Exception, IOException
	{
		return getCertificates( Constants.MODULES );
	}

	/**
	 * @param path drivers full path (absolute path);
	 * @return information about the certificates found on the tokens of the driver
	 * @throws CertificateException
	 * @throws PKCS11Exception
	 * @throws IOException
	 */
	private List<CertificateInfo> getCertificateInfo( String path )
			throws CertificateException, PKCS11Exception, IOException
	{
		List<CertificateInfo> certInfos = new ArrayList<CertificateInfo>();
		try
		{
			CK_C_INITIALIZE_ARGS initArgs = null;
			long sessionId;

			// Serial session only. Without CKF_RW_SESSION the session is read-only.
			long flags = PKCS11Constants.CKF_SERIAL_SESSION; // read access
			pkcs11 = PKCS11.getInstance(path, Constants.C_GetFunctionList, initArgs, false);

			CK_SLOT_INFO slot_Info = null;
			// token present
			long slotArray[] = pkcs11.C_GetSlotList(true);

			// Only slots with a token present are listed. A slot whose session cannot be opened is
			// skipped.
			for (long slotID : slotArray)
			{
				sessionId = -1;
				try
				{
					sessionId = pkcs11.C_OpenSession(slotID, flags, PKCS11Constants.NULL_PTR, null);
				}
				catch (PKCS11Exception ex)
				{
					continue;
				}
				slot_Info = pkcs11.C_GetSlotInfo(slotID);

				// Enumerate all objects in the session
				CK_ATTRIBUTE[] attributes;

				// A null template matches every object. At most 10000 handles are returned.
				pkcs11.C_FindObjectsInit(sessionId, null);
				long[] objects = pkcs11.C_FindObjects(sessionId, 10000);

				pkcs11.C_FindObjectsFinal(sessionId);

				List<Long> certificateObjects = new ArrayList<Long>();
				// Keeps only objects whose CKA_CLASS is CKO_CERTIFICATE.
				for (long obj : objects)
				{
					attributes = new CK_ATTRIBUTE[]{
							new CK_ATTRIBUTE()
					};

					attributes[0].type = PKCS11Constants.CKA_CLASS;
					pkcs11.C_GetAttributeValue(sessionId, obj, attributes);
					long pValue = (Long) attributes[0].pValue;
					if (pValue == PKCS11Constants.CKO_CERTIFICATE)
					{
						certificateObjects.add(obj);
					}
				}

				//now we form the new attr. array for find the certificates finally.

				// for this we need key's ID (field ID).
				List<byte[]> keyIDs = new ArrayList<byte[]>();
				// Collects the CKA_ID of each certificate object. Tokens link a key and its
				// certificate through equal IDs.
				for (long certificateObject : certificateObjects)
				{

					attributes = new CK_ATTRIBUTE[]{
							new CK_ATTRIBUTE()
					};
					//if we want to get more values, then we need to modify the attributes + result arrays
					attributes[0].type = PKCS11Constants.CKA_ID;
					pkcs11.C_GetAttributeValue(sessionId, certificateObject, attributes);

					keyIDs.add((byte[]) attributes[0].pValue);
				}

				// Get available certificates
				List<long[]> certificates = new ArrayList<long[]>();
				for (byte[] keyId : keyIDs)
				{
					attributes = new CK_ATTRIBUTE[]{
							new CK_ATTRIBUTE(), new CK_ATTRIBUTE()
					};

					attributes[0].type = PKCS11Constants.CKA_CLASS;
					attributes[0].pValue = PKCS11Constants.CKO_CERTIFICATE;
					attributes[1].type = PKCS11Constants.CKA_ID;
					attributes[1].pValue = keyId;
					pkcs11.C_FindObjectsInit(sessionId, attributes);
					certificates.add(pkcs11.C_FindObjects(sessionId, 10000));


					pkcs11.C_FindObjectsFinal(sessionId);
				}

				// Read the DER encoded value of the certificates found
				List<byte[]> derEncodedCertificates = new ArrayList<byte[]>();
				// The first handle of each search is read, one certificate for each ID found.
				for (long[] certificate : certificates)
				{
					if(certificate != null)
					{
						attributes = new CK_ATTRIBUTE[]{
								new CK_ATTRIBUTE()
						};
						attributes[0].type = PKCS11Constants.CKA_VALUE;
						pkcs11.C_GetAttributeValue(sessionId, certificate[0], attributes);
						derEncodedCertificates.add((byte[]) attributes[0].pValue);

					}
				}

				//close session
				pkcs11.C_CloseSession(sessionId);

				// Each certificate read becomes its own entry; a slot with no certificate adds nothing.
				for (byte[] derEncodedCertificate : derEncodedCertificates)
				{
					CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
					X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(derEncodedCertificate));

					byte[] tbsc = cert.getTBSCertificate();
					ASN1InputStream asn1In = new ASN1InputStream(tbsc);
					DERObject derObject = asn1In.readObject();

					TBSCertificateStructure tbsCertificate = TBSCertificateStructure.getInstance(derObject);
					String owner;
					// getValues gives a Vector, empty when the attribute is absent.
					Vector values = tbsCertificate.getSubject().getValues( X509Name.CN );
					if ( ! values.isEmpty() )
					{
						owner = values.get( 0 ).toString();
					}
					else
					{
						owner = "";
					}

					String issuer;
					values = tbsCertificate.getIssuer().getValues( X509Name.CN );
					if ( ! values.isEmpty() )
					{
						issuer = values.get( 0 ).toString();
					}
					else
					{
						issuer = "";
					}

					String serialNumber;
					// SN is the subject's serialNumber name attribute, not the certificate's
					// serial number.
					values = tbsCertificate.getSubject().getValues( X509Name.SN );
					if ( ! values.isEmpty() )
					{
						serialNumber = values.get( 0 ).toString();
					}
					else
					{
						serialNumber = "";
					}

					// Slot description and manufacturer come from fixed-width PKCS#11 fields, so
					// they may carry trailing padding spaces.
					CertificateInfo certInfo = new CertificateInfo( slotID, new String( slot_Info.slotDescription ), new String( slot_Info.manufacturerID ),
							path, owner, issuer, serialNumber, cert );
					certInfos.add( certInfo );
				}
			}
		}
		catch ( IOException ex )
		{
			// Only a driver-not-found error is swallowed, leaving the list as built so far. Other
			// IOExceptions propagate. The match depends on the exact message text.
			if ( ex.getMessage().indexOf( "The specified module could not be found." ) == -1 )
			{
				throw ex;
			}
		}

		return certInfos;
	}
}
