package QSI.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

/**
 * This class extends Java's Properties class by adding methods which convert
 * saved string data to other supported types.
 */
public class PropertyFile extends Properties {
    public static String CVS_ID =
			 "@(#)$Id: PropertyFile.java,v 1.19 2000/04/28 04:40:30 alexk Exp $";

    /**
     * The file attached to this object, read by load and written by save.
     * @see     #load()
     * @see     #save(String)
     */
    protected File m_file;

    /**
     * The no-argument constructor is private so that every instance has an attached file; getPath,
     * load and save all dereference m_file.
     */
    private PropertyFile() {
    }

    /**
     * Creates an instance of this class and loads the contents of the file
     * provided into it.
     * @see     java.util.Properties#load(InputStream)
     */
    public PropertyFile(File file) {
	// The file must be set before load() runs, because load reads from m_file. A missing or
	// unreadable file does not throw: load logs the error and leaves the table empty.
	m_file = file;
        SessionLogFile.append
	   ("Loading property data: " + m_file.getAbsolutePath());
	load();
    }

    /**
     * Creates an instance of this class and loads the contents of the file
     * provided into it.
     * @see     java.util.Properties#load(InputStream)
     */
    public PropertyFile(File directory, String name) {
	// When the directory is null, java.io.File resolves the name on its own, relative to the
	// working directory.
	this(new File(directory, name));
    }

    /**
     * Creates an instance of this class and loads the contents of the file
     * provided into it.
     * @see     java.util.Properties#load(InputStream)
     */
    public PropertyFile(String path) {
	this(new File(path));
    }

    /**
     * Creates an instance of this class and loads the contents of the file
     * provided into it.
     * @see     java.util.Properties#load(InputStream)
     */
    public PropertyFile(String directory, String name) {
	this(new File(directory, name));
    }

    /**
     * Check an entry's property.
     */
    private static boolean checkEntry(PropertyFile p, String key,
					 String def, String expect) {
	String str;
	// A null default calls the one-argument getString, so a missing key gives null rather than a
	// default.
	if (def == null)
	    str = p.getString(key);
	else
	    str = p.getString(key, def);
	// This passes when both values are null, or when both are non-null and equal. It fails when
	// exactly one of them is null or when the strings differ.
	if ((str != null || expect != null)
		&& (str == null || expect == null
		|| ! str.toString().equals(expect.toString()))) {
	    System.out.println("**** FAILED: " + key);
	    System.out.println("Expected: \"" + expect + "\"");
	    System.out.println("Got: \"" + str + "\"");
	    return (false);
	} else {
	    System.out.println("PASSED: " + key);
	    return (true);
	}
    }

