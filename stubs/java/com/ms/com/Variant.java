package com.ms.com;

/**
 * Stand-in for the COM bridge's Variant of an old Windows VM, which can't be
 * had: a holder that passes a byte array between a COM caller and a COM object.
 */
public class Variant
{
    private byte[] m_bytes;

    public void putByteArray(byte[] bytes)
    {
        m_bytes = bytes;
    }

    /**
     * @return the bytes held, or null when none were put
     */
    public byte[] toByteArray()
    {
        return m_bytes;
    }
}
