/*
 * Adds a merchant id and a key id to SecureDocument. When no key id has been set, it is resolved
 * lazily from the matching Merchant's site id.
 */
package QSI.Merchant;

import QSI.QSISecurity.SecureDocument;

public abstract class MerchantDocument extends SecureDocument
{
	public static String CVS_ID = "@(#)$Id: MerchantDocument.java,v 1.2 2000/04/17 05:09:37 devuser1 Exp $";

    // Sets and Gets

    public void dump()
    {
		System.out.println("Merchant Id     : " + m_merchantId);
		System.out.println("Key Id         : " + m_keyId);

		super.dump();
    }

    /**
     * Looks up the key id through Merchant.getInstance and caches it in m_keyId. If no merchant is
     * found, the value stays null and the lookup runs again on the next call. A non-null value
     * from setKeyId skips the lookup entirely.
     */
    protected String getKeyId()
    {
		if (m_keyId == null)
		{
			Merchant merchant = Merchant.getInstance(getMerchantId());

			if (merchant != null)
			{
				m_keyId = merchant.getSiteID();
			}
		}
		
		return m_keyId; 
    }
    
    public String getMerchantId()
    {
        return m_merchantId;
    }

    public void setKeyId(String keyId)
    {
        m_keyId = keyId;
    }

    public void setMerchantId(String merchantId)
    {
        m_merchantId = merchantId;
    }

	//-----------------------
	// member data
	//-----------------------

    private String m_merchantId = null;
    protected String m_keyId = null;

   	//-----------------------
	// constructor
	//-----------------------

    protected MerchantDocument()
	{ 
    }

}