    /**
     * Checks the typed accessors of a ProfileData instance.
     */
    private static boolean checkTypes()
							  throws Exception {
	// Every check is ANDed into chk, so one failure makes the whole result false while the rest
	// still run.
	boolean chk = true;
	ProfileData profile = new ProfileData();
	profile.put("test", "boolean", true);
	profile.put("test", "char", 'Q');
	profile.put("test", "int", 123);
	profile.put("test", "long", 123456789L);
	profile.put("test", "float", 1.2);
	profile.put("test", "double", 123.456789);
	Boolean booleanInput = new Boolean(true);
	Character characterInput = new Character('P');
	Integer integerInput = new Integer(1234);
	Long longInput = new Long(1234567890L);
	Float floatInput = new Float(1.23);
	Double doubleInput = new Double(123.45678901);
	QsiLocale localeInput = new QsiLocale("ab_cd_ef");
	URL urlInput = new URL("http://localhost/something.html");
	File fileInput = new File("C:/Robin/something.txt");
	profile.put("test", "Boolean", booleanInput);
	profile.put("test", "Character", characterInput);
	profile.put("test", "Integer", integerInput);
	profile.put("test", "Long", longInput);
	profile.put("test", "Float", floatInput);
	profile.put("test", "Double", doubleInput);
	profile.put("test", "QsiLocale", localeInput);
	profile.put("test", "URL", urlInput);
	profile.put("test", "File", fileInput);
	// The primitive getters are read back with defaults that differ from the stored values, so a
	// lookup that falls back to the default fails the check.
	chk &= profile.getBoolean("test", "boolean", false);
	chk &= profile.getChar("test", "char", ' ') == 'Q';
	chk &= profile.getInt("test", "int", 0) == 123;
	chk &= profile.getLong("test", "long", 0L) == 123456789L;
	// The float check compares with 1.2f, not the double literal 1.2. The value parsed back from
	// the stored text rounds to the float nearest 1.2, which is not equal to the double 1.2.
	chk &= profile.getFloat("test", "float", 0.0F) == 1.2f;
	chk &= profile.getDouble("test", "double", 0.0) == 123.456789;
	Boolean booleanDefault = new Boolean(false);
	Character characterDefault = new Character('B');
	Integer integerDefault = new Integer(0);
	Long longDefault = new Long(0L);
	Float floatDefault = new Float(0.0);
	Double doubleDefault = new Double(0.0);
	QsiLocale localeDefault = QsiLocale.ENGLISH;
	URL urlDefault = new URL("http://localhost/something-else.html");
	File fileDefault = new File("C:/Robin/something-else.txt");
	chk &= profile.getBoolean("test", "Boolean", booleanDefault).equals(booleanInput);
	// Each misspelled key checks that the default is returned unchanged when the key is absent.
	chk &= profile.getBoolean("test", "BooleaX", booleanDefault).equals(booleanDefault);
	chk &= profile.getCharacter("test", "Character", characterDefault).equals(characterInput);
	chk &= profile.getCharacter("test", "CharacteX", characterDefault).equals(characterDefault);
	chk &= profile.getInteger("test", "Integer", integerDefault).equals(integerInput);
	chk &= profile.getInteger("test", "IntegeX", integerDefault).equals(integerDefault);
	chk &= profile.getLong("test", "Long", longDefault).equals(longInput);
	chk &= profile.getLong("test", "LonX", longDefault).equals(longDefault);
	chk &= profile.getFloat("test", "Float", floatDefault).equals(floatInput);
	chk &= profile.getFloat("test", "FloaX", floatDefault).equals(floatDefault);
	chk &= profile.getDouble("test", "Double", doubleDefault).equals(doubleInput);
	chk &= profile.getDouble("test", "DoublX", doubleDefault).equals(doubleDefault);
	chk &= profile.getLocale("test", "QsiLocale", localeDefault).equals(localeInput);
	chk &= profile.getLocale("test", "QsiLocalX", localeDefault).equals(localeDefault);
	chk &= profile.getURL("test", "URL", urlDefault).equals(urlInput);
	chk &= profile.getURL("test", "URX", urlDefault).equals(urlDefault);
	chk &= profile.getFile("test", "File", fileDefault).equals(fileInput);
	chk &= profile.getFile("test", "FilX", fileDefault).equals(fileDefault);
	profile.save(System.out, "This is a heading");
	return (chk);
    }

    /**
     * Attempts to extract a Boolean value from the parsed property values
     * using the indicated key value returning null if unsuccessful.
     */
    public Boolean getBoolean(String key) {
	return (getBoolean(key, (Boolean) null));
    }

    /**
     * Attempts to extract a Boolean value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public Boolean getBoolean(String key, Boolean def) {
	// A missing key gives the default. Boolean.valueOf returns false, never null, for any text
	// other than "true" in any case, so a present but unrecognised value gives FALSE and not def.
	Boolean value = null;
	String valueString = getProperty(key);
	if (valueString != null)
	    value = Boolean.valueOf(valueString.trim());
	return (value != null ? value : def);
    }

    /**
     * Attempts to extract a boolean value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public boolean getBoolean(String key, boolean def) {
	// Leading and trailing whitespace is trimmed before parsing. Any text other than "true" in any
	// case gives false, and the default is used only when the key is absent.
	String valueString = getProperty(key);
	if (valueString != null)
	    return (Boolean.valueOf(valueString.trim()).booleanValue());
	else
	    return (def);
    }

    /**
     * Attempts to extract a char value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public char getChar(String key, char def) {
	// The value is not trimmed, so a leading space is returned as the character. An empty value
	// throws StringIndexOutOfBoundsException.
	String valueString = getProperty(key);
	if (valueString != null)
	    return (valueString.charAt(0));
	else
	    return (def);
    }

    /**
     * Attempts to extract a Character value from the parsed property values
     * using the indicated key value returning null if unsuccessful.
     */
    public Character getCharacter(String key) {
	return (getCharacter(key, (Character) null));
    }

    /**
     * Attempts to extract a Character value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public Character getCharacter(String key, Character def) {
	Character value = null;
	String valueString = getProperty(key);
	// An empty value throws StringIndexOutOfBoundsException instead of falling back to def.
	if (valueString != null)
	    value = new Character(valueString.charAt(0));
	return (value != null ? value : def);
    }

    /**
     * Attempts to extract a Country value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public Country getCountry(String key, Country def) {
	Country value = null;
	String valueString = getProperty(key);
	// Falling back to def when the value is null covers Country.getInstance returning null for
	// text it does not recognise.
	if (valueString != null)
	    value = Country.getInstance(valueString.trim());
	return (value != null ? value : def);
    }

    /**
     * Attempts to extract a Currency value from the parsed property values
     * using the indicated key value returning null if unsuccessful.
     */
    public Currency getCurrency(String key) {
	return (getCurrency(key, (Currency) null));
    }

