package au.net.aba.crypto.provider;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Part of the ABA provider stand-in: RSA/ECB/PKCS1Padding over data of any
 * length. Encryption cuts the data into blocks of (k - 11) bytes, k being the
 * modulus length in bytes, and enciphers each into k bytes; decryption
 * deciphers each k byte block. Each block goes through the JDK's RSA cipher.
 */
public class RSACipher extends CipherSpi
{
    private Cipher m_block;
    private int m_mode;
    private int m_modulusLength;
    private ByteArrayOutputStream m_input = new ByteArrayOutputStream();

    public RSACipher() throws GeneralSecurityException
    {
        m_block = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException
    {
        if (!mode.equalsIgnoreCase("ECB"))
            throw new NoSuchAlgorithmException("RSA mode " + mode);
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException
    {
        if (!padding.equalsIgnoreCase("PKCS1Padding"))
            throw new NoSuchPaddingException("RSA padding " + padding);
    }

    protected int engineGetBlockSize() { return 0; }

    protected byte[] engineGetIV() { return null; }

    protected AlgorithmParameters engineGetParameters() { return null; }

    /**
     * @return the data length in bytes of one block: k - 11 to encrypt, k to decrypt
     */
    private int inputBlockLength()
    {
        return (m_mode == Cipher.ENCRYPT_MODE) ? m_modulusLength - 11 : m_modulusLength;
    }

    protected int engineGetOutputSize(int inputLen)
    {
        int blocks = (m_input.size() + inputLen + inputBlockLength() - 1) / inputBlockLength();
        return blocks * m_modulusLength;
    }

    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
    {
        if (!(key instanceof RSAKey))
            throw new InvalidKeyException("not an RSA key: " + key);
        m_mode = opmode;
        m_modulusLength = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        m_input.reset();
        if (random != null)
            m_block.init(opmode, key, random);
        else
            m_block.init(opmode, key);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException
    {
        engineInit(opmode, key, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
        throws InvalidKeyException
    {
        engineInit(opmode, key, random);
    }

    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
    {
        m_input.write(input, inputOffset, inputLen);
        return new byte[0];
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
    {
        m_input.write(input, inputOffset, inputLen);
        return 0;
    }

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
        throws IllegalBlockSizeException, BadPaddingException
    {
        if (input != null)
            m_input.write(input, inputOffset, inputLen);
        byte[] data = m_input.toByteArray();
        m_input.reset();
        int length = inputBlockLength();
        if (m_mode != Cipher.ENCRYPT_MODE && data.length % length != 0)
            throw new IllegalBlockSizeException(data.length + " bytes is no whole number of RSA blocks");
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += length)
        {
            byte[] block = m_block.doFinal(data, offset, Math.min(length, data.length - offset));
            output.write(block, 0, block.length);
        }
        return output.toByteArray();
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
        byte[] result = engineDoFinal(input, inputOffset, inputLen);
        if (output.length - outputOffset < result.length)
            throw new ShortBufferException();
        System.arraycopy(result, 0, output, outputOffset, result.length);
        return result.length;
    }
}
