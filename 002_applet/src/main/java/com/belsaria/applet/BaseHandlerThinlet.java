/*
 * Thinlet-based applet screen base that reads and writes a window of Modbus device registers
 * through a comm client aimed at the page's host, shows the values in named widgets and checks
 * user input. One of the three Init*Applet methods sets the language bundle, creates and connects
 * the client, builds the GUI from XML and reads the applet parameters. The configuration path
 * reads once with start, the diagnostic path starts raw polling and the monitor path starts
 * register polling. Subclasses supply the abstract hooks that turn raw data or parsed name=value
 * strings into results and show them. paramsReceived and paramsSend carry those strings, and
 * static flags keep login state.
 */
package com.belsaria.applet;

import java.applet.Applet;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Being abstract, it leaves propertyChange to subclasses; basePropertyChange is the shared handler
 * they can pass events to.
 */
public abstract class BaseHandlerThinlet extends thinlet.Thinlet
    implements PropertyChangeListener {

	/**
	 * Name of the root component whose writemethod, readmethod and resetmethod properties the
	 * get*Method accessors read, so the parsed startup XML must define it. If a property is absent
	 * and getProperty yields null, the toString call throws.
	 */
	public static final String ROOT = "main";
    public static final String RATE = "rate";
    public static final String METHOD_WRITE = "writemethod";
    public static final String METHOD_READ = "readmethod";
    public static final String METHOD_RESET = "resetmethod";

    /**
     * Type tags for the second column of the cb tables given to baseDisplayResult, which picks a
     * display method by them; TEXT is also the Thinlet property name for a component's text.
     */
    public static final String TEXTFIELD  = "tf";
    public static final String CHECKBOX   = "ch";
    public static final String COMBOBOX   = "cb";
    public static final String PROGRESSBAR= "pb";
    public static final String LABEL      = "lb";
    public static final String TEXT       = "text";

    /**
     * Static, so one value is shared by every instance in the same class loader: a flag set
     * through one panel is what getloginStatus returns on any other.
     */
    private static boolean loggedIn = false;
    private static boolean keAvailable = false;
    private static boolean defaultPwdStatus = false;
    /**
     * Holds at most one dialog reference; the error and success boxes call closeDialogBox first so
     * the old dialog is removed before loadDialog overwrites this field.
     */
    public Object m_dialogBox;

    /**
     * Created only by InitDiagApplet and InitMonApplet; it stays null on the constructor and
     * InitConfApplet paths.
     */
    public PropertyChangeSupport m_changeEvent;

    public static final String ERROR_CONF =      "The configuration is not valid.";
    public static final String ERROR_PWD =       "Password error";
    public static final String ERROR_WRITE =     "Write error on module.";
    public static final String ERROR_COMM =      "Communication error.";
    public static final String ERROR_RESET =     "Reset error.";
    public static final String SUCCESS_UPDATE =  "Successful update.";
    public static final String SUCCESS_LOGIN  =  "Login Successful";
    public static final String UNSUCCESS_LOGIN  =  "Login Unsuccessful";
    public static final String ERROR_LOGIN  = "Incorrect LoginID or Password";
    public static final String PWD_MISMATCH  = "Retype password Failed";

    /**
     * Each init path creates a new ModbusCommClient here for the host that served the page;
     * destroy stops its polling and sets it to null.
     */
    public ConfigContext m_commClient = null;
    public ConfigContext m_commClient_dummy = null;
    public com.belsaria.modbus.poller.PollEvent test = null;
    /**
     * name=value strings from readFromHost; baseConvertResult consumes them and then clears the
     * vector.
     */
    public Vector paramsReceived = new Vector();
    /**
     * name=value strings queued by the addParam* methods; actionOk empties it after every write.
     */
    public Vector paramsSend = new Vector();
    /**
     * Replaced by the applet passed to the constructor or an Init* method; every getParameter and
     * getDocumentBase call goes to that applet.
     */
    public Applet aApplet= new Applet();


    /**
     * Shown by actionApply when isValidConfiguration returns false; it is public and non-final, so
     * subclasses can set a more specific message before that check.
     */
    public String ErrorMsg = ERROR_CONF;

    public static String GETAUTH= "gateway.getauth";
    public static String NONE = "None";
    public static String TRUE = "true";
    public static String FALSE = "false";
    /**
     * vendorId falls back to this when the vendorId parameter is absent.
     */
    private static int defaultVendorId = 23;
    /**
     * AMPERSAND, CGI and HTTP shape the URL that readFromHost builds and the way it splits
     * response lines.
     */
    public static String AMPERSAND="&";
    public static String CGI="/cgi-bin/";
    public static String pwdfile="/classes/login_test.xml";
    public static String HTTP="http://";

    /**
     * Register window for every request: getPersonalityParams fills these from applet parameters,
     * registerStart already includes base, and registerCount sizes the long buffer sent with each
     * read or write.
     */
    public int unitId = 1;
    public int base;
    public int registerStart;
    public int registerCount;
    public int vendorId;
    /**
     * Parsed from the LCEByteLow parameter as binary text, e.g. "00000101" gives 5.
     */
    public int options;
    /**
     * Nothing in this class assigns it, yet InitDiagApplet, startPeriodic, actionReset and
     * basePropertyChange dereference it, so it has to be set before any of them run.
     */
    public com.belsaria.mbdiag.DiagPacket m_diagnostic;
    public ModbusCommClient m_commClient1;
    /**
     * Static with no setter, so every polling call gets the same period through getRate.
     */
    private static int pollRate = 3000;

    /**
     * Sets no resource bundle and no comm client; one of the Init*Applet methods must run before
     * anything that talks to the device.
     */
    public BaseHandlerThinlet() {

    }

    /**
     * Sets the language bundle and creates and connects the comm client, but builds no GUI and
     * reads no register parameters, so unitId stays 1 and the window fields stay 0 until something
     * else sets them.
     */
    public BaseHandlerThinlet(Applet applet) {
        super();

        aApplet = applet;
        // language selection, defaults to English
        String val = aApplet.getParameter("Language");
        if (val == null || val.equals(""))
            val = "en";

        // new Locale("de", "") makes ResourceBundle.getBundle look for applets_de first and fall
        // back through the usual search down to the base applets bundle.
        Locale locale = new Locale(val, "");

        // resource bundle

        setResourceBundle(ResourceBundle.getBundle("applets", locale));

        m_commClient = new ModbusCommClient();

        // The host that served the applet page; all device traffic and CGI reads go back to it.
        String serverName = aApplet.getDocumentBase().getHost();
        m_commClient.setHost(serverName);

        init(m_commClient);

    }
    /**
     * Removes the dialog only if one is open, and always leaves the reference null.
     */
    public void closeDialogBox()
    {
        if (m_dialogBox != null)
            remove(m_dialogBox);
        m_dialogBox = null;
    }
    public void displayOkCancelBox(){
    	loadDialog("/dialog.xml");
    }
    public void displayErrorBox(String s)
    {
        closeDialogBox();
        loadDialog("/error.xml");
        // Both error.xml and success.xml must contain a component named errormsg, because the
        // message is written to it right after loading.
        setString(find("errormsg"), TEXT, s);
    }
    public void displaySuccessBox(String s)
    {
        closeDialogBox();
        loadDialog("/success.xml");
        setString(find("errormsg"), TEXT, s);
    }

    public synchronized void actionConfirmError(){
    	closeDialogBox();
    }


    /**
     * The remote method names come from properties of the root component in the GUI XML, not from
     * constants in code.
     */
    public String getReadMethod() {
        return getProperty(find(ROOT), METHOD_READ).toString();
    }

    public String getResetMethod() {
        return getProperty(find(ROOT), METHOD_RESET).toString();
    }
    public String getWriteMethod() {
        return getProperty(find(ROOT), METHOD_WRITE).toString();
    }

    /**
     * Widens the static int period to long for the polling calls.
     */
    public long getRate() {
            return pollRate;
    }



    /**
     * Null text is left alone, but an empty string fails parseInt and is cleared. Any non-integer
     * or any value outside min..max inclusive empties the field, e.g. with 1..247 the texts "0"
     * and "abc" clear while "247" stays.
     */
    public synchronized  void verifyDigit(Object textfield, int min, int max) {
        String s = getString(textfield,TEXT);
        if (s == null) return;

        try {
            int value = Integer.parseInt(s);

            if ((value < min) || (value > max)) {
                setString(textfield,TEXT,"");
                return;

            }
        } catch (NumberFormatException exception) {
            setString(textfield,TEXT,"");

        }
    }

    /**
     * Clamps instead of clearing: with min 1 and max 10, "15" becomes "10" in red, "0" and "x"
     * become "1" in red, and "5" turns back to black.
     */
    public synchronized void verifySpinBox(Object spinbox, int min, int max) {
       String s = getString(spinbox,TEXT);
       if (s == null) return;
       try {
            int value = Integer.parseInt(s);

            if (value < min) {
                setErrorColor(spinbox);
                setString(spinbox,TEXT, Integer.toString(min));

            } else if (value > max) {
                setErrorColor(spinbox);
                setString(spinbox,TEXT,Integer.toString(max));
            } else {
                setDefaultColor(spinbox);
            }
        } catch (NumberFormatException exception) {
            setErrorColor(spinbox);
            setString(spinbox,TEXT, Integer.toString(min));

        }
    }

    /**
     * With maxlen 4, "abcdef" is cut to "abcd" and turned red; text of 4 characters or fewer turns
     * black again.
     */
    public synchronized void verifyLength(Object c, int maxlen) {
       String s = getString(c,TEXT);
       if (s.length() > maxlen){
           setErrorColor(c);
           setString(c,TEXT, s.substring(0,maxlen));
       } else {
           setDefaultColor(c);
       }

    }

    public synchronized void verifyIP(Object component) {
        try {
        	String s = getString(component,TEXT);
        	if (!s.equals("")) {
                int first = s.indexOf(".");
                int second = s.indexOf(".", first + 1);
                int third = s.indexOf(".", second + 1);
                String subComponent1 = s.substring(0, first);
                String subComponent2 = s.substring(first + 1, second);
                String subComponent3 = s.substring(second + 1, third);
                String subComponent4 = s.substring(third + 1);
                int subcomp1 = Integer.parseInt(subComponent1);
                int subcomp2 = Integer.parseInt(subComponent2);
                int subcomp3 = Integer.parseInt(subComponent3);
                int subcomp4 = Integer.parseInt(subComponent4);
                if ((subcomp1 < 0 || subcomp1 > 255) || (subcomp2 < 0 || subcomp2 > 255) || (subcomp3 < 0 || subcomp3 > 255) || (subcomp4 < 0 || subcomp4 > 255))
                	setString(component,TEXT,"");
        	}
    	} catch (Exception  exception) {
    		setString(component,TEXT,"");

    	}

    }
    
    /**
     * With maxlen 8, "abcdefghij" (no space, length 10) becomes "abcdefgh", and "ab cd" (space at
     * 2) becomes "ab", the text before the first space. When the text is both too long and
     * contains a space, the maxlen cut is used.
     */
    public synchronized void verifyNameDns(Object component, int maxlen) {
        String s = getString(component,TEXT);

        int leng = s.length();
        int space = s.indexOf(" ");

        if (leng > maxlen || space >= 0){
            setErrorColor(component);
            if (leng > space)
            	setString(component,TEXT, s.substring(0,(leng > maxlen? maxlen:space)));
        } else {
            setDefaultColor(component);
        }

     }


/**
 * Only the exact string "true" selects the box; null, "TRUE" or any other value clears it. Lookup
 * or set failures are printed, not thrown.
 */
public void displayCheckBox(String cbid,String cbValue)
{
	try{
	    if (cbValue == null)
	         setBoolean(find(cbid),"selected",false);
	    else if (cbValue.equals("true"))
		    setBoolean(find(cbid),"selected",true);
	    else
		    setBoolean(find(cbid),"selected",false);
	} catch (Exception exception) {
		System.out.println("CheckBox = " + cbid + " error");

	}

}

/**
 * Clearing the selected index first means no list entry stays selected while the text shows
 * cbValue.
 */
public void displayComboBox(String cbid, String cbValue){
	try {
    setInteger(find(cbid),"selected",-1);
    setString(find(cbid),TEXT,cbValue);
    } catch  (Exception  exception) {
    	System.out.println("Parameter = " + cbid + " error");
    }
}

/**
 * Values of 100 or less, negatives included, pass unchanged; null or non-numeric text throws in
 * parseInt and is only printed.
 */
public void displayProgressBar(String cbid, String cbValue){
	try {
        // values above 100 are clamped
        if(Integer.parseInt(cbValue) > 100)
        	cbValue = "100";
        setInteger(find(cbid),"value",Integer.parseInt(cbValue));

        } catch  (Exception  exception) {
        	System.out.println("Parameter = " + cbid + " error");

        }
}

/**
 * cbValue is the image path handed to getIcon, not label text; the result replaces the label's
 * icon.
 */
public void displayLabel(String cbid, String cbValue){
	try {
		setIcon(find(cbid),"icon",getIcon(cbValue));

    	} catch  (Exception  exception) {
    		System.out.println("Parameter = " + cbid + " error");

    	}
}

/**
 * A missing component or failed set is printed and the other display calls go on.
 */
public void displayTextField(String cbid, String cbValue){
    try {
    	setString(find(cbid),TEXT,cbValue);
    } catch  (Exception  exception) {
    	System.out.println("Parameter = " + cbid + " error");

    }
}

/**
 * Behaves the same as displayTextField; baseDisplayResult has no tag that routes to it.
 */
public void displayTableCell(String cbid, String cbValue){
	try {
		setString(find(cbid),TEXT,cbValue);
	} catch  (Exception  exception) {
		System.out.println("Parameter = " + cbid + " error");

	}
}


/**
 * Shows or hides the named component; unlike the display* methods, any exception here reaches the
 * caller.
 */
public void DiplayComponentApplet(String cbid, boolean visible)
{
	setBoolean(find(cbid),"visible",visible);
}
/**
 * Black and red foregrounds are the only feedback the verify methods give besides rewriting the
 * text.
 */
public synchronized void setDefaultColor(Object component){
    setColor(component,"foreground",Color.black);
}

public synchronized void setErrorColor(Object component){
    setColor(component, "foreground", Color.red);
}

/**
 * If parse throws, the assignment never happens and m_dialogBox keeps its previous value, which is
 * null when the caller closed the old dialog first.
 */
private void loadDialog(String name){
    try {
        m_dialogBox = parse(name);
        if (m_dialogBox != null)
            add(m_dialogBox);

    }catch (IOException exception){
    	System.out.println(exception.getMessage());
    	exception.printStackTrace();
    }
}

/**
 * One-shot configuration path. Order matters: initGUI must come before start because getReadMethod
 * reads the root component, and getPersonalityParams must set registerStart and registerCount
 * before start builds its request. Any exception ends the sequence and is printed.
 */
public void InitConfApplet(Applet applet, String startuptab) {

	try {
	    this.aApplet = applet;

        // language selection, defaults to English
        String val = aApplet.getParameter("Language");
        if (val == null || val.equals(""))
            val = "en";

        Locale locale = new Locale(val, "");

        // resource bundle

        setResourceBundle(ResourceBundle.getBundle("applets", locale));


		m_commClient = new ModbusCommClient();
		String serverName = aApplet.getDocumentBase().getHost();
		m_commClient.setHost(serverName);

		initGUI(startuptab);
		init(m_commClient);
		getPersonalityParams(this.aApplet);
		start(m_commClient);
		

	} catch (Exception  exception){
		System.out.println(exception.getMessage());
		exception.printStackTrace();
	}
}

/**
 * Diagnostic path: parameters are read before setFlags because it takes vendorId, and the client
 * is connected before startPeriodic registers this object and begins raw polling.
 */
public void InitDiagApplet(Applet applet, String startuptab){
	try {

		this.aApplet = applet;
        // language selection, defaults to English
        String val = aApplet.getParameter("Language");
        if (val == null || val.equals(""))
            val = "en";
        Locale locale = new Locale(val, "");

        // resource bundle

        setResourceBundle(ResourceBundle.getBundle("applets", locale));

		m_changeEvent = new PropertyChangeSupport(this);

		m_commClient = new ModbusCommClient();
		m_commClient.setHost(this.aApplet.getDocumentBase().getHost());

		initGUI(startuptab);
		getPersonalityParams(this.aApplet);
		m_diagnostic.setFlags(vendorId);
		init(m_commClient);
		startPeriodic(m_commClient);

	} catch (Exception  exception){
		System.out.println(exception.getMessage());
		exception.printStackTrace();
	}
}
/**
 * Monitor path: same setup as the others, then this object is added as listener and register
 * polling starts at getRate with the same four-element request as start.
 */
public void InitMonApplet(Applet applet, String startuptab) {
	try {

		this.aApplet = applet;

        // language selection, defaults to English
        String val = aApplet.getParameter("Language");
        if (val == null || val.equals(""))
            val = "en";
        Locale locale = new Locale(val, "");

        // resource bundle

        setResourceBundle(ResourceBundle.getBundle("applets", locale));

        m_changeEvent = new PropertyChangeSupport(this);
		m_commClient = new ModbusCommClient();
		m_commClient.setHost(this.aApplet.getDocumentBase().getHost());

		initGUI(startuptab);
		getPersonalityParams(this.aApplet);
		init(m_commClient);
		m_commClient.addListener(this);
		Vector v = new Vector();
		v.add(0,new Integer(unitId));
		v.add(1,new Integer(registerStart));
		v.add(2,new Integer(registerCount));
		long[] sl = new long[registerCount];
		v.add(3,sl);

		m_commClient.startPolling(getReadMethod(),v,getRate());
	} catch (Exception  exception){
		System.out.println(exception.getMessage());
		exception.printStackTrace();
	}
}

/**
 * A parse failure is only printed; doLayout still runs, so the applet comes up without the startup
 * components.
 */
public void initGUI (String startuptab) {

	try {
    add(parse(startuptab));

    } catch  (Exception  exception) {
    	System.out.println(exception.getMessage());
    	exception.printStackTrace();

    }
	doLayout();
}
/**
 * Each Init*Applet path calls this before any invoke or polling on the same client.
 */
public synchronized void init(ConfigContext commClient ){
	commClient.connect();
}

/**
 * Subclass hook run after paramsReceived is refreshed; baseConvertResult is the shared helper for
 * name=value strings.
 */
public abstract void convertResult() ;

public abstract void displayResult() ;

/**
 * Receives the register values returned by the one-shot read in start.
 */
public abstract void longArrayToStrings(long[] sl);

/**
 * Reads the register window once and passes the values to longArrayToStrings, then displayResult.
 * Any failure, including a ClassCastException on the result, shows the communication error box.
 */
public synchronized void start (ConfigContext commClient )
{

	try {
	    // Request layout shared with write, InitMonApplet and readRegistersNow: [0] unit id, [1]
	    // first register, [2] register count, [3] a long buffer of that count. E.g. unitId 1,
	    // registerStart 100 and registerCount 4 give [1, 100, 4, long[4]].
	    Vector v = new Vector();
		v.add(0,new Integer(unitId));
		v.add(1,new Integer(registerStart));
		v.add(2,new Integer(registerCount));

		long[] sl = new long[registerCount];
		v.add(3,sl);

		// The array returned by invoke is what gets used, not the buffer placed in the request.
		sl = (long[]) commClient.invoke(getReadMethod(),v);
		longArrayToStrings(sl);
		displayResult();

    } catch  (Exception  exception) {
    	displayErrorBox(ERROR_COMM);
    	exception.printStackTrace();
    }

}

/**
 * Adds this object as listener before starting raw polling of the diagnostic header at getRate.
 */
public synchronized void startPeriodic(ConfigContext commClient) {
	commClient.addListener(this);
	commClient.startRawPolling(getReadMethod(),unitId,m_diagnostic.getHeader(),getRate());
}

/**
 * Gate for actionApply: false shows ErrorMsg and nothing is written.
 */
public abstract boolean isValidConfiguration();


/**
 * Any exception thrown while writing shows the communication error, not ERROR_WRITE, which
 * actionOk shows only for a null or negative result.
 */
public synchronized void actionApply(){
        if (isValidConfiguration()){
	   try {
		actionOk();
		
	   } catch (Exception  e) {
		e.printStackTrace();
		displayErrorBox(ERROR_COMM);
	   }
    }else{
	   	displayErrorBox(ErrorMsg);
    }
}

/**
 * Only closes the dialog; no device state is touched.
 */
public synchronized void actionCancel(){
	closeDialogBox();
}

/**
 * Re-runs the one-shot read through start on the current client.
 */
public synchronized void actionUndo(){
	start (m_commClient);
}


/**
 * A return value of zero or above counts as success. The periodic read is restarted whatever the
 * outcome.
 */
public synchronized void actionReset(){
	// Polling is stopped before the reset write is sent; startRawPolling at the end uses the same
	// arguments as startPeriodic.
	m_commClient.stopPolling();
	if (m_commClient.writeRegisterBytes(unitId,m_diagnostic.getData())>=0)
	   	displaySuccessBox(SUCCESS_UPDATE);
	else
		displayErrorBox(ERROR_RESET);
	m_commClient.startRawPolling(getReadMethod(),unitId,m_diagnostic.getHeader(),getRate());
}

public abstract Vector getParams();
/**
 * Returns a new empty vector on each call; the commClient argument is not used.
 */
public Vector getDiagParams(ConfigContext commClient){
	return new Vector();
}


/**
 * A null or negative write result counts as failure, zero or more as success. paramsSend is
 * emptied whatever the result, so each write starts with an empty queue.
 */
public synchronized void actionOk()
	throws Exception

{
   	Integer result;
	result = write();
	paramsSend.removeAllElements();
	
	if ((result == null) || (result.intValue() < 0))
		displayErrorBox(ERROR_WRITE);
	else
	   	displaySuccessBox(SUCCESS_UPDATE);
	
}

/**
 * Read-modify-write of the whole window: reads the current registers, passes them through
 * stringsToLongArray, which subclasses can override to put in edited values, and writes the result
 * back. E.g. with registerCount 4, a read of [1,2,3,4] whose hook changes the third value to 9
 * writes [1,2,9,4]. Exceptions from either invoke go to the caller.
 */
public Integer write()
	throws Exception
{
	    Vector v = new Vector();
		v.add(0,new Integer(unitId));
		v.add(1,new Integer(registerStart));
		v.add(2,new Integer(registerCount));
		long[] sl = new long[registerCount];
		v.add(3,sl);
		sl = (long[])m_commClient.invoke(getReadMethod(),v);
		sl = stringsToLongArray(sl);
		// The converted array replaces the buffer at index 3, so the write method gets the same
		// four elements.
		v.set(3,sl);
		return (Integer)m_commClient.invoke(getWriteMethod(),v);

}
/**
 * The base version returns the read values unchanged, so write sends back exactly what it read.
 */
public long[] stringsToLongArray(long[] sl){
	return sl;
}

/**
 * Reads count registers of unit 1 from start on at once. An enable action writes a whole word back
 * with one bit changed, so it takes the other bits from here, as the device holds them now, and
 * not from the last poll. Null when the read fails.
 */
public long[] readRegistersNow(int start, int count){
	Vector v = new Vector();
	v.add(0,new Integer(1));
	v.add(1,new Integer(start));
	v.add(2,new Integer(count));
	v.add(3,new long[count]);
	try {
		// Uses GET_CONF_METHOD, not the read method named in the GUI XML; any exception, including
		// a failed cast, yields null.
		return (long[])m_commClient.invoke(ModbusCommClient.GET_CONF_METHOD,v);
	} catch (Exception exception) {
		return null;
	}
}

/////////////////////////////Extract Params///////////////////

public String ExtractParamValue(String ParamNameValue)
{
 	try {
	// Returns the text after the first "=": "speed=5" gives "5" and "speed=" gives "". With no
	// "=", indexOf is -1, so the whole string comes back. A null argument throws inside the try
	// and yields "".
	if (ParamNameValue.length()<=ParamNameValue.indexOf("=")+1)
	    return "";
	else
		return ParamNameValue.substring(ParamNameValue.indexOf("=")+1);
	}
	catch (Exception exception)
		{return "";}
}


 public void addParamTextField(String componentName){
 	try {
	paramsSend.addElement(new String(componentName+"="+
	getString(find(componentName),TEXT)));
	} catch (Exception  exception) {	}
}

/**
 * Queues "name=true" or "name=false"; unlike the text field version, exceptions reach the caller.
 */
public void addParamCheckBox(String componentName){
	paramsSend.addElement(new String(componentName+"="+
	getBoolean(find(componentName),"selected")));
}
public void addParamConst(String st, String value){
paramsSend.addElement(new String(st+"="+value));
}


//////////////////////BASE CONVERT RESULT///////////////////////////////

public void baseConvertResult(String [][] cb, String [] results){

	for ( int i = 0 ; i < paramsReceived.size() ; i++){
		try{
		String NameValueLabel = (String) paramsReceived.elementAt(i);
		String Name = NameValueLabel.substring(0,NameValueLabel.indexOf("="));
		for (int j=0; j < cb.length; j++)
			  if (Name.equals(cb[j][0]))
			   {	results[j] = ExtractParamValue(NameValueLabel);
			    	// Stops at the first matching row, so a name repeated in cb fills only its
			    	// first slot.
			    	break;
			   }
		}catch (Exception exception)	{
			exception.printStackTrace() ;
		}
	}
 // Cleared so a later call with no new readFromHost converts nothing.
 paramsReceived.removeAllElements();
}

//////////////////////BASE DiplayResult///////////////////////////////

public void baseDisplayResult(String [][] cb,String [] results)
{
try{

	// Walks results by index, so cb needs at least results.length rows. A row with an unlisted tag
	// shows nothing, and any exception, such as too few cb rows, ends the loop silently and leaves
	// later components unchanged.
	for (int i=0; i<results.length;i++ )
	{
		if (cb[i][1].equals(TEXTFIELD) ){
			displayTextField(cb[i][0],results[i]);
		}else if (cb[i][1].equals(CHECKBOX)){
			displayCheckBox(cb[i][0],results[i]);
		}else if (cb[i][1].equals(COMBOBOX)){
			displayComboBox(cb[i][0],results[i]);
		}else if (cb[i][1].equals(PROGRESSBAR)){
			displayProgressBar(cb[i][0],results[i]);
		}else if (cb[i][1].equals(LABEL)){
			displayLabel(cb[i][0],results[i]);
		}
	}
	} catch (Exception  exception){}
}

/////////////////////BASE PROPERTYCHANGE EVENT////////////////////////////
public void basePropertyChange(PropertyChangeEvent evt, String [] results){
	// Any event that fails this name check fills every result with "???" and redisplays without
	// touching m_diagnostic or the host.
	if (evt.getPropertyName()!="VALUE"){
		for (int i=0; i<results.length;i++ )
			results[i]="???";
		displayResult();
		return;
	}
	// The new value is cast to byte[] and stored in the diagnostic packet before paramsReceived is
	// replaced by a fresh host read and converted.
	m_diagnostic.setBuffer((byte[]) evt.getNewValue());

	paramsReceived = readFromHost(null);
	convertResult();
	displayResult();
}




/**
 * Stops polling before dropping the client; because the field is then null, a second destroy skips
 * the stop.
 */
@Override
public boolean destroy()
	   {
	       if(m_commClient != null)
	       {
	           m_commClient.stopPolling();
	           m_commClient = null;
	       }
	       return super.destroy();
       }
/////////////////////PERSONALITY PARAMS/////////////

	public void getPersonalityParams(Applet applet) {
		String param;

		// A missing parameter leaves its field unchanged, except vendorId, which falls back to
		// defaultVendorId. Non-numeric text throws NumberFormatException to the caller, which in
		// the Init* paths is printed and ends initialisation.
		param = applet.getParameter("base");

		if (param != null)
			base = Integer.parseInt(param);

		// base must be read first because registerStart adds it: base 100 with registerStart 5
		// gives 105. If base is absent it keeps its current value, 0 on a new instance.
		param = applet.getParameter("registerStart");
		if (param != null)
			registerStart = base+ Integer.parseInt(param);
			
		param = applet.getParameter("registerCount");
		if (param != null)
			registerCount = Integer.parseInt(param);

		param = applet.getParameter("unitId");
		if (param != null)
			unitId = Integer.parseInt(param);

		param = applet.getParameter("vendorId");
		if (param != null)
			vendorId = Integer.parseInt(param);
		else
			vendorId = defaultVendorId;

		if( applet.getParameter("LCEByteLow")!= null) {
		  String temp= applet.getParameter("LCEByteLow");
		  // Radix 2, so only the characters 0 and 1 parse; "101" gives 5 and "12" throws.
		  options = Integer.parseInt(temp,2);
		}

	}

//////////////////////GET REGISTER START//////////////

// Computes the register start from the digital I/O option mask
public int getRegisterStart(int mask){
	// Only masks 0 to 5 are handled, each case adding one more shifted-and-masked term of mask to
	// base. Any other mask leaves registerStart as it was, and either way the field is returned.
	switch(mask)   {
	
		case 0:
		    	registerStart= base + (mask >> 8 & 0x16);
		    	break;
	
		case 1:
		    	registerStart= base + (mask >> 8 & 0x16) + (mask >> 7 & 6);
		    	break;
		
		case 2:
		    	registerStart= base + (mask >> 8 & 0x16) + (mask >> 7 & 6) + (mask >> 6 & 0xc);
		    	break;
	
		case 3:
			registerStart= base + (mask >> 8 & 0x16) + (mask >> 7 & 6) + (mask >> 6 & 12) + (mask >> 5 & 4);
			break;
	
		case 4:
		    registerStart= base + (mask >> 8 & 0x16) + (mask >> 7 & 6) + (mask >> 6 & 12) + (mask >> 5 & 4) + (mask >> 4 & 7);
			break;
	
		case 5:
		    	registerStart= base + (mask >> 8 & 0x16) + (mask >> 7 & 6) + (mask >> 6 & 12) + (mask >> 5 & 4)
		    			+ (mask >> 4 & 7) + (mask >> 3 & 3);
			break;

		default:
			break;
	}
	return registerStart;

}

//////////////////////READ FROM HOST///////////////////////////////
public Vector readFromHost(String cgiFile){
    
    // Gathers ampersand-separated tokens from every response line into one vector, in order across
    // lines.
    Vector out=new Vector();
    String s=null;
    URL u;

    try{

	s = HTTP + aApplet.getDocumentBase().getHost() + CGI + cgiFile;

	u = new URL(s);
	System.out.println("SENT="+s);

    } catch (Exception exception) {
	System.out.println("s="+s);
	return out;
    }

    InputStream iStream = null;
    try{

	iStream =u.openStream();
	BufferedReader reader = new BufferedReader(new
	                                             InputStreamReader(iStream));

        String line;

	for (; ; )   {
	  line = reader.readLine();
	  
	  if (line == null)
	      break;

	  // indexOf > 0 skips lines with no ampersand and lines whose only leading character is one,
	  // e.g. "&a=1" is ignored.
	  if ((line.indexOf(AMPERSAND)>0) ) {
	  	System.out.println("RECEIVED="+line);

	  	int tagStart;
		StringTokenizer  tokens;

		// Text from the first "</" on is dropped, but only when that tag is past index 0. E.g.
		// "<p>x&a=1&b=2</p>" is cut to "<p>x&a=1&b=2" and yields "<p>x", "a=1", "b=2", of which
		// the first is removed later.
		tagStart=line.indexOf("</");
	  	if (tagStart > 0)
			tokens = new StringTokenizer(line.substring(0,tagStart)+AMPERSAND,AMPERSAND);
        	  else
			tokens = new StringTokenizer(line+AMPERSAND,AMPERSAND);
         	  while (tokens.hasMoreElements()) {
              		String token = (String) tokens.nextElement();
	       		out.addElement(token);
         	   }

	   }
        }
        // Drops the first token collected across all lines, if any line held an ampersand. After
        // an IOException mid-read, this step is skipped and the partial vector keeps its first
        // token.
        if (!out.isEmpty())
            out.remove(0);
    } catch (IOException e)	{
    } finally {
	// The stream is closed on both the normal and the IOException path; errors while closing are
	// ignored.
	try {
	    if (iStream != null)
		iStream.close();
	} catch (IOException e) {}
    }
    return out;
}




	/**
	 * The login, default-password and KE flags are private statics written only by these methods
	 * and their initialisers, so each holds until its matching reset or set call from any
	 * instance.
	 */
	public void loginReset() {

		loggedIn = false;
	}

	public void loginSuccess() {

		loggedIn = true;

	}
	
	public boolean getloginStatus(){
		
		return loggedIn;
	}
	
	
	
	public void PwdDflt_Reset() {

		defaultPwdStatus = false;
	}
	

	public void PwdDflt_Success() {

		defaultPwdStatus = true;

	}
	
	public boolean getDftlPwdStatus(){
		
		return defaultPwdStatus;
	}
	
	public static void KENotAvailable()
	   {
	    keAvailable = false;
	   }
	   public static void KEAvailable()
	   {
	       keAvailable = true;
	   }
	   public static boolean isKEAvailable()
	   {
	       return keAvailable;
	   }

	 /*
	  * Returns the display text for a fault code, or "" if unknown.
	  */
	 
  public String getFaultString(int faultCode)  {
		String faultText;
			
		// Explicit code table; unlisted codes such as 9 or 14 return "". Some codes share a text:
		// 55 to 58 give "Controller Internal", 100, 102 and 104 give "Network Port Internal", and
		// both 13 and 101 give "Internal Link".
		switch(faultCode)  {
	        	case 3:
	        		faultText = "Ground Current";
	        		break;
	          	case 4:
	          		faultText = "Thermal Overload";
	          		break;
	        	case 5:
        			faultText = "Long Start";
        			break;
	        	case 6:
	        		faultText = "Jam";
	        		break;
	        	case 7:
	          		faultText = "Current Imbalance";
  				break;
  			case 8:
  				faultText = "Under Current";
	          		break;
                    case 10:
                        faultText = "Test";
                        break;
  			case 11:
	          		faultText = "HMI Port";
	          		break;
                    case 12:
                        faultText = "HMI Communication";
                        break;
	        	case 13:
	        		faultText = "Internal Link";
	        		break;
	        	case 16:
	          		faultText = "External";
	          		break;
                    case 19:
                        faultText = "Wiring";
                        break;
                    case 20:
  				faultText = "Over Current";
	          		break;
  			case 21:
  				faultText = "Current Phase Loss";
	          		break;
	        	case 22:
	        		faultText = "Current Phase Reversal";
	        		break;
	        	case 23:
	          		faultText = "Motor Temp Sensor";
        			break;
                    case 24:
                        faultText = "Voltage Imbalance";
                        break;
                    case 25:
                        faultText = "Voltage Phase Loss";
                        break;
  			case 26:
  				faultText = "Voltage Phase Reversal";
	          		break;
  			case 27:
	          		faultText = "Under Voltage";
				break;
                    case 28:
                        faultText = "Over voltage";
                        break;
  			case 29:
  				faultText = "Under Power";
        			break;
                    case 30:
  				faultText = "Over Power";
	          		break;
	        	case 31:
	        		faultText = "Under Power Factor";
	        		break;
	        	case 32:
	          		faultText = "Over Power Factor";
	          		break;
                    case 33:
                        faultText = "LTME configuration";
                        break;
                    case 34:
                        faultText = "Temp Sensor Short";
                        break;
  			case 35:
  				faultText = "Temp Sensor Open";
                          break;
  			case 36:
	          		faultText = "CT Reversal";
  				break;
  			case 46:
  				faultText = "Run";
	          		break;
                    case 47:
                        faultText = "Run Check";
                        break;
                    case 48:
  				faultText = "Stop";
	          		break;
	        	case 49:
	        		faultText = "Stop Check";
	        		break;
	        	case 51:
	          		faultText = "Internal Temp";
	          		break;
  			case 55:
  			case 56:
  			case 57:
  			case 58:
  				faultText = "Controller Internal";
	          		break;
  			case 60:
  				faultText = "L2 current detected in 1-phase";
          			break;
                    case 64:
                        faultText = "EEPROM";
                        break;
                    case 65:
                        faultText = "Expansion Communication";
                        break;
  			case 66:
	          		faultText = "Reset Button Stuck";
  				break;
  			case 67:
  				faultText = "Custom Logic";
	          		break;
                    case 100:
                    case 102:
                    case 104:
                        faultText = "Network Port Internal";
                        break;
	        	case 101:
	        		faultText = "Internal Link";
	        		break;
	        	case 109:
	          		faultText = "Network Port Communication";
	          		break;
	          	case 555:
	          		faultText = "Network Port Configuration";
	          		break;
                	default:
                		faultText = "";
                		break;
                }
                return faultText;
         }
       /*
        * Returns the display text for a warning code, or "" if unknown.
        */
        
       public String getWarnString(int WarnCode)  {
                String warnText;
                
                // Same codes and texts as getFaultString except code 10, which reads "HMI Com
                // Loss" here and "Test" there; unlisted codes return "".
                switch(WarnCode)  {
                        case 3:
                                warnText = "Ground Current";
                                break;
                        case 4:
                                warnText = "Thermal Overload";
                                break;
                        case 5:
                                warnText = "Long Start";
                                break;
                        case 6:
                                warnText = "Jam";
                                break;
                        case 7:
                                warnText = "Current Imbalance";
                                break;
                        case 8:
                                warnText = "Under Current";
                                break;
                        case 10:
                                warnText = "HMI Com Loss";
                                break;
                        case 11:
                                warnText = "HMI Port";
                                break;
                        case 12:
                                warnText = "HMI Communication";
                                break;
                        case 13:
                                warnText = "Internal Link";
                                break;
                        case 16:
                                warnText = "External";
                                break;
                        case 19:
                                warnText = "Wiring";
                                break;
                        case 20:
                                warnText = "Over Current";
                                break;
                        case 21:
                                warnText = "Current Phase Loss";
                                break;
                        case 22:
                                warnText = "Current Phase Reversal";
                                break;
                        case 23:
                                warnText = "Motor Temp Sensor";
                                break;
                        case 24:
                                warnText = "Voltage Imbalance";
                                break;
                        case 25:
                                warnText = "Voltage Phase Loss";
                                break;
                        case 26:
                                warnText = "Voltage Phase Reversal";
                                break;
                        case 27:
                                warnText = "Under Voltage";
                                break;
                        case 28:
                                warnText = "Over voltage";
                                break;
                        case 29:
                                warnText = "Under Power";
                                break;
                        case 30:
                                warnText = "Over Power";
                                break;
                        case 31:
                                warnText = "Under Power Factor";
                                break;
                        case 32:
                                warnText = "Over Power Factor";
                                break;
                        case 33:
                                warnText = "LTME configuration";
                                break;
                        case 34:
                                warnText = "Temp Sensor Short";
                                break;
                        case 35:
                                warnText = "Temp Sensor Open";
                                break;
                        case 36:
                                warnText = "CT Reversal";
                                break;
                        case 46:
                                warnText = "Run";
                                break;
                        case 47:
                                warnText = "Run Check";
                                break;
                        case 48:
                                warnText = "Stop";
                                break;
                        case 49:
                                warnText = "Stop Check";
                                break;
                        case 51:
                                warnText = "Internal Temp";
                                break;
                        case 55:
                        case 56:
                        case 57:
                        case 58:
                                warnText = "Controller Internal";
                                break;
                        case 60:
                                warnText = "L2 current detected in 1-phase";
                                break;
                        case 64:
                                warnText = "EEPROM";
                                break;
                        case 65:
                                warnText = "Expansion Communication";
                                break;
                        case 66:
                                warnText = "Reset Button Stuck";
                                break;
                        case 67:
                                warnText = "Custom Logic";
                                break;
                        case 100:
                        case 102:
                        case 104:
                                warnText = "Network Port Internal";
                                break;
                        case 101:
                                warnText = "Internal Link";
                                break;
                        case 109:
                                warnText = "Network Port Communication";
                                break;
                        case 555:
                                warnText = "Network Port Configuration";
                                break;
                        default:
                                warnText = "";
                                break;
                }
                return warnText;
         }

}
