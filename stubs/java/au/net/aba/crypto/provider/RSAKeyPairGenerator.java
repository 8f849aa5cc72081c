package au.net.aba.crypto.provider;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Part of the ABA provider stand-in: RSA key pairs made by the JDK, handed
 * out as RSAPubKey and RSAPrivKey.
 */
public class RSAKeyPairGenerator extends KeyPairGeneratorSpi
{
    private KeyPairGenerator m_generator;

    public RSAKeyPairGenerator() throws GeneralSecurityException
    {
        m_generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
    }

    public void initialize(int keysize, SecureRandom random)
    {
        m_generator.initialize(keysize, random);
    }

    public KeyPair generateKeyPair()
    {
        KeyPair pair = m_generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        RSAPrivateKey priv = (RSAPrivateKey) pair.getPrivate();
        return new KeyPair(new RSAPubKey(pub.getModulus(), pub.getPublicExponent()),
                           new RSAPrivKey(priv.getModulus(), priv.getPrivateExponent()));
    }
}
