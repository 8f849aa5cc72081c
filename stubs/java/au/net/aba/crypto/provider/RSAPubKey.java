package au.net.aba.crypto.provider;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

/**
 * Stand-in for the ABA provider's RSA public key: a modulus and a public exponent.
 */
public class RSAPubKey implements RSAPublicKey
{
    private BigInteger m_modulus;
    private BigInteger m_exponent;

    public RSAPubKey(BigInteger modulus, BigInteger exponent)
    {
        m_modulus = modulus;
        m_exponent = exponent;
    }

    public BigInteger getModulus() { return m_modulus; }
    public BigInteger getPublicExponent() { return m_exponent; }
    public String getAlgorithm() { return "RSA"; }
    public String getFormat() { return null; }
    public byte[] getEncoded() { return null; }
}
