/*
 * Defines a fixed, closed set of severity-tagged numeric message codes and turns each into log
 * text or localised user text. Each constant is built through the error, warn or info factory, and
 * the private constructor adds it to a shared Vector, so that registry holds every instance in
 * declaration order. getInstance and readResolve look codes up in that registry, so deserialised
 * values resolve to the same objects and identity equality holds. The first call to getLogString
 * or getUserString runs loadConfig, which reads a property file to choose the log resource bundle
 * and the base name of the user bundle. The short code from toString, such as "E5000", is the key
 * used in both bundles.
 */
package QSI.util;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class encapsulates the QSI "Error" message.  Each QsiError instance
 * has a severity (error, warning, or information), an identifying numeric
 * code, and a message.  This class is serializable.
 * <p>This class provides user and log messages for an error.
 */
public class QsiError implements Serializable {
  static public String CVS_ID
    = "@(#)$Id: QsiError.java,v 1.121 2000/05/08 04:42:32 devuser Exp $";

  /**
   * The known QsiError objects.
   */
  public static final QsiError UNDEFINED = error(5000);
  /**
   * Each factory call runs the constructor during class initialisation, so these constants enter
   * the registry in the order they are declared. getInstance scans in that same order.
   */
  public static final QsiError BADDO = warn(5001);
  public static final QsiError BADDO_NOTENUFFIELDS = warn(5002);
  public static final QsiError BADDO_TOOMANYFIELDS = warn(5003);
  public static final QsiError BADDO_SESSIONID = warn(5004);
  public static final QsiError BADDO_MERCHANTID = warn(5005);
  public static final QsiError BADDO_AMOUNT = warn(5006);
  public static final QsiError BADDO_LOCALE = warn(5007);
  public static final QsiError BADDO_VERSION = error(5008);
  public static final QsiError BADDO_EXTRAPARAMS = error(5009);
  public static final QsiError BADDR = warn(5020);
  public static final QsiError BADDR_NOTENUFFIELDS = warn(5021);
  public static final QsiError BADDR_TOOMANYFIELDS = warn(5022);
  public static final QsiError BADDR_SESSIONID = warn(5023);
  public static final QsiError BADDR_MERCHANTID = warn(5024);
  public static final QsiError BADDR_AMOUNT = warn(5025);
  public static final QsiError BADDR_LOCALE = warn(5026);
  public static final QsiError DR_IDERROR = error(5027);
  public static final QsiError BADDRDELIVERYURL = error(5028);
  public static final QsiError BADDRDELIVERYIO = error(5029);
  public static final QsiError BADTRANSLOGSTRING = error(5030);
  public static final QsiError BADTRANSLOG_NOTENUFFIELDS = error(5031);
  public static final QsiError BADTRANSLOG_TOOMANYFIELDS = error(5032);
  public static final QsiError BADTRANSLOG_AMOUNT = error(5033);
  public static final QsiError BADTRANSLOG_LOCALE = error(5034);
  public static final QsiError TRANSLOGFILEERROR = error(5035);

  /**
   * The severity chosen here by error, warn or info fixes the leading letter of the key and the
   * answers of isError, isWarning and isInformation. It cannot be changed later.
   */
  public static final QsiError BADQFTMESSAGE = error(5040);
  
  public static final QsiError BADACQUIRERTYPE = error(5041);
  public static final QsiError BADTRANSPORTTYPE = error(5042);
  public static final QsiError BADMESSAGETYPE = error(5043);
  public static final QsiError BADMERCHANTTRANSMODE = error(5044);
  public static final QsiError BADTRANSCOUNTERTYPE = error(5045);
  public static final QsiError DECRYPTSECUREMSGNOTFROMCLIENT = error(5046);
  public static final QsiError QSISIGNERREADFROMSTREAMEXCEPTION = error(5047);
  public static final QsiError DOCOMCREATIONEXCEPTION = error(5048);
  public static final QsiError PAYMENTCLIENTRECEIPTEXCEPTION = error(5049);
  public static final QsiError INVALID_PERMISSION = error(5050);

  public static final QsiError UNSATISFIEDLINK = error(5051);

  public static final QsiError BADMERCHANTID = error(5052);

  public static final QsiError BADTRANSMISSION = error(5053);
  public static final QsiError BADPARSER = error(5054);
  public static final QsiError BADACQUIRERRESPONSE = error(5055);

  public static final QsiError TRACEFILEERROR = error(5056);

  public static final QsiError BADCOOKIE = warn(5057);

  public static final QsiError REMOTE = error(5058);

