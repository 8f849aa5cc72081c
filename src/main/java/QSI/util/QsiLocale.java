package QSI.util;

import java.io.File;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class defines a set of constants and constructors to avoid usage of
 * string manipulation when using Locale objects as well as providing some
 * extra support services
 */
public class QsiLocale implements Serializable, Cloneable {
    public static String CVS_ID =
		    "@(#)$Id: QsiLocale.java,v 1.15 2000/02/08 04:52:38 chrisw Exp $";

    public static final QsiLocale ENGLISH = new QsiLocale(Locale.ENGLISH);
    public static final QsiLocale FRENCH = new QsiLocale(Locale.FRENCH);
    public static final QsiLocale GERMAN = new QsiLocale(Locale.GERMAN);
    public static final QsiLocale ITALIAN = new QsiLocale(Locale.ITALIAN);
    public static final QsiLocale JAPANESE = new QsiLocale(Locale.JAPANESE);
    public static final QsiLocale KOREAN = new QsiLocale(Locale.KOREAN);
    public static final QsiLocale CHINESE = new QsiLocale(Locale.CHINESE);
    public static final QsiLocale SIMPLIFIED_CHINESE = new QsiLocale(Locale.SIMPLIFIED_CHINESE);
    public static final QsiLocale TRADITIONAL_CHINESE = new QsiLocale(Locale.TRADITIONAL_CHINESE);
    public static final QsiLocale FRANCE = new QsiLocale(Locale.FRANCE);
    public static final QsiLocale GERMANY = new QsiLocale(Locale.GERMANY);
    public static final QsiLocale ITALY = new QsiLocale(Locale.ITALY);
    public static final QsiLocale JAPAN = new QsiLocale(Locale.JAPAN);
    public static final QsiLocale KOREA = new QsiLocale(Locale.KOREA);
    public static final QsiLocale CHINA = new QsiLocale(Locale.CHINA);
    public static final QsiLocale PRC = new QsiLocale(Locale.PRC);
    public static final QsiLocale TAIWAN = new QsiLocale(Locale.TAIWAN);
    public static final QsiLocale UK = new QsiLocale(Locale.UK);
    public static final QsiLocale US = new QsiLocale(Locale.US);
    public static final QsiLocale CANADA = new QsiLocale(Locale.CANADA);
    public static final QsiLocale CANADA_FRENCH = new QsiLocale(Locale.CANADA_FRENCH);

    /** This variable contains the encapsulated <code>Locale</code> value.
     */
    private Locale m_locale;

    /** The fallback locale searched when no file is found for this one.
     */
    private QsiLocale m_default;

    /**
     * Constructs a QsiLocale object from the concatenation of its parts;
     * e.g. "en_US_Windows".
     */
    public QsiLocale(String code)
					    throws MalformedLocaleException {
	// Separators next to each other are collapsed by StringTokenizer, so "en__US" gives two parts.
	StringTokenizer tk = new StringTokenizer(code, "_");
	try {
	    // One to three parts are accepted. Zero parts (an empty code) and four or more parts are
	    // both rejected.
	    switch (tk.countTokens()) {
		case 1:
		    m_locale = new Locale((String) tk.nextElement(), "");
		    break;
		case 2:
		    m_locale = new Locale(
			     (String) tk.nextElement(), (String) tk.nextElement());
		    break;
		case 3:
		    m_locale = new Locale(
			     (String) tk.nextElement(), (String) tk.nextElement(),
			     (String) tk.nextElement());
		    break;
		default:
		    throw new MalformedLocaleException(QsiError.BADLOCALE,
						       code);
	    }
	} catch (NoSuchElementException e) {
	    // This cannot run, because countTokens has already confirmed that enough tokens exist.
	    Assert.shouldNotReachHere();
	}
    }

    /**
     * Constructs a QsiLocale object from the concatenation of its parts;
     * that is, in this form, the QsiLocale will not have a variant.
     */
    public QsiLocale(String lang, String cntry) {
	m_locale = new Locale(lang, cntry);
    }