    /**
     * Attempts to extract a Currency value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public Currency getCurrency(String key, Currency def) {
	Currency value = null;
	String valueString = getProperty(key);
	// As with getCountry, a null from Currency.getInstance makes the method return def.
	if (valueString != null)
	    value = Currency.getInstance(valueString.trim());
	return (value != null ? value : def);
    }

    /**
     * Attempts to extract a Date value from the parsed property values
     * using the indicated key value and date format returning the default
     * if unsuccessful.
     */
    public Date getDateTime(String key, String def, DateFormat format) {
	Date date = null;
	String str = getProperty(key);
	// A missing key passes null to parse, which throws. That exception and any parse error are
	// swallowed here, so the method goes on to try the default text.
	try { date = format.parse(str); } catch(Exception e) { }
	// If the default text also fails to parse, or is null, the result is null.
	if (date == null) try { date = format.parse(def); } catch(Exception e) { }
	return (date);
    }

    /**
     * Attempts to extract a Date value from the parsed property values
     * using the indicated key value and date format returning null
     * if unsuccessful.
     */
    public Date getDateTime(String key, DateFormat format) {
	return (getDateTime(key, (String) null, format));
    }

    /**
     * Attempts to extract a Double value from the parsed property values
     * using the indicated key value returning null if unsuccessful.
     */
    public Double getDouble(String key) {
	return (getDouble(key, (Double) null));
    }

    /**
     * Attempts to extract a double value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public double getDouble(String key, double def) throws NumberFormatException {
	// Unlike the boxed overloads, only an absent key gives def. Text that is present but not
	// numeric throws NumberFormatException to the caller.
	String valueString = getProperty(key);
	if (valueString != null)
	    return (Double.valueOf(valueString.trim()).doubleValue());
	else
	    return (def);
    }

    /**
     * Attempts to extract a Double value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public Double getDouble(String key, Double def) {
	Double value = null;
	String valueString = getProperty(key);
	// Text that is present but not numeric throws NumberFormatException here as well; def covers
	// only an absent key.
	if (valueString != null)
	    value = Double.valueOf(valueString.trim());
	return (value != null ? value : def);
    }

    /**
     * Attempts to extract a File value from the parsed property values
     * using the indicated key value returning null if unsuccessful.
     */
    public File getFile(String key) {
	return (getFile(key, (File) null));
    }

    /**
     * Attempts to extract a File value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public File getFile(String key, File def) {
	File file = null;
	String str = getProperty(key);
	if (str != null) {
	    // Forward slashes in the stored path are converted to the platform separator, so one file
	    // can hold portable paths. For example, "a/b.txt" on Windows becomes "a\b.txt".
	    str = str.trim().replace('/', File.separatorChar);
	    file = new File(str);
	}
	return (file != null ? file : def);
    }

    /**
     * Attempts to extract a File value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public File getFile(String key, File directory, String def) {
	File file = getFile(key, def);
	// For a relative result, only the last name element is kept and placed under the given
	// directory. For example, "sub/x.txt" with directory D becomes D/x.txt, and the "sub" part is
	// dropped.
	if (! file.isAbsolute())
	file = new File(directory, file.getName());
	return (file);
    }

    /**
     * Attempts to extract a File value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public File getFile(String key, String def) {
	// def must not be null, because it is normalised here before the lookup. The replace step
	// gives the default the same slash handling that getFile applies to stored values.
	return (getFile(key, new File(def.replace('/', File.separatorChar))));
    }

    /**
     * Attempts to extract a Float value from the parsed property values
     * using the indicated key value returning null if unsuccessful.
     */
    public Float getFloat(String key) {
	return (getFloat(key, (Float) null));
    }

    /**
     * Attempts to extract a float value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public float getFloat(String key, float def) throws NumberFormatException {
	String valueString = getProperty(key);
	if (valueString != null)
	    return (Float.valueOf(valueString.trim()).floatValue());
	else
	    return (def);
    }

    /**
     * Attempts to extract a Float value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public Float getFloat(String key, Float def) {
	Float value = null;
	String valueString = getProperty(key);
	if (valueString != null)
	    value = Float.valueOf(valueString.trim());
	return (value != null ? value : def);
    }

    /**
     * Attempts to extract a integer value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public int getInt(String key, int def) throws NumberFormatException {
	String valueString = getProperty(key);
	if (valueString != null)
	    return (Integer.parseInt(valueString.trim()));
	else
	    return (def);
    }

    /**
     * Attempts to extract a Integer value from the parsed property values
     * using the indicated key value returning null if unsuccessful.
     */
    public Integer getInteger(String key) {
	return (getInteger(key, (Integer) null));
    }

