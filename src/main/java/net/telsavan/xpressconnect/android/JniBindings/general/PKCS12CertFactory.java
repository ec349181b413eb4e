package net.telsavan.xpressconnect.android.JniBindings.general;

/**
 * Handed to the native core by GetJavaObjects; it needs no context.
 */
public class PKCS12CertFactory
{
	public PKCS12CertFactory()
	{
	}
}
