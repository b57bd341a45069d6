/*
 * Immutable record of one certificate found on a token, holding its slot id, description and
 * manufacturer and the driver path it was loaded from. CertificateInformer fills owner and issuer
 * with the first CN of subject and issuer, and serialNumber with the subject's serial-number
 * attribute, each an empty string when absent.
 */
package com.weltedex.support.sign;

import java.security.cert.X509Certificate;

public class CertificateInfo
{
	protected final X509Certificate certificate;
	protected final String driverPath;
	protected final String issuer;
	protected final String owner;
	protected final String serialNumber;
	protected final String slotDescription;
	protected final long slotId;
	protected final String slotManufacturer;

	/**
	 * Argument order differs from the field order: slot data first, then driver path, owner,
	 * issuer, serial and certificate.
	 */
	public CertificateInfo( long aSlotId, String aSlotDescription, String aSlotManufacturer,
	                        String aDriverPath, String aOwner, String aIssuer, String aSerialNumber,
	                        X509Certificate cert )
	{
		slotId = aSlotId;
		slotDescription = aSlotDescription;
		slotManufacturer = aSlotManufacturer;
		driverPath = aDriverPath;
		owner = aOwner;
		issuer = aIssuer;
		serialNumber = aSerialNumber;
		certificate = cert;
	}

	public X509Certificate getCertificate()
	{
		return certificate;
	}

	public String getDriverPath()
	{
		return driverPath;
	}

	public String getIssuer()
	{
		return issuer;
	}

	public String getOwner()
	{
		return owner;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public String getSlotDescription()
	{
		return slotDescription;
	}

	public long getSlotId()
	{
		return slotId;
	}

	public String getSlotManufacturer()
	{
		return slotManufacturer;
	}
}
