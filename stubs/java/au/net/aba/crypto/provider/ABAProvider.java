package au.net.aba.crypto.provider;

import java.security.Provider;

/**
 * Stand-in for the ABA JCE provider ("ABA"), which can't be had. It serves
 * RSA/ECB/PKCS1Padding over data of any length, block by block, and an RSA
 * key pair generator whose keys are RSAPubKey and RSAPrivKey; the symmetric
 * services the security library asks of it are handed on to BouncyCastle.
 */
public class ABAProvider extends Provider
{
    public ABAProvider()
    {
        super("ABA", "1.0", "ABA provider stand-in");
        put("Cipher.RSA", "au.net.aba.crypto.provider.RSACipher");
        put("KeyPairGenerator.RSA", "au.net.aba.crypto.provider.RSAKeyPairGenerator");
        putSymmetricServices(this);
    }

    /**
     * Registers the symmetric services (DESede, PBEWithMD5AndDES, DESMac),
     * served by BouncyCastle, in a provider.
     */
    public static void putSymmetricServices(Provider provider)
    {
        provider.put("Cipher.DESede", "org.bouncycastle.jcajce.provider.symmetric.DESede$ECB");
        provider.put("Cipher.PBEWithMD5AndDES", "org.bouncycastle.jcajce.provider.symmetric.DES$PBEWithMD5");
        provider.put("SecretKeyFactory.PBEWithMD5AndDES", "org.bouncycastle.jcajce.provider.symmetric.DES$PBEWithMD5KeyFactory");
        provider.put("Mac.DESMac", "org.bouncycastle.jcajce.provider.symmetric.DES$CBCMAC");
    }
}