    /**
     * Attempts to extract a Integer value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public Integer getInteger(String key, Integer def) {
	Integer value = null;
	String valueString = getProperty(key);
	if (valueString != null)
	    value = Integer.valueOf(valueString.trim());
	return (value != null ? value : def);
    }

    /**
     * Attempts to extract a Locale value from the parsed property values
     * using the indicated key value returning null if unsuccessful.
     */
    public QsiLocale getLocale(String key) {
	return (getLocale(key, (QsiLocale) null));
    }

    /**
     * Attempts to extract a Locale value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public QsiLocale getLocale(String key, QsiLocale def) {
	QsiLocale value = null;
	// A malformed locale is logged at level 1 and treated as absent, so def is returned rather
	// than an exception.
	try {
	    String valueString = getProperty(key);
	    if (valueString != null)
		value = new QsiLocale(valueString.trim());
	} catch (MalformedLocaleException e) {
	    SessionLogFile.append(1, e.getMessage());
	}
	return (value != null ? value : def);
    }

    /**
     * Attempts to extract a Long value from the parsed property values
     * using the indicated key value returning null if unsuccessful.
     */
    public Long getLong(String key) {
	return (getLong(key, (Long) null));
    }

    /**
     * Attempts to extract a long value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public long getLong(String key, long def) throws NumberFormatException {
	String valueString = getProperty(key);
	if (valueString != null)
	    return (Long.parseLong(valueString.trim()));
	else
	    return (def);
    }

    /**
     * Attempts to extract a Long value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public Long getLong(String key, Long def) {
	Long value = null;
	String valueString = getProperty(key);
	// Invalid text throws NumberFormatException; def covers only an absent key.
	if (valueString != null)
	    value = Long.valueOf(valueString.trim());
	return (value != null ? value : def);
    }

    /**
     * Gets the path to the data file.
     */
    public String getPath() {
	return (m_file.getPath());
    }

    /**
     * Gets the value of the specified property from the file.
     */
    public String getString(String key) {
	return (getProperty(key));
    }

    /**
     * Gets the value of the specified property from the file.
     */
    public String getString(String key, String def) {
	return (getProperty(key, def));
    }

    /**
     * Attempts to extract a Time Zone value from the parsed property values
     * using the indicated key value returning null if unsuccessful.
     */
    public TimeZone getTimeZone(String key) {
	return (getTimeZone(key, (TimeZone) null));
    }

    /**
     * Attempts to extract a Time Zone value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public TimeZone getTimeZone(String key, TimeZone def) {
	TimeZone value = null;
	String valueString = getProperty(key);
	if (valueString != null)
	    value = TimeZone.getTimeZone(valueString.trim());
	return (value != null ? value : def);
    }

    /**
     * Attempts to extract a URL value from the parsed property values
     * using the indicated key value returning null if unsuccessful.
     */
    public URL getURL(String key) {
	return (getURL(key, (URL) null));
    }

    /**
     * Attempts to extract a URL value from the parsed property values
     * using the indicated key value returning the default if unsuccessful.
     */
    public URL getURL(String key, URL def) {
	URL value = null;
	try {
	    String valueString = getProperty(key);
	    if (valueString != null)
		value = new URL(valueString.trim());
	} catch (MalformedURLException e) {
	    SessionLogFile.append(1, e.getMessage());
	}
	return (value != null ? value : def);
    }

    /**
     * Loads the properties from the file attached to this object.
     *
     * @see     java.util.Properties#load(InputStream)
     */
    public void load() {
	try {
	    // The stream is closed whether load(source) throws or not. Every failure is logged and
	    // swallowed, so callers cannot tell an absent file from an empty one.
	    FileInputStream source = new FileInputStream(m_file);
	    try {
		load(source);
	    } finally {
		source.close();
	    }
	} catch (Exception e) {
	    SessionLogFile.append("Property data load error: "
		+ m_file.getAbsolutePath() + ": " + e.getMessage() + ": "
		+  e.getClass().getName());
	}
    }