  public static final QsiError BADSESSION = warn(5059);
  public static final QsiError BADLOCALE = error(5060);
  public static final QsiError BADPAYMENTTYPE = error(5061);
  public static final QsiError NOPAYMENTTYPES = error(5062);
  public static final QsiError BADGATEWAY = error(5063);
  public static final QsiError BADSESSIONVALUE = error(5064);
  public static final QsiError RUNTIMEEXCEPTION = error(5065);
  public static final QsiError BADPARAM = error(5066);

  public static final QsiError FILEBACKUPFAIL = error(5070);
  public static final QsiError FILESAVEFAIL = error(5071);
  public static final QsiError FILEIOERROR = error(5072);

  public static final QsiError FILENOTFOUND = error(5073);

  public static final QsiError DB_SQLERROR = error(5080);
  public static final QsiError DB_NODATABASE = error(5081);
  public static final QsiError DB_NOCONNECT = error(5082);
  public static final QsiError DB_BADROWCOUNT = error(5083);
  public static final QsiError DB_BADVALUEFORMAT = error(5084);
  public static final QsiError DB_BADLINECOUNT = error(5085);
  public static final QsiError DB_DUPPRIMARYAGENT = error(5086);

  public static final QsiError DB_UNKNOWNDATABASETYPE = warn(5087);

  public static final QsiError ILLEGALUSERNAME = error(5090);

  /**
   * An information-level constant makes isError and isWarning both return false, even inside a
   * block made mostly of errors.
   */
  public static final QsiError ILLEGALPASSWORD = info(5091);


  // Secure implementation errors
  public static final QsiError QSISECURENEWKEYEXCEPTION
    = error(5120);
  public static final QsiError QSISECUREBADKEYFILE
    = error(5121);
  public static final QsiError QSISECUREBADKEYSTORE
    = error(5122);
  public static final QsiError QSISECUREBADKEYRETRIEVE
    = error(5123);
  public static final QsiError BADDO_WNGENCRYPTFMT
    = error(5124);
  public static final QsiError BADDO_WNGENCRYPTSIG
    = error(5125);
  public static final QsiError BADTRANSMODE
    = error(5126);
  public static final QsiError QSISECUREBADUSERID
    = error(5127);
  public static final QsiError QSIBADJCE_KEYID
    = error(5128);
  public static final QsiError QSIBADJCE_DECRYPT
    = error(5129);
  public static final QsiError QSIBADJCE_ENCRYPT
    = error(5130);
  public static final QsiError QSIBADJCE_ALGORITHM
    = error(5131);
  public static final QsiError QSIBADJCE_KEY
    = error(5132);
  public static final QsiError QSIBADSIGNATURE_KEY
    = error(5133);
  public static final QsiError QSIBADRSA_DECRYPT
    = error(5134);
  public static final QsiError QSIBADRSA_ENCRYPT
    = error(5135);
  public static final QsiError SECURECGIPARAMBADKEYFILE
    = error(5136);
  public static final QsiError SECURECGIPARAMBADPRIVKEY
    = error(5137);
  public static final QsiError SECURECGIPARAMBADPUBKEY
    = error(5138);
  public static final QsiError SECUREBASECONSTRUCT
    = error(5139);
  public static final QsiError ACQIRER_ILLEGAL
    = error(5140);

  public static final QsiError TRANS_NORMALERROR
    = error(5141);
  public static final QsiError TRANS_RECONCILIATIONERROR
    = error(5142);
  public static final QsiError COUNTER_EXCEEDMAXERROR
    = error(5143);
  public static final QsiError TERMPOOL_ERROR
    = error(5144);
  public static final QsiError TERMINAL_GENERICERROR
    = error(5145);
  /**
   * The two terminal-capacity codes are warnings, so isWarning is true for them while their
   * neighbouring terminal codes report isError.
   */
  public static final QsiError TERMINAL_NEARLY_FULL
    = warn(5146);
  public static final QsiError TERMINAL_FULL
    = warn(5147);

  // Card utils errors
  public static final QsiError BADISSUENUMLENGTH
    = info(5150);
  /**
   * Most card-check codes in this block are information level, so callers that test isError get
   * false for them. BADCARDTYPE is the only error-level code in the block.
   */
  public static final QsiError BADCREDITCARD_SPECS
    = info(5151);
  public static final QsiError BADCREDITCARD_IN_DB
    = info(5152);
  public static final QsiError BADCARDLENGTH
    = info(5153);
  public static final QsiError BADCARDNUMBER
    = info(5154);
  public static final QsiError BADCARDPREFIX
    = info(5155);
  public static final QsiError BADCARDCHECKDIGIT
    = info(5156);
  public static final QsiError BADCARDEXPIRYDATE
    = info(5157);
  public static final QsiError BADCARDDATELENGTH
    = info(5158);
  public static final QsiError BADCARDTYPE
    = error(5159);
  public static final QsiError BADCARDSECURECODE
    = info(5160);
  public static final QsiError BADCARDCUSTREFNO
    = info(5161);