    /**
     * This constructor defines a QsiLocale object by instantiating an
     * underlying <code>Locale</code> object using the parameters
     * provided; e.g. new QsiLocale("en","US","Windows"). This is
     * equivalent to using the first constructor and providing
     * error checking.
     */
    public QsiLocale(String lang, String cntry, String vrnt) {
	m_locale = new Locale(lang, cntry, vrnt);
    }

    /**
     * This constructor creates a representation of the Locale object.
     */
    public QsiLocale(Locale locale) {
	m_locale = locale;
    }

    /**
     * This method clones the <code>QsiLocale</code> object.
     */
    public Object clone() {
	try {
	    // The copy is shallow, so m_default is shared with the clone.
	    return (super.clone());
	} catch (CloneNotSupportedException e) {
	    throw new InternalError();
	}
    }

    /**
     * This method compares <code>this</code> with the object provided
     * and return <code>true</code> if they are equal, <code>false</code>
     * otherwise. For obvious reasons, the classes need not be the same
     * but the other object must be an instance of either this class or
     * <code>Locale</code> and match the contents.
     *
     * @param   o   object to compare against this <code>Locale</code>.
     */
    public boolean equals(Object o) {
	// Equality depends only on m_locale, with m_default ignored, which matches hashCode. Equality
	// with a Locale holds on this side only, because Locale.equals never accepts a QsiLocale.
	if (this == o)
	    return (true);
	if (o instanceof QsiLocale) {
	    QsiLocale locale = (QsiLocale) o;
	    return (m_locale.equals(locale.m_locale));
	} else if (o instanceof Locale) {
	    Locale locale = (Locale) o;
	    return (m_locale.equals(locale));
	} else
	    return (false);
    }

    /**
     * This method delegates the corresponding method of the underlying
     * <code>Locale</code> class.
     */
    public String getCountry() {
	return (m_locale.getCountry());
    }

    /**
     * This method provides standard currency display format for the
     * <code>QsiLocale</code>.
     */
    public NumberFormat getCurrencyFormat() {
	return (NumberFormat.getCurrencyInstance(m_locale));
    }

    /**
     * This method returns the default locale set using
     * <code>setDefault</code>, if any.
     *
     * @see #setDefault
     */
    public QsiLocale getDefault() {
	return (m_default);
    }

    /**
     * Returns the country display name for the underlying <code>Locale</code>
     * the same way as the corresponding method of that instance.
     */
    public String getDisplayCountry() {
	return (m_locale.getDisplayCountry());
    }

    /**
     * Returns the country display name for the underlying <code>Locale</code>
     * the same way as the corresponding method of that instance.
     *
     * @param   locale   the locale to use.
     */
    public String getDisplayCountry(Locale locale) {
	return (m_locale.getDisplayCountry(locale));
    }

    /**
     * Returns the language display name for the underlying <code>Locale</code>
     * the same way as the corresponding method of that instance.
     */
    public String getDisplayLanguage() {
	return (m_locale.getDisplayLanguage());
    }

    /**
     * Returns the language display name for the underlying <code>Locale</code>
     * the same way as the corresponding method of that instance.
     *
     * @param   locale   the locale to use.
     */
    public String getDisplayLanguage(Locale locale) {
	return (m_locale.getDisplayLanguage(locale));
    }

    /**
     * This method delegates the corresponding method of the underlying
     * <code>Locale</code> class.
     *
     */
    public String getDisplayName() {
	return (m_locale.getDisplayName());
    }

    /**
     * This method delegates the corresponding method of the underlying
     * <code>Locale</code> class.
     *
     * @param   locale   the locale to use.
     */
    public String getDisplayName(Locale locale) {
	return (m_locale.getDisplayName(locale));
    }

    /**
     * This method delegates the corresponding method of the underlying
     * <code>Locale</code> class.
     */
    public String getDisplayVariant() {
	return (m_locale.getDisplayVariant());
    }

