package au.com.eracom.crypto.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the Eracom provider stand-in: the CRYPTOKI key store of secret
 * keys. The token file holds one line a key, alias=algorithm:base64 of the
 * key bytes, and is written on each change.
 */
public class TokenKeyStore extends KeyStoreSpi
{
    private Properties m_keys = new Properties();

    private static File token()
    {
        return new File(System.getProperty("eracom.token", "eracom.token"));
    }

    /**
     * Reads the token; the stream and password are not used.
     */
    public void engineLoad(InputStream stream, char[] password) throws IOException
    {
        m_keys.clear();
        if (token().exists())
        {
            InputStream in = new FileInputStream(token());
            try
            {
                m_keys.load(in);
            }
            finally
            {
                in.close();
            }
        }
    }

    /**
     * Ignores the given stream and writes the token file, whereas JDK key stores write to that
     * stream.
     */
    public void engineStore(OutputStream stream, char[] password) throws IOException
    {
        OutputStream out = new FileOutputStream(token());
        try
        {
            m_keys.store(out, "CRYPTOKI token");
        }
        finally
        {
            out.close();
        }
    }

    public Key engineGetKey(String alias, char[] password)
    {
        // No password check here, unlike JDK key stores.
        String entry = m_keys.getProperty(alias);
        if (entry == null)
            return null;
        int colon = entry.indexOf(':');
        return new SecretKeySpec(Base64.getDecoder().decode(entry.substring(colon + 1)), entry.substring(0, colon));
    }

    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException
    {
        if (!(key instanceof SecretKey))
            throw new KeyStoreException("The token keeps secret keys only");
        m_keys.setProperty(alias, key.getAlgorithm() + ":" + Base64.getEncoder().encodeToString(key.getEncoded()));
        save();
    }

    public void engineDeleteEntry(String alias) throws KeyStoreException
    {
        m_keys.remove(alias);
        save();
    }

    private void save() throws KeyStoreException
    {
        try
        {
            engineStore(null, null);
        }
        catch (IOException e)
        {
            throw new KeyStoreException("Cannot write the token: " + e.getMessage());
        }
    }

    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException
    {
        throw new KeyStoreException("Protected keys are not supported");
    }

    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException
    {
        throw new KeyStoreException("Certificates are not supported");
    }

    public Enumeration engineAliases() { return Collections.enumeration(m_keys.stringPropertyNames()); }
    public boolean engineContainsAlias(String alias) { return m_keys.containsKey(alias); }
    public int engineSize() { return m_keys.size(); }
    public boolean engineIsKeyEntry(String alias) { return m_keys.containsKey(alias); }
    public boolean engineIsCertificateEntry(String alias) { return false; }
    public Certificate engineGetCertificate(String alias) { return null; }
    public Certificate[] engineGetCertificateChain(String alias) { return null; }
    public String engineGetCertificateAlias(Certificate cert) { return null; }
    /**
     * Null even for stored keys, unlike the JDK contract.
     */
    public Date engineGetCreationDate(String alias) { return null; }
}
