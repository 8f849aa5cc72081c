/*
 * Serializable record holding a transaction type, transaction number and card number, filled
 * through the three-argument constructor or the setters; being Serializable lets it be written
 * with object streams.
 */
package QSI.QSISecurity;

import java.io.Serializable;

/** Holds the records for key info to be recovered for continued shopping and
* recurring transactions
*
* @version  $Revision: 1.2 $
*/

public class KeyRecord implements Serializable {

  public static String CVS_ID = "@(#)$Id: KeyRecord.java,v 1.2 1999/12/13 04:01:16 BenH Exp $";

  public KeyRecord() {
  }

  /**
   * Stores all three values as given, with no checks.
   */
  public KeyRecord(String transType_, long transNo_, String cardNo_) {
    m_transType = transType_;
    m_transNo = transNo_;
    m_clearCardNo  = cardNo_;
  }

  public String getClearCardNo() {
    return m_clearCardNo;
  }

  public long getTransNo() {
    return m_transNo;
  }

  public String getTransType() {
    return m_transType;
  }

  static public void main( String args[] ) {
  }
  public void setClearCardNo(String cardNo_) {
    m_clearCardNo = cardNo_;
  }
  public void setTransNo(long transNo_) {
    m_transNo = transNo_;
  }
  public void setTransType(String transType_) {
    m_transType = transType_;
  }
  /**
   * Two type values meant for m_transType, though the constructor and setters accept any string.
   */
  public static final String SHOPPING_TRANS = "shopTrans";
  public static final String RECURRING_TRANS = "recurTrans";
  private String         m_transType;
  private long           m_transNo;
  private String         m_clearCardNo;
}
