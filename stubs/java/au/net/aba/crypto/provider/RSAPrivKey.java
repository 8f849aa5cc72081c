package au.net.aba.crypto.provider;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

/**
 * Stand-in for the ABA provider's RSA private key: a modulus and a private exponent.
 */
public class RSAPrivKey implements RSAPrivateKey
{
    private BigInteger m_modulus;
    private BigInteger m_exponent;

    public RSAPrivKey(BigInteger modulus, BigInteger exponent)
    {
        m_modulus = modulus;
        m_exponent = exponent;
    }

    public BigInteger getModulus() { return m_modulus; }
    public BigInteger getPrivateExponent() { return m_exponent; }
    public String getAlgorithm() { return "RSA"; }
    public String getFormat() { return null; }
    public byte[] getEncoded() { return null; }
}