  public static final QsiError BADACK_NOTENUFFIELDS = warn(5180);
  public static final QsiError BADACK_TOOMANYFIELDS = warn(5181);
  public static final QsiError BADACK_VERSION = error(5182);
  public static final QsiError BADACK_MERCHANTID = warn(5183);
  public static final QsiError BADACK_UNIQUEID = warn(5184);
  public static final QsiError BADACK_NOTVALID = error(5185);

  public static final QsiError PCINIT = error(5200);
  public static final QsiError PCDO = error(5201);
  public static final QsiError PCPDR = error(5202);
  public static final QsiError PCEXTENSION = error(5203);
  public static final QsiError PCCAPTURE = error(5204);
  public static final QsiError PCREFUND = error(5205);
  public static final QsiError PCVOIDCAPTURE = error(5206);

  public static final QsiError PCVOIDREFUND = error(5207);
  public static final QsiError PCXAHISTORY = error(5208);
  public static final QsiError PCXALISTBYTIME =  error(5209);


  public static final QsiError PCRECONCILIATION = error(5220);
  public static final QsiError PCRECONCILIATIONDETAIL = error(5221);
  public static final QsiError PCRECONCILIATIONHISTORY = error(5222);

  public static final QsiError PCCMDBASEGETDR = error(5230);
  public static final QsiError PCCMDBASEGETDRRECEIVED = error(5231);

  public static final QsiError PCCMDEDO = error(5232);
  public static final QsiError PCCMDDOINTERNAL = error(5233);
  public static final QsiError PCCMDEDOINTERNAL = error(5234);

  public static final QsiError PCCMDPDRINTERNAL = error(5235);
  /**
   * These codes do not continue the 52xx sequence. Lookups go only by the exact number, so a
   * caller must use 5336 or 5337 here.
   */
  public static final QsiError PCCMDADMININTERNAL = error(5336);
  public static final QsiError PCCMDEXTENSIONINTERNAL = error(5337);

  public static final QsiError PSHANDLERBASE_NULLDO = error(5400);
  public static final QsiError PSHANDLERBASE_NULLPARAM = error(5401);

  public static final QsiError PSHANDLERFACTORY_COMMANDMISSING = error(5402);
  public static final QsiError PSHANDLERFACTORY_NULLDO = error(5403);

  public static final QsiError PSHANDLERADMIN_UNKNOWNPARAM = error(5410);
  public static final QsiError PSHANDLERADMIN_UNKNOWNTYPE = error(5411);
  public static final QsiError PSHANDLERADMIN_VERIFY = error(5412);
  public static final QsiError PSHANDLERADMIN_MISSINGPARAM = error(5413);

  public static final QsiError PSHANDLERADMIN_CAPTURE = error(5414);
  public static final QsiError PSHANDLERADMIN_REFUND = error(5415);
  public static final QsiError PSHANDLERADMIN_VOIDCAPTURE = error(5416);
  public static final QsiError PSHANDLERADMIN_VOIDREFUND = error(5417);

  public static final QsiError PSHANDLERADMIN_XAHISTORY = error(5418);
  public static final QsiError PSHANDLERADMIN_XALISTBYTIME = error(5419);

  public static final QsiError PSHANDLERADMIN_RECONCILIATION = error(5420);
  public static final QsiError PSHANDLERADMIN_RECONCILIATIONDETAIL
    = error(5421);
  public static final QsiError PSHANDLERADMIN_RECONCILIATIONHISTORY
    = error(5422);

  public static final QsiError PSHANDLERADMIN_BADLOGIN = info(5423);
  public static final QsiError PSHANDLERADMIN_INTERNAL = error(5424);
  public static final QsiError PSHANDLERADMIN_BAD_RECUR_TRANS_NO = info(5425);
  public static final QsiError PSHANDLERADMIN_NOPERMISSION = info(5426);