    /**
     * Command line tester for this class.
     */
    public static void main(String []args) {
	try {
	    PropertyFile p = new PropertyFile("test.properties");
	    boolean chk = true;
	    // These checks expect a test.properties file in the working directory with the listed
	    // keys. key99 must be absent; key98 must be absent so that its default is returned.
	    chk &= checkEntry(p, "key1", null, "value1");
	    chk &= checkEntry(p, "key2", null, "value2 with linefeed in the middle");
	    chk &= checkEntry(p, "key3", null, "value3 with special chars: \\ \t \r \n");
	    chk &= checkEntry(p, "key4", null, "value4 with unicode: \"Q\u3040\"");
	    chk &= checkEntry(p, "key99", null, null);
	    chk &= checkEntry(p, "key98", "default", "default");
	    p.store(System.out, "This is a heading");
	    // The non-short-circuit & makes checkTypes run even when an earlier check has already
	    // failed.
	    if (chk & checkTypes())
		System.out.println("UNIT TEST SUCCEEDED");
	    else
		System.out.println("**** UNIT TEST FAILED");
	} catch (Exception e) {
	    System.out.println(e.getMessage());
	}
    }

    /**
     * Calls the Hashtable method <code>put</code>. Provided for
     * parallelism with the <code>getChar</code>.
     *
     * @param key   the key to be placed into this property list.
     * @param value the value corresponding to key.
     * @see #getChar
     */
    public void put(String key, char value) {
	// Every put overload stores a String, because Properties.getProperty returns null for values
	// that are not Strings and the typed getters would not see them.
	super.put(key, new Character(value).toString());
    }

    /**
     * Calls the Hashtable method <code>put</code>. Provided for
     * parallelism with the <code>getDouble</code>.
     *
     * @param key   the key to be placed into this property list.
     * @param value the value corresponding to key.
     * @see #getDouble
     */
    public void put(String key, double value) {
	super.put(key, Double.toString(value));
    }

    /**
     * Calls the Hashtable method <code>put</code>. Provided for
     * parallelism with the <code>getFloat</code>.
     *
     * @param key   the key to be placed into this property list.
     * @param value the value corresponding to key.
     * @see #getFloat
     */
    public void put(String key, float value) {
	super.put(key, Float.toString(value));
    }

    /**
     * Calls the Hashtable method <code>put</code>. Provided for
     * parallelism with the <code>getInt</code>.
     *
     * @param key   the key to be placed into this property list.
     * @param value the value corresponding to key.
     * @see #getInt
     */
    public void put(String key, int value) {
	super.put(key, Integer.toString(value));
    }

    /**
     * Calls the Hashtable method <code>put</code>. Provided for
     * parallelism with the <code>getLong</code>.
     *
     * @param key   the key to be placed into this property list.
     * @param value the value corresponding to key.
     * @see #getLong
     */
    public void put(String key, long value) {
	super.put(key, Long.toString(value));
    }

    /**
     * Put a descriptive value into this profile by calling the Hashtable
     * method <code>put</code>.
     *
     * @param key   the key to be placed into this property list.
     * @param value the value corresponding to key.
     */
    public void put(String key, Object value) {
	// A null value throws NullPointerException when its toString is called.
	super.put(key, value.toString());
    }

    /**
     * Calls the Hashtable method <code>put</code>. Provided for
     * parallelism with the <code>getBoolean</code>.
     *
     * @param key   the key to be placed into this property list.
     * @param value the value corresponding to key.
     * @see #getBoolean
     */
    public void put(String key, boolean value) {
	super.put(key, new Boolean(value).toString());
    }

    /**
     * Stores the contents of this table to the file named by the property
     * object originally provided, this is done using a temporary file to
     * avoid rendering the original unreadable in the event of a hard disk or
     * other unexpected failure.
     *
     * @param header a description of the property list.
     * @see     java.util.Properties#store(OutputStream, String)
     */
    public void save(String header) {
	// The new contents are written to "<path>.save" first, so the old file is removed only after a
	// complete write. For example, "app.properties" is written as "app.properties.save" and then
	// renamed.
	File tmpfile = new File(m_file.getPath() + ".save");
	try {
	    FileOutputStream dest = new FileOutputStream(tmpfile);
	    try {
		store(dest, header);
	    } finally {
		dest.close();
	    }
	    // The old file is deleted first because renameTo may fail when the target exists on some
	    // platforms. The results of delete and renameTo are not checked, so a failed rename leaves
	    // the data only in the .save file.
	    m_file.delete();
	    tmpfile.renameTo(m_file);
	} catch (Exception e) {
	    SessionLogFile.append("Profile data save error: "
		+ m_file.getPath() + ": " + e.getMessage());
	    // The partial temporary file is removed on error, and the original is left as it was.
	    tmpfile.delete();
	}
    }
}
