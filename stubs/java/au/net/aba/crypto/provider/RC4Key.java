package au.net.aba.crypto.provider;

import javax.crypto.SecretKey;

/**
 * Stand-in for the ABA provider's RC4 key: the raw key bytes.
 */
public class RC4Key implements SecretKey
{
    private byte[] m_key;

    public RC4Key(byte[] key)
    {
        m_key = key.clone();
    }

    public String getAlgorithm() { return "RC4"; }
    public String getFormat() { return "RAW"; }
    public byte[] getEncoded() { return m_key.clone(); }
}