  public static final QsiError PSHANDLERDO_MISSINGPARAM = error(5430);
  public static final QsiError PSHANDLERDO_VERIFY = error(5431);
  public static final QsiError PSHANDLERDO_DO = error(5432);
  public static final QsiError PSHANDLERDO_NOPERMISSION = info(5433);
  public static final QsiError PSHANDLERDO_DP_NOT_AVAIL = info(5434);
  public static final QsiError PSHANDLERDO_MAX_DP_LIMIT = info(5435);
  public static final QsiError PSHANDLERDO_INVALID_RECURTXNO = info(5436);

  public static final QsiError PSHANDLEREXTENSION_MISSINGPARAM = error(5440);
  public static final QsiError PSHANDLEREXTENSION_EXTENSION = error(5441);

  public static final QsiError PSDPS_NULLDO = error(5450);
  public static final QsiError PSDPS_INTERNAL = error(5451);

  public static final QsiError PS_MALFORMEDMESSAGE = error(5490);

  public static final QsiError PS_TRANSPORTCONNECT = error(5495);
  public static final QsiError PS_TRANSPORTIO = error(5496);

  public static final QsiError SD_CARDDETAILERROR = error(5500);
  public static final QsiError SD_CARDERROREXISTS = error(5501);

  public static final QsiError PA_EXCEEDEDRETRYCOUNT = error(5600);
  public static final QsiError PA_INSTANTIATIONFAILED = error(5601);
  public static final QsiError PA_IOERROR = error(5602);
  public static final QsiError PA_NOTERMINAL = error(5603);

  // MDX Errors
  public static final QsiError MDX_SESSION_STARTED = info(5701);
  /**
   * MDX codes mix all three levels. Session start and end are informational, while failures are
   * errors or warnings.
   */
  public static final QsiError MDX_SESSION_ENDED = info(5702);
  public static final QsiError MDX_SESSION_ABORTED = error(5703);
  public static final QsiError MDX_PORT_IN_USE = error(5704);
  public static final QsiError MDX_HOST_NOT_STARTED = info(5705);
  public static final QsiError MDX_HOST_NOT_FOUND = warn(5706);

  public static final QsiError MDX_HOSTS_BUSY = warn(5707);
  public static final QsiError MDX_HOST_REJECTED_PAYMENT = error(5708);
  public static final QsiError MDX_HOST_ERROR_MSG_RCVD = error(5709);
  public static final QsiError MDX_HOST_REJECTED_CONN = warn(5710);

  public static final QsiError MDX_HOST_TIMEOUT = error(5711);
  public static final QsiError MDX_NO_ROUTE = warn(5712);
  public static final QsiError MDX_TCP_ERROR = error(5713);
  public static final QsiError MDX_IO_ERROR = error(5714);
  public static final QsiError MDX_APPLET_NO_DATA = error(5715);

  public static final QsiError MDX_APPLET_ERROR = error(5716);
  public static final QsiError MDX_UNKOWN_ERROR = error(5717);
  public static final QsiError MDX_TRANS_CREATION_ERROR = error(5718);
  public static final QsiError MDX_PURCHASE_AMOUNT_MISMATCH = error(5719);
  public static final QsiError MDX_GATEWAY_INTERFACE_ERROR = error(5720);
  public static final QsiError MDX_MESSAGE_ERROR = error(5721);

  // LOY Errors
  public static final QsiError LOY_APPLET_ERROR = error(5740);
  public static final QsiError LOY_CARD_BLOCKED = error(5741);
  public static final QsiError LOY_LOGON_CANCEL = error(5742);
  public static final QsiError LOY_NO_READER = error(5743);
  public static final QsiError LOY_AUTHENTICATION_ERROR = error(5744);
  public static final QsiError LOY_CONTACT_FAIL = error(5745);
  public static final QsiError LOY_REJECT = error(5746);
  public static final QsiError LOY_NO_CREDIT_CARD = error(5747);
  public static final QsiError LOY_CANCEL_PAYMENT = error(5748);

  // Chimera Errors
  public static final QsiError INIT_STARTED = info(5800);
  /**
   * Lifecycle events for init, task and cron are informational. Bad or duplicate entries are
   * warnings, and parse and execution failures are errors.
   */
  public static final QsiError INIT_STOPPED = info(5801);
  public static final QsiError INIT_INVALIDENTRY = warn(5802);
  public static final QsiError INIT_DUPLICATEENTRY = warn(5803);
  public static final QsiError INIT_PARSEERROR = error(5804);
  public static final QsiError TASK_EXECUTE = info(5805);
  public static final QsiError TASK_EXECUTEERROR = error(5806);
  public static final QsiError TASK_TERMINATE = info(5807);
  public static final QsiError TASK_KILLED = info(5808);
  public static final QsiError TASK_RESPAWNED = warn(5809);
  public static final QsiError CRON_STARTED = info(5810);
  public static final QsiError CRON_STOPPED = info(5811);
  public static final QsiError CRON_PARSEERROR = error(5812);
  public static final QsiError CRON_INVALIDENTRY = warn(5813);