    /**
     * This method delegates the corresponding method of the underlying
     * <code>Locale</code> class.
     *
     * @param   locale   the locale to use.
     */
    public String getDisplayVariant(Locale locale) {
	return (m_locale.getDisplayVariant(locale));
    }

    /**
     * This is a convenience method which returns a File reference to
     * the "recommended" file for the given locale. The recommended
     * file is assumed to have a filename identical to the original
     * filename according to the following method:
     *
     * The language name: "de" (for German)<br>
     * an underscore ("_") and<br>
     * the country name: "DE" (for Germany)<br>
     * and optionally a variant name "WIN"<br>
     * separated by an underscore<br>
     * appended immediately before the file extension, if any.
     *
     * If the more "specific" name does not exist, then the variant and
     * the country are removed in turn. The files are looked for in the
     * following order, where the strings in angle brackets are variable:
     *
     * <BaseName>_<Language>_<Country>_<Variant><Extension>
     * <BaseName>_<Language>_<Country><Extension>
     * <BaseName>_<Language><Extension>
     *
     * then the same for the default locale, and finally
     *
     * <BaseName><Extension>
     *
     * @param   file            the base pathname for the file to be found.
     */
    public File getFile(File file) {
	return (getFile(file.getAbsolutePath()));
    }

    /**
     * This is a convenience method which returns a File reference to
     * the "recommended" file for the given locale.
     *
     * @param   directory       the path of the directory to be searched.
     * @param   file            the base filename for the file to be found.
     */
    public File getFile(File directory, String file) {
	return (getFile(directory.getPath(), file));
    }

    /**
     * This is a convenience method which returns a File reference to
     * the "recommended" file for the given locale.
     *
     * @param   file            the base pathname for the file to be found.
     */
    public File getFile(String file) {
	if (file == null)
	    throw new NullPointerException();
	File lf = null;
    // A locale-specific file is searched for first. If none is found, the search moves to the
    // default chain (m_default if set, otherwise the JVM default) and then to the bare base name.
    // The method returns null when nothing is readable.
    if (m_locale != null) {
       lf = getLocaleFile(file, m_locale);
	}
	if (lf == null) {
	    // m_default recurses through its own full getFile, including its own default chain and
	    // base-name fallback.
	    if (m_default != null)
		lf = m_default.getFile(file);
	    else
		lf = getLocaleFile(file, Locale.getDefault());
	}
	if (lf == null) {
	    lf = new File(file);

       // make debugging easier

      SessionLogFile.append(4, "looking for " + file);

	    if (! lf.canRead())
		lf = null;
	}
	return (lf);
    }

    /**
     * This is a convenience method which returns a File reference to
     * the "recommended" file for the given locale.
     *
     * @param   directory       the path of the directory to be searched.
     * @param   file            the base filename for the file to be found.
     */
    public File getFile(String directory, String file) {
	if (file == null)
	    throw new NullPointerException();
	if (directory != null) {
	    // This joins the parts with a single separator whether or not the directory already ends
	    // with one.
	    if (directory.endsWith(File.separator))
		return (getFile(directory + file));
	    else
		return (getFile(directory + File.separator + file));
	} else
	    return (getFile(file));
    }

    /**
     * Delegates to the Locale class of the underlying locale.
     *
     * @throws  MissingResourceException cannot find a standard ISO code
     * @see     java.util.Locale#getISO3Country
     */
    public String getISO3Country() throws MissingResourceException {
	return (m_locale.getISO3Country());
    }

    /**
     * Delegates to the Locale class of the underlying locale.
     *
     * @throws  MissingResourceException cannot find a standard ISO code
     * @see     java.util.Locale#getISO3Language
     */
    public String getISO3Language() throws MissingResourceException {
	return (m_locale.getISO3Language());
    }

    /**
     * This method delegates the corresponding method of the underlying
     * <code>Locale</code> class.
     */
    public String getLanguage() {
	return (m_locale.getLanguage());
    }

    /**
     * This method returns the contained locale object which this wrapper
     * class represents.
     */
    public Locale getLocale() {
	return (m_locale);
    }

