/*
 * Holds settings as strings in named sections and gives them back as typed values. Every put
 * overload turns its value into a string and passes it to the Object version, which makes the
 * section on first use. Every typed getter reads through the private get, which trims the value
 * and gives null for a missing section or key, so only then is the caller's default returned. save
 * writes all sections as text, a "[name]" line followed by "key=value" lines.
 */
package QSI.util;

import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Profile data kept in named sections, each a list of key and value
 * strings; the typed getters convert a value back, or return the default
 * when the key is absent from its section.
 */
public class ProfileData
{
    /**
     * Sections by name, each a Properties.
     */
    private Hashtable m_sections = new Hashtable();

    public void put(String section, String key, Object value)
    {
        // A section exists only after a key has been put into it.
        Properties p = (Properties) m_sections.get(section);
        if (p == null)
        {
            p = new Properties();
            m_sections.put(section, p);
        }
        // A second put with the same key replaces the earlier value.
        p.put(key, value.toString());
    }

    /**
     * The value is stored as its text: true as "true", 'x' as "x", 12 as "12".
     */
    public void put(String section, String key, boolean value) { put(section, key, String.valueOf(value)); }
    public void put(String section, String key, char value) { put(section, key, String.valueOf(value)); }
    public void put(String section, String key, int value) { put(section, key, String.valueOf(value)); }
    public void put(String section, String key, long value) { put(section, key, String.valueOf(value)); }
    public void put(String section, String key, double value) { put(section, key, String.valueOf(value)); }

    /**
     * @return the trimmed value, or null when the section or key is absent
     */
    private String get(String section, String key)
    {
        Properties p = (Properties) m_sections.get(section);
        String value = (p != null) ? p.getProperty(key) : null;
        // Trimming lets " 12 " parse as 12 in the numeric getters.
        return (value != null) ? value.trim() : null;
    }

    public boolean getBoolean(String section, String key, boolean def)
    {
        String v = get(section, key);
        // Boolean.valueOf gives true only for "true" in any case, so a present value such as "yes"
        // gives false, not the default.
        return (v != null) ? Boolean.valueOf(v).booleanValue() : def;
    }

    public Boolean getBoolean(String section, String key, Boolean def)
    {
        String v = get(section, key);
        return (v != null) ? Boolean.valueOf(v) : def;
    }

    public char getChar(String section, String key, char def)
    {
        String v = get(section, key);
        // Only the first char is kept: "yes" gives 'y'.
        return (v != null) ? v.charAt(0) : def;
    }

    public Character getCharacter(String section, String key, Character def)
    {
        String v = get(section, key);
        return (v != null) ? new Character(v.charAt(0)) : def;
    }

    public int getInt(String section, String key, int def)
    {
        String v = get(section, key);
        // A present value that is not a decimal int makes parseInt throw NumberFormatException;
        // the default covers only a missing key. The long, float and double getters behave the
        // same way.
        return (v != null) ? Integer.parseInt(v) : def;
    }

    public Integer getInteger(String section, String key, Integer def)
    {
        String v = get(section, key);
        return (v != null) ? Integer.valueOf(v) : def;
    }

    public long getLong(String section, String key, long def)
    {
        String v = get(section, key);
        return (v != null) ? Long.parseLong(v) : def;
    }

    public Long getLong(String section, String key, Long def)
    {
        String v = get(section, key);
        return (v != null) ? Long.valueOf(v) : def;
    }

    public float getFloat(String section, String key, float def)
    {
        String v = get(section, key);
        return (v != null) ? Float.parseFloat(v) : def;
    }

    public Float getFloat(String section, String key, Float def)
    {
        String v = get(section, key);
        return (v != null) ? Float.valueOf(v) : def;
    }

    public double getDouble(String section, String key, double def)
    {
        String v = get(section, key);
        return (v != null) ? Double.parseDouble(v) : def;
    }

    public Double getDouble(String section, String key, Double def)
    {
        String v = get(section, key);
        return (v != null) ? Double.valueOf(v) : def;
    }

    /**
     * A malformed locale is logged and the default returned.
     */
    public QsiLocale getLocale(String section, String key, QsiLocale def)
    {
        String v = get(section, key);
        try
        {
            // A malformed locale string makes QsiLocale throw MalformedLocaleException, which is
            // caught below.
            return (v != null) ? new QsiLocale(v) : def;
        }
        catch (MalformedLocaleException e)
        {
            // Logged at level 1, a warning.
            SessionLogFile.append(1, e.getMessage());
            return def;
        }
    }

    /**
     * A malformed URL is logged and the default returned.
     */
    public URL getURL(String section, String key, URL def)
    {
        String v = get(section, key);
        try
        {
            return (v != null) ? new URL(v) : def;
        }
        catch (MalformedURLException e)
        {
            // Logged at level 1, a warning, as for locales.
            SessionLogFile.append(1, e.getMessage());
            return def;
        }
    }

    public File getFile(String section, String key, File def)
    {
        String v = get(section, key);
        // Turns '/' into the platform's separator, so "logs/app" becomes "logs\app" on Windows.
        return (v != null) ? new File(v.replace('/', File.separatorChar)) : def;
    }

    /**
     * Writes the header as a comment, then each section as "[name]" and its
     * "key=value" lines.
     */
    public void save(PrintStream out, String header)
    {
        out.println("# " + header);
        // Hashtable enumeration has no fixed order, so sections, and the keys within them, can
        // come out in any order.
        for (Enumeration s = m_sections.keys(); s.hasMoreElements();)
        {
            String section = (String) s.nextElement();
            Properties p = (Properties) m_sections.get(section);
            out.println("[" + section + "]");
            for (Enumeration k = p.keys(); k.hasMoreElements();)
            {
                String key = (String) k.nextElement();
                out.println(key + "=" + p.getProperty(key));
            }
        }
    }
}