  //Null pointer
  public static final QsiError NULL_POINTER
    = error(5910);
  
  public static final QsiError URL_DECODE_EXCEPTION
    = warn(5911);

  // Mail errors
  public static final QsiError GENERAL_MAILERROR = error(5920);
  public static final QsiError SENDMAILERROR = error(5921);

  ///-------------------------------------------------------------------------
  /// Txf server error codes
  ///-------------------------------------------------------------------------

  public static final QsiError TXF_GENERICERROR = error(6000);
  public static final QsiError TXF_CRITICALERROR = error(6001);
  public static final QsiError TXF_SERIOUSERROR = error(6002);
  public static final QsiError TXF_RULEFILEERROR = error(6010);
  public static final QsiError TXF_STATESTRINGERROR = error(6011);
  public static final QsiError TXF_USECASENAMEERROR = error(6012);
  public static final QsiError TXF_CLASSNAMEERROR = error(6013);
  public static final QsiError TXF_PAGEHOLDERERROR = error(6014);
  

  //-------------------------------------------------------------------------
  // Xml Errors
  public static final QsiError XML_FATALPARSERERROR = error(7000);
  public static final QsiError XML_PARSERERROR = error(7001);
  public static final QsiError XML_PARSERWARNING = error(7002);
  public static final QsiError XML_BADPARAMETERINDEX = error(7003);
  public static final QsiError XML_BADPROVIDERCLASS = error(7004);



  // Statement Producer Daemon error codes
  public static final QsiError SPD_INVALIDTIMEFORMAT = error(7050);
  public static final QsiError SPD_NOVALIDTIME = error(7100);
  public static final QsiError SPD_NOSTATUSFILE = warn(7101);
  public static final QsiError SPD_PROPERTYLOADERROR = error(7102);
  public static final QsiError SPD_CANTFINDFILE = error(7104);
  public static final QsiError SPD_IOEXCEPTION = error(7106);
  public static final QsiError SPD_OVERWRITING = info(7107);
  public static final QsiError SPD_SECURITYEXCEPTION = error(7108);
  public static final QsiError SPD_INVALIDMERCHANTID = error(7109);
  public static final QsiError SPD_CANTCREATEFILENAME = error(7110);
  public static final QsiError SPD_DUPLICATESTATMENT = error(7111);
  public static final QsiError SPD_INVALIDPAYMENTTYPE = error(7112);
  public static final QsiError SPD_NULLDIRECTORY = error(7113);

  // Chargeback Info Extractor error codes
  public static final QsiError CIE_IOEXCEPTION = error(7120);
  public static final QsiError CIE_ZIPIOEXCEPTION = error(7121);
  public static final QsiError CIE_NOVALIDOUTPUTDIR = error(7122);
  
  // Pre Logon Error Code
  public static final QsiError PRE_ISSUEID = error(7200);
  public static final QsiError PRE_NO_LOGON_USER = error(7201);
  public static final QsiError PRE_PS_MERCHANT_CREATE_ERROR = error(7202);
  //---------------------------------------------------------------------------
  // Miscellaneous Errors
  public static final QsiError NOACQUIRERRESPONSE = error(9000);

  /**
   * Provides access to the QsiError instances.
   */
  private static Vector m_vec;

  /**
   * Initialisation constants.
   */
  private static boolean m_initialised = false;
  /**
   * loadConfig reads this file from the directory returned by AppContext.getContextConfigDir.
   */
  public static final String CONFIG_FILE = "QsiError.properties";
  /**
   * loadConfig looks up this key and passes DEFAULT_LOGRESOURCEBASENAME as the fallback.
   */
  public static final String LOGRESOURCEBASENAME_TAG
    = "LogResourceBasename";
  public static final String DEFAULT_LOGRESOURCEBASENAME
    = "QSI.PaymentServer.LogStrings";
  /**
   * loadConfig looks up this key through getLocale and passes DEFAULT_LOGRESOURCELOCALE as the
   * fallback.
   */
  public static final String LOGRESOURCELOCALE_TAG
    = "LogResourceLocale";
  public static final QsiLocale DEFAULT_LOGRESOURCELOCALE
    = QsiLocale.ENGLISH;

