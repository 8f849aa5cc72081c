package SET.Globeset.MPOS.SETHelper;

/**
 * Class that holds an object of different type. Type is determined by one
 * of the constants NULL, VOID_PTR, INT_PTR, STRING_PTR.
 */
public class TypeHolder {

	/**
	 * Holds a type tag, one int slot and one string, plus a byte buffer that carries raw data
	 * apart from the tag.
	 */
	public	static	String	CVS_ID	=	"@(#)$Id: TypeHolder.java,v 1.2 1999/09/13 03:04:35 devuser Exp $";

	/*
	* Data type of object
	*/
	public static final int NULL       = 0;
	public static final int VOID_PTR   = 1;
	public static final int INT_PTR    = 2;
	public static final int STRING_PTR = 3;

	/*
	* Private attributes
	*/
	private int     m_type    = NULL;
	/**
	 * The void and int accessors share this one slot, so setting either overwrites the other.
	 */
	private int     m_ptr     = 0;
	private String  m_string  = "";

	/**
	 * Stays null until setByteArray is called.
	 */
	private byte[]	m_byteBuffer;
	
	/**
	 * Creates a void* type
	 */
	public TypeHolder()
	{
		this.m_type = VOID_PTR;
	}

	/**
	 * Instantiates a TypeHolder based on the type specified. This should
	 * not be used for type STRING_PTR (see TypeHolder(String) constructor)
	 * @param type The type of this TypeHolder
	 */
	public TypeHolder(int type) 
	{
		// Any value outside VOID_PTR..STRING_PTR, NULL included, falls back to VOID_PTR.
		if ((type >= VOID_PTR) && (type <= STRING_PTR)) 
		{
			m_type = type;
		} 
		else 
		{
			m_type = VOID_PTR;
		}
	}

	/**
	* Instantiates a TypeHolder for String pointer type
	* @param str The string to store in TypeHolder
	*/
	public TypeHolder(String str) 
	{
		m_type = STRING_PTR;
		m_string = str;
	}

	/**
	 * @param byteBuffer The byte buffer to set.
	 */
	public void setByteArray( byte[] byteBuffer)
	{
		m_byteBuffer	=	byteBuffer;
	}
	
	/**
	 * Returns the stored array itself, not a copy, so changes made through it show in the holder.
	 */
	public byte[] getByteArray()
	{
		return	m_byteBuffer;
	}
	

	/**
	 * @return Int value pointed to by this TypeHolder
	 */
	public int getIntPtr() 
	{
		return this.m_ptr;
	}

	/**
	* @param str Sets the the String pointed to by this TypeHolder
	*/
	public void setStringPtr(String str) 
	{
		this.m_string = str;
	}

	/**
	* @return The String pointed to by this TypeHolder
	*/
	public String getStringPtr() 
	{
		return this.m_string;
	}

	/**
	 * @param ptr Sets the value of the type this TypeHolder is pointing to.
	 */
	public void setVoidPtr(int ptr) 
	{
		this.m_ptr = ptr;
	}

	/**
	 * @return The value this TypeHolder is pointing to
	 */
	public int getVoidPtr() 
	{
		return this.m_ptr;
	}

	/**
	 * @param ptr Sets the int value of the type this TypeHolder is pointing to.
	 */
	public void setIntPtr(int ptr) 
	{
		this.m_ptr = ptr;
	}

	public static void main(String[] args)
	{
	}

}		// TypeHolder
