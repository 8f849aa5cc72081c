package au.com.eracom.crypto.provider;

import au.net.aba.crypto.provider.ABAProvider;

import java.security.Provider;

/**
 * Stand-in for the Eracom hardware security module's JCE provider ("ERACOM"),
 * which can't be had: the key store CRYPTOKI, whose secret keys last across
 * runs in a file standing for the module's token (the system property
 * eracom.token, by default eracom.token in the working directory), and the
 * symmetric services the security library asks of it, served by BouncyCastle.
 */
public class ERACOMProvider extends Provider
{
    public ERACOMProvider()
    {
        super("ERACOM", "1.0", "Eracom provider stand-in");
        put("KeyStore.CRYPTOKI", "au.com.eracom.crypto.provider.TokenKeyStore");
        ABAProvider.putSymmetricServices(this);
    }
}