  /**
   * Provides access to the log text strings.
   */
  private static ResourceBundle m_logResource;

  /**
   * Locale-specific resource bundle name.
   */
  public static final String USERRESOURCEBASENAME_TAG = "UserResourceBasename";
  /**
   * Stays null until loadConfig runs. While it is null, getUserString returns only the code and
   * timestamp, with no message text.
   */
  private static String m_userBasename;
  public static final String DEFAULT_USERRESOURCEBASENAME
    = "QSI.PaymentServer.UserStrings";

  /**
   * Holds the last user bundle loaded. It is always set together with m_userLocale under the
   * QsiError.class lock, so a non-null bundle always has a non-null locale beside it.
   */
  private static ResourceBundle m_userResource;
  private static Locale m_userLocale;

  /**
   * Error/warning/information distinction.
   */
  private char m_level;
  /**
   * These letters become the first character of m_string, and that string is the resource key, so
   * the bundles must use the same letters.
   */
  private static final char ERROR_LEVEL = 'E';
  private static final char WARNING_LEVEL = 'W';
  private static final char INFO_LEVEL = 'I';

  /**
   * Numeric code.
   */
  private int m_code;

  /**
   * Short text code: the level followed by the numeric code.
   */
  private String m_string;

  //---------------------------------------------------------------------------

  /**
   * Creates an instance of this class with the specified parameters.
   *
   * @param   level             the message severity.
   * @param   code              the numeric code for the message.
   */
  private QsiError(char level, int code) {
    // The three instance fields are the serialised state. The static registry and configuration
    // are not written out.
    m_level = level;
    m_code = code;
    // For example, warn(5001) stores "W5001". The string is built once, returned by toString, and
    // used as the bundle key.
    m_string = new StringBuffer().append(m_level).append(Integer.toString(m_code)).toString();
    // The Vector is created here rather than by a field initializer. Static initializers run in
    // textual order, and m_vec is declared after the constants, so an initializer on it would run
    // after they registered and replace the filled Vector.
    if (m_vec == null) {
      m_vec = new Vector();
    }
    // Registration is unconditional, and the constructor is private, so only the factories in this
    // class add entries.
    m_vec.addElement(this);
  }

  //---------------------------------------------------------------------------