    /**
     * The method which encapsulates the recommendation provided with the
     * <code>getFile</code> method.
     *
     * @param   file        the file name to be checked.
     * @param   locale      the locale which is requested
     * @see     #getFile(String)
     */
    private static File getLocaleFile(String file, Locale locale) {
	String name;
	String ext;
	int pos = file.lastIndexOf('.');
	// A dot counts as the extension only when it is in the last path element. For example,
	// "/a.b/c" has no extension.
	if (pos > file.lastIndexOf(File.separatorChar)) {
	    name = file.substring(0, pos);
	    ext = file.substring(pos);
	} else {
	    name = file;
	    ext = "";
	}
	// The suffix is shortened one "_part" at a time. For example, "_de_DE_WIN" becomes "_de_DE"
	// and then "_de", and the loop stops when only the leading "_" remains.
	String suffix = "_" + locale.toString();
	for (; ;) {
	    File lf = new File(name + suffix + ext);

       // make debugging easier
       SessionLogFile.append(4, "looking for " + lf);

	    if (lf.canRead())
		return (lf);
	    pos = suffix.lastIndexOf('_');
	    if (pos == 0)
		break;
	    else
		suffix = suffix.substring(0, pos);
	}
	return (null);
    }

 		/**
     * Gets the number format for the locale.
     */
    public NumberFormat getNumberFormat() {
	return (NumberFormat.getNumberInstance(m_locale));
    }

    /**
     * Gets the percentage format for the locale.
     */
    public NumberFormat getPercentageFormat() {
	return (NumberFormat.getPercentInstance(m_locale));
    }

/** This method delegates the corresponding method of the underlying
 * <code>Locale</code> class.
 */
public String getVariant() {
    return (m_locale.getVariant());
}

/**
 * This method return a hash code for the class based on the hash
 * code returned by the underlying locale interface.
 */
public int hashCode() {
    return (m_locale.hashCode());
}

/**
 * Returns whether a class exists for the given locale; e.g., using
 * QsiLocale.ITALY will look for the class<pre>
 * <resource locator>_it_IT</pre>
 * which will then be loaded and initialised.
 *
 * This routine is effectively a convenience shortcut for the
 * <code>Class.forName(String classname)</code> method.
 *
 * The class is reported as unsupported if <code>Class.forName</code>
 * throws <code>ClassNotFoundException</code>.
 */
public boolean isSupported(String locatorPrefix) {
    // For example, the prefix "X" with locale it_IT loads the class "X_it"... and loading the
    // class also initialises it.
    String className = locatorPrefix + "_" + m_locale.toString();
    try {
	  Class.forName(className);
    return (true);
    } catch (ClassNotFoundException e) {
	  return (false);
    }
}

	/**
     * Command line tester for this class.
     */
    public static void main(String []args) {
	try {
	    Assert.equals(new QsiLocale("it").toString(), "it");
	    Assert.equals(new QsiLocale("en_GB").toString(), "en_GB");
	    Assert.equals(new QsiLocale("no_NO_NY").toString(),
			  "no_NO_NY");
	    try {
		// Four parts must be rejected with MalformedLocaleException.
		new QsiLocale("no_NO_NY_xx");
		Assert.shouldNotReachHere();
	    } catch (MalformedLocaleException e) {
	    }
	    System.out.println("UNIT TEST SUCCEEDED");
	} catch (Exception e) {
	    System.out.println(e.getMessage());
	}
    }

    /**
     * This routine specifies a default "locale" to be sought should
     * a file not be located for the existing <code>Locale</code>
     * object.
     */
    public void setDefault(QsiLocale locale) {
	m_default = locale;
    }

/**
 * This method converts the <code>QsiLocale</code> object to a
 * <code>String</code> using the value of the underlying <code>locale</code>
 * object. If the object has not been successfully initialised then a
 * <code>NullPointerException</code> may result.
 */
public String toString() {
    return (m_locale.toString());
}
}