  static Class loadClassByName(String x)
  {
    try {
      // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError. This lets
      // the class lookup in readResolve sit inside an expression without its own try block.
      return Class.forName(x);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }  //method loadClassByName

  //---------------------------------------------------------------------------

  /**
   * Determines whether this QsiError is logically equal to the specified
   * object.
   *
   * @param   object            the object to be compared.
   * @return  boolean           <code>true</code> if the specified object is the
   *                            same as this QsiError, <code>false</code>
   *                            otherwise.
   */
  public boolean equals(Object object) {
    // Identity comparison is enough because each code has one canonical instance. readResolve
    // keeps that true after deserialisation.
    boolean match = (this == object);
    return match;
  }  //method equals

  //---------------------------------------------------------------------------

  private static QsiError error(int code) {

    // Creates and registers an error-level instance, for example error(5000) gives the key
    // "E5000".
    return new QsiError(ERROR_LEVEL, code);
  }  //method error

  //---------------------------------------------------------------------------

  protected static Enumeration getErrors() {

    // The enumeration walks the live registry Vector in declaration order.
    return m_vec.elements();
  }  //method getErrors

  //---------------------------------------------------------------------------

  /**
   * Returns the QsiError instance with the specified code.
   *
   * @param   code              the QsiError message code.
   * @return  QsiError          the associated QsiError instance.
   * @throws  IllegalArgumentException if no error is defined for the specified code.
   */
  public static QsiError getInstance(int code) {
    // Linear search through the registry. If two entries ever shared a code, the one declared
    // first would be returned.
    for (int i = 0; i < m_vec.size(); ++i) {
      QsiError e = (QsiError)m_vec.elementAt(i);
      if (code == e.m_code) {
        return e;
      }
    }  //for

    // The exception message is just the requested code, for example "9999".
    throw new IllegalArgumentException(Integer.toString(code));
  }  //method getInstance

  //---------------------------------------------------------------------------

  /**
   * Returns the log-text version of this QsiError.
   *
   * @return String           the log message.
   */
  public String getLogString() {

    //
    // Load the configuration, if needed.
    //
    if (!m_initialised) {
      // Configuration is loaded lazily on the first call of either string method. After that,
      // m_initialised stops the property file from being read again.
      loadConfig();
    }

    StringBuffer error = new StringBuffer();
    error.append(m_level);

    // The "exeId" context value is optional. When present, it is inserted between the level letter
    // and the code with a dash, so "X" and warn(5001) give "WX-5001".
    String exeId = (String)AppContext.getContext("exeId");
    if (exeId != null) {
      error.append(exeId);
      error.append('-');
    }

    // With no exeId, the result so far is just the level and code, for example "E5035".
    error.append(m_code);

    // m_logResource stays null if loadConfig could not load the log bundle. In that case the
    // message text is left out and only the code is returned.
    if (m_logResource != null) {
      try {
        // The key is the short code from toString. The bundle entry for "E5000" becomes the text
        // after ": ".
        String logString = m_logResource.getString(toString());
        if (logString != null) {
          error.append(':');
          error.append(' ');
          error.append(logString);
        }
      } catch (MissingResourceException logException) {
        // A missing key is written to the session log, and the method still returns the code
        // without text instead of failing.
        SessionLogFile.append(0, logException.toString());
      }
    }

    return error.toString();
  }  //method getLogString

  //---------------------------------------------------------------------------

  /**
   * Returns the localised user-text version of this QsiError.
   *
   * @param   userLocale        the desired locale.
   * @return String           the localised user message.
   */
  public String getUserString(Locale userLocale) {
    // Stamps the message with the current moment. The two-argument form allows a null date to
    // leave out the timestamp.
    return getUserString(userLocale, new Date());
  }  //method getUserString

  //---------------------------------------------------------------------------

  public String getUserString(Locale userLocale, Date date) {

    //
    // Load the configuration, if needed.
    //
    if (!m_initialised) {
      loadConfig();
    }

    StringBuffer error = new StringBuffer();
    error.append(m_level);

    String exeId = (String)AppContext.getContext("exeId");
    if (exeId != null) {
      error.append(exeId);
      error.append('-');
    }

    error.append(m_code);

    // The timestamp is added only for a non-null date. It is a dash followed by eight digits in
    // the order month, day, hour, minute.
    if (date != null) {
      error.append('-');

      // The deprecated Date getters use the default time zone. getMonth counts from zero, so a raw
      // value of 2 is written as 03 after the increment and padding.
      int month = date.getMonth() + 1;
      // Each field is zero-padded to two digits, so the timestamp is always eight characters long.
      // For example, day 5 becomes "05" and minute 7 becomes "07".
      if (month < 10) {
        error.append('0');
      }
      error.append(month);
      int day = date.getDate();
      if (day < 10) {
        error.append('0');
      }
      error.append(day);

      // getHours gives a 24-hour value from 0 to 23, so a late evening hour such as 21 is written
      // as is, while 9 becomes "09".
      int hours = date.getHours();
      if (hours < 10) {
        error.append('0');
      }
      error.append(hours);
      int minutes = date.getMinutes();
      if (minutes < 10) {
        error.append('0');
      }
      error.append(minutes);
    }

    // User text is added only when a user base name is configured and a locale is given. Otherwise
    // the method returns just the code and timestamp.
    if ((m_userBasename != null) && (userLocale != null)) {
      try {
        //
        // We fetch the user message.  To avoid having to reload the user
        // resources if the language selection doesn't change, we cache the
        // resource bundle.
        //
        // The cache is checked and read under a lock, so another thread can't swap it between.
        ResourceBundle userResource;
        synchronized (QsiError.class) {
          // The bundle is reloaded only when nothing is cached or the requested locale differs
          // from the cached one. Repeated calls in one locale reuse the same bundle.
          if ((m_userResource == null) || !m_userLocale.equals(userLocale)) {
            m_userResource = ResourceBundle.getBundle(m_userBasename, userLocale);
            m_userLocale = userLocale;
          }
          // A local copy is taken inside the lock so the lookup below keeps using this bundle even
          // if another thread swaps in a different locale afterwards.
          userResource = m_userResource;
        }
        // Looks up the same "E5000"-style key in the locale-specific user bundle, and casts the
        // result to String.
        String userString = (String)userResource.getObject(toString());
        if (userString != null) {
          error.append(':');
          error.append(' ');
          error.append(userString);
        }
      } catch (MissingResourceException logException) {
        // A missing user bundle or key is logged, and the caller still gets the code and timestamp
        // without user text.
        SessionLogFile.append(0, logException.toString());
      }
    }

    return error.toString();
  }  //method getUserString

  //---------------------------------------------------------------------------

  private static QsiError info(int code) {

    // Creates and registers an information-level instance, for example info(5091) gives the key
    // "I5091".
    return new QsiError(INFO_LEVEL, code);
  }  //method info

  //---------------------------------------------------------------------------

  /**
   * Returns <code>true</code> if an error message.
   *
   * @return boolean          <code>true</code> if an error message.
   */
  public boolean isError() {

    // Severity is fixed when the constant is created. Exactly one of isError, isWarning and
    // isInformation returns true for any instance.
    return (m_level == ERROR_LEVEL);
  }  //method isError

  //---------------------------------------------------------------------------

  /**
   * Returns <code>true</code> if an informational message.
   *
   * @return boolean          <code>true</code> if an informational message.
   */
  public boolean isInformation() {

    return (m_level == INFO_LEVEL);
  }  //method isInformation

  //---------------------------------------------------------------------------

  /**
   * Returns <code>true</code> if a warning message.
   *
   * @return boolean          <code>true</code> if a warning message.
   */
  public boolean isWarning() {

    return (m_level == WARNING_LEVEL);
  }  //method isWarning

  //---------------------------------------------------------------------------

  private static void loadConfig() {

    // The flag is checked again here, so a direct call after initialisation does nothing.
    if (!m_initialised) {

      // All settings are read from QsiError.properties in the application context's configuration
      // directory.
      PropertyFile configuration
        = new PropertyFile(AppContext.getContextConfigDir(), CONFIG_FILE);


      //
      // Identify and load resources for the log-text messages.
      //
      String resourceBasename
        = configuration.getString(LOGRESOURCEBASENAME_TAG,
                                  DEFAULT_LOGRESOURCEBASENAME);

      // The log bundle's locale comes from configuration, so log text uses one language no matter
      // what locale a user asks for.
      QsiLocale resourceLocale
        = configuration.getLocale(LOGRESOURCELOCALE_TAG,
                                  DEFAULT_LOGRESOURCELOCALE);

      try {
        // If the bundle cannot be found, m_logResource keeps its previous value, which is null on
        // the first load. The failure is logged as the exception message, ": ", and the missing
        // key.
        m_logResource
          = ResourceBundle.getBundle(resourceBasename, resourceLocale.getLocale());
      } catch (MissingResourceException logException) {
        SessionLogFile.append(0,
                              new StringBuffer().append(logException.getMessage()).append(':').append(' ').append(logException.getKey()).toString());
      }

      //
      // Save locale-specific resource bundle name.
      //
      m_userBasename
        = configuration.getString(USERRESOURCEBASENAME_TAG,
                                  DEFAULT_USERRESOURCEBASENAME);

      // The flag is set even when the log bundle failed to load, so a missing bundle is reported
      // once rather than on every call.
      m_initialised = true;
    }
  }  //method loadConfig

  //---------------------------------------------------------------------------

  /**
   * Maps a deserialized instance back to the canonical instance with the
   * same code.
   */
  private Object readResolve() throws InvalidObjectException
  {
    // Only the exact QsiError class passes this check. The Class object is looked up by name once
    // and cached in classCacheQsiError for later calls.
    if (getClass() != (classCacheQsiError != null ? classCacheQsiError : (classCacheQsiError = loadClassByName("QSI.util.QsiError")))) {
      throw new InvalidObjectException("subclass didn't correctly implement readResolve()");
    }
    try {
      // Returns the registered instance with the same code in place of the freshly deserialised
      // copy, so == and equals keep working on deserialised values.
      return getInstance(m_code);
    } catch (IllegalArgumentException x) {
      // A stream carrying a code this class does not define, such as 9999, is rejected instead of
      // producing an unregistered instance.
      throw new InvalidObjectException(new StringBuffer().append("unknown QsiError code: ").append(m_code).toString());
    }

  }  //method readResolve

  //---------------------------------------------------------------------------

  /**
   * Returns a short text integer-code version of this QsiError.
   *
   * @return String           the short text integer-code message.
   */
  public String toString() {

    // Returns the string built in the constructor, such as "E5000". Both message methods use it as
    // their resource key.
    return m_string;
  }  //method toString

  //---------------------------------------------------------------------------

  private static QsiError warn(int code) {

    // Creates and registers a warning-level instance, for example warn(5001) gives the key
    // "W5001".
    return new QsiError(WARNING_LEVEL, code);
  }  //method warn
  
  /**
   * Starts out null and is filled on the first readResolve call through loadClassByName. Later
   * calls reuse the cached Class.
   */
  static Class classCacheQsiError;
}  //class QsiError
