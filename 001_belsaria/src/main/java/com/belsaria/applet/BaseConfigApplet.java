/*
 * Provides a Thinlet-based applet base that loads an XML layout, talks to a Modbus module through
 * a ConfigContext, and shows register values in named widgets. One of the Init*Applet methods must
 * run first. Each one picks the locale bundle, creates a ModbusCommClient for the page's host,
 * parses the layout, connects and reads the page parameters, then does a one-off read, a
 * diagnostic raw poll, a register poll or nothing more. Read results pass through the subclass
 * hooks longArrayToStrings, convertResult and displayResult, and edits go back through
 * actionApply, actionOk and write. Received and outgoing values are kept as "name=value" strings
 * and matched against subclass tables whose rows pair a widget name with a tf, ch or cb tag.
 */
package com.belsaria.applet;

import com.belsaria.mbdiag.DiagPacket;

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

import thinlet.Thinlet;

/**
 * Base class for applet.
 *
 */
public abstract class BaseConfigApplet extends Thinlet implements PropertyChangeListener {
	/**
	 * Name of the layout component whose writemethod, readmethod and resetmethod properties hold
	 * the request names passed to the comm client.
	 */
	public static final String ROOT                   = "main";
	public static final String RATE                   = "rate";
	public static final String METHOD_WRITE           = "writemethod";
	public static final String METHOD_READ            = "readmethod";
	public static final String METHOD_RESET           = "resetmethod";
	/**
	 * Widget-kind tags found in the second column of the tables given to baseDisplayResult; each
	 * tag picks how a value is shown.
	 */
	public static final String TEXTFIELD              = "tf";
	public static final String CHECKBOX               = "ch";
	public static final String COMBOBOX               = "cb";
	
	public static final String TEXT                   = "text";

	/**
	 * Dialog currently added to the layout, or null; showDialogBox sets it and closeDialogBox
	 * removes it.
	 */
	public Object m_dialogBox;
	public PropertyChangeSupport m_changeEvent;
	
	public static final String ERROR_CONF = "The configuration is not valid.";
	public static final String ERROR_PWD = "Password error";
	public static final String ERROR_WRITE = "Write error on module.";
	public static final String ERROR_COMM = "Communication error.";
	public static final String ERROR_RESET = "Reset error.";
	public static final String SUCCESS_UPDATE = "Successful update.";
  	
	public com.belsaria.applet.ConfigContext m_commClient = null;
	/**
	 * Holds "name=value" strings from readFromHost until baseConvertResult copies them out and
	 * empties it.
	 */
	public Vector paramsReceived = new Vector();
	/**
	 * Collects "name=value" strings through the addParam methods; actionOk empties it after each
	 * write.
	 */
	public Vector paramsSend = new Vector();
	public Applet aApplet = new Applet();
	/**
	 * Message shown by actionApply when isValidConfiguration fails; it is public, so a subclass
	 * can replace it.
	 */
	public String ErrorMsg = ERROR_CONF;
	public static String GETAUTH = "gateway.getauth";
	public static String NONE = "None";
	public static String TRUE = "true";
	public static String FALSE = "false";
	private static int DEFAULT_VENDOR_ID = 0x17;
	public static String AMPERSAND = "&";
	public static String CGI = "/cgi-bin/";
	public static String HTTP = "http://";
	
	//Applet Paremeters
	public int unitId = 1;
	/**
	 * Set from applet parameters by getPersonalityParams; registerStart already includes base.
	 */
	public int base ;
	public int registerStart ;
	public int registerCount ;
	public int vendorId ;
	public int options ;
	
	//Diag Message
	public DiagPacket m_diagnostic;
	/**
	 * Fixed value returned by getRate for every polling call, whatever the applet parameters say.
	 */
	private static int POLL_RATE = 3000;
	
	protected void setLabelsColor(Object parent, Color color)
	{
		// Only direct children of parent are visited, so nested labels keep their color.
		Object[] window = getItems(parent);

		for ( int i = 0; i < window.length; i++ )
		{
			if ( getClass(window[i]) == "label" )
			{
				setColor(window[i], "foreground", color);
			}
		}
	}

	public void closeDialogBox()
	{
			// With no dialog open only the field is reset, so callers may call this
			// unconditionally.
			if (m_dialogBox != null)
			{
					remove(m_dialogBox);
			}

			m_dialogBox = null;
	}

	public void displayOkCancelBox()
	{
			showDialogBox("/dialog.xml");
	}

	public void displayErrorBox(String message)
	{
			// Closing first keeps a single dialog in the layout, so find("errormsg") reaches the
			// label of the dialog just added.
			closeDialogBox();

			showDialogBox("/error.xml");

			setString(find("errormsg"), "text", message);
	}

	public void displaySuccessBox(String message)
	{
			closeDialogBox();

			showDialogBox("/success.xml");

			setString(find("errormsg"), "text", message);
	}

	public synchronized void actionConfirmError()
	{
			closeDialogBox();
	}

	public String getReadMethod()
	{
 			// The property value is turned into a String with toString, so the root component must
 			// carry this property.
 			return getProperty(find(ROOT),METHOD_READ).toString();
 	}

	public String getResetMethod()
	{
 			return getProperty(find(ROOT),METHOD_RESET).toString();
 	}

	public String getWriteMethod()
	{
 		return 	getProperty(find(ROOT),METHOD_WRITE).toString();
 	}

 	public long getRate()
 	{
  		return POLL_RATE;
 	}
 	
 	/**
 	 * Clears the field when its text is not an integer or lies outside min..max. With min 0 and
 	 * max 100, "150" and "abc" both become empty, while a null text is left alone.
 	 */
 	public synchronized void verifyDigit(Object textField, int min, int max)
	{
		String sval = getString(textField, TEXT);
		
		if ( sval == null )
		{
			return;
		}

		int val;

		try
		{
			val = Integer.parseInt(sval);
			
			if ( (val < min) || (val > max) )
			{
				setString(textField, TEXT, "");
			}
		}
		catch ( NumberFormatException ex )
		{
			setString(textField, TEXT, "");
		}
	}
 	
	/**
	 * Clamps instead of clearing. With min 1 and max 10, "0" becomes "1" and "25" becomes "10",
	 * both shown in red. Non-numeric text becomes min, and an in-range value turns the text black
	 * again.
	 */
	public synchronized void verifySpinBox(Object box, int min, int max)
	{
		String text = getString(box, "text");

		if ( text == null )
		{
			return;
		}

		int val;

		try
		{
			val = Integer.parseInt(text);

			if ( val < min )
			{
				setErrorColor(box);
				setString(box, "text", Integer.toString(min));
			}
			else
			{
				if ( val > max )
				{
					setErrorColor(box);
					setString(box, "text", Integer.toString(max));
				}
				else
				{
					setDefaultColor(box);
				}
			}
		}
		catch ( NumberFormatException ex )
		{
			setErrorColor(box);
			setString(box, "text", Integer.toString(min));
		}
	}

	/**
	 * Text longer than len is cut to its first len characters and shown red; otherwise the color
	 * goes back to black.
	 */
	public synchronized void verifyLength(Object textField, int len)
	{
		String sVal = getString(textField, "text");

		if ( sVal.length() > len )
		{
			setErrorColor(textField);
			setString(textField, "text", sVal.substring(0, len));
		}
		else
		{
			setDefaultColor(textField);
		}
	}

	public synchronized void verifyIP(Object textField)
	{
		try
		{
			String sIp = getString(textField, "text");
	
			if ( !sIp.equals("") )
			{
				int dot1 = sIp.indexOf(".");
				int dot2 = sIp.indexOf(".", dot1 + 1);
				int dot3 = sIp.indexOf(".", dot2 + 1);
	
				String str1 = sIp.substring(0, dot1);
				String str2 = sIp.substring(dot1 + 1, dot2);
				String str3 = sIp.substring(dot2 + 1, dot3);
				String str4 = sIp.substring(dot3 + 1);
	
				int a = Integer.parseInt(str1);
				int b = Integer.parseInt(str2);
				int c = Integer.parseInt(str3);
				int d = Integer.parseInt(str4);
	
				if (  ((a < 0) || (a > 255))
				   || ((b < 0) || (b > 255))
				   || ((c < 0) || (c > 255))
				   || ((d < 0) || (d > 255))
				   )
				{
					setString(textField, "text", "");
				}
			}
		}
		catch (Exception e)
		{
			setString(textField, "text", "");
		}
	}


	/**
	 * Text longer than len is cut to len characters; otherwise text containing a space is cut
	 * before its first space, so "my host" becomes "my". Either case shows the text red.
	 */
	public synchronized void verifyNameDns(Object textField, int len) {
		String sVal = getString(textField, "text");
		int slen = sVal.length();
		int space = sVal.indexOf(" ");
		if ((slen > len) || (space >= 0) ) {
			setErrorColor(textField);
			if ( slen > space ) {
				setString(textField, "text", sVal.substring(0, slen > len ? len : space));
			}
		}
		else {
			setDefaultColor(textField);
		}
	}

	public void displayCheckBox(String chk, String val)
	{
		try
		{
			// A missing value unchecks the box, and only the exact string "true" checks it.
			if(val == null)
			{
				setBoolean(find(chk),"selected",false);
				return;
			}
			if (val.equals("true") )
				setBoolean(find(chk),"selected",true);
			else
				setBoolean(find(chk),"selected",false);
		}
		catch (Exception ex)
		{
			System.out.println("CheckBox = " + chk + " error");
		}
	}

	public void displayComboBox(String combo, String val)
	{
		try
		{
			// The selection index is cleared first, so the widget shows val rather than a
			// previously chosen item.
			setInteger(find(combo),"selected",-1);
			setString(find(combo),"text",val);
		}
		catch (Exception ex)
		{
			System.out.println("Parameter = " + combo + " error");
		}
	}

	public void displayTextField(String tf, String v)
	{
		try
		{
			setString(find(tf), TEXT, v);
		}
		catch (Exception ex)
		{
			System.out.println("Parameter = " + tf + " error");
		}
	}

	public void displayTableCell(String tc, String val)
	{
		try
		{
			setString(find(tc), TEXT, val);
		}
		catch (Exception ex)
		{
			System.out.println("Parameter = " + tc + " error");
		}
	}
	
	public void DiplayComponentApplet(String name, boolean visibility)
	{
		setBoolean(find(name), "visible", visibility);
	}

	public synchronized void setDefaultColor(Object textField)
	{
		setColor(textField, "foreground", Color.BLACK);
	}

	public synchronized void setErrorColor(Object textField)
	{
		setColor(textField, "foreground", Color.RED);
	}

	/**
	 * Replaces m_dialogBox with the newly parsed dialog. A parse IOException is only logged and
	 * leaves m_dialogBox as it was.
	 */
	private void showDialogBox(String xml)
	{
			try
			{
				m_dialogBox = parse(xml);

				if( m_dialogBox != null )
				{
						add(m_dialogBox);
				}
			}
			catch (IOException ex)
			{
					System.out.println(ex.getMessage());
					ex.printStackTrace();
			}
	}

	/**
	 * Sets up an applet that connects but neither reads nor polls. The locale falls back to
	 * English when the Language parameter is absent.
	 */
	public void InitApplet(Applet applet, String layoutName) {
		try
		{
			aApplet = applet;
			
			//****************Language**************************
			String currentLocale = aApplet.getParameter("Language");
			if( (currentLocale == null) || (currentLocale == "") )
			{
				currentLocale = "en";
			}
			setResourceBundle(ResourceBundle.getBundle("applets", new Locale(currentLocale, "")));

			m_changeEvent = new PropertyChangeSupport( this );
			// The host comes from the page's document base, so requests go back to the server that
			// served the applet.
			m_commClient = new ModbusCommClient();
			m_commClient.setHost(aApplet.getDocumentBase().getHost());
	
			initGUI(layoutName);
			init(m_commClient);
			
			getPersonalityParams(aApplet);

		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike InitApplet, this does one immediate read through start once the page parameters are
	 * known, and it does not create m_changeEvent.
	 */
	public void InitConfApplet(Applet applet, String layoutName) {
		try
		{
			aApplet = applet;
			
			//****************Language**************************
			String currentLocale = aApplet.getParameter("Language");
			if( (currentLocale == null) || (currentLocale == "") )
			{
				currentLocale = "en";
			}
			setResourceBundle(ResourceBundle.getBundle("applets", new Locale(currentLocale, "")));
									
			m_commClient = new ModbusCommClient();
			m_commClient.setHost(aApplet.getDocumentBase().getHost());

			// The layout is parsed before start, so the widgets exist when the values read are
			// displayed.
			initGUI(layoutName);
			init(m_commClient);

			// Parameters are read before start because start sizes its request from unitId,
			// registerStart and registerCount.
			getPersonalityParams(aApplet);
			start(m_commClient);
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	public void InitDiagApplet(Applet applet, String layoutName) {
		try
		{
			aApplet = applet;
			
			//****************Language**************************
			String currentLocale = aApplet.getParameter("Language");
			if( (currentLocale == null) || (currentLocale == "") )
			{
				currentLocale = "en";
			}
			setResourceBundle(ResourceBundle.getBundle("applets", new Locale(currentLocale, "")));
			
			m_changeEvent = new PropertyChangeSupport( this );
			m_commClient = new ModbusCommClient();
			m_commClient.setHost(applet.getDocumentBase().getHost());

			initGUI(layoutName);
			// getPersonalityParams runs before setFlags, so vendorId already holds the page value
			// or the 0x17 default. m_diagnostic must be non-null at this point.
			getPersonalityParams(applet);
			m_diagnostic.setFlags(vendorId);
			init(m_commClient);
			// Polls with the diagnostic header as a raw request; replies reach this object as a
			// PropertyChangeListener.
			startPeriodic(m_commClient);
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	public void InitMonApplet(Applet applet, String layoutName)
	{
		try
		{
			aApplet = applet;
			
			
			//****************Language**************************
			String currentLocale = aApplet.getParameter("Language");
			if( (currentLocale == null) || (currentLocale == "") )
			{
				currentLocale = "en";
			}
			setResourceBundle(ResourceBundle.getBundle("applets", new Locale(currentLocale, "")));
			
			m_changeEvent = new PropertyChangeSupport( this );
			m_commClient = new ModbusCommClient();
			m_commClient.setHost(applet.getDocumentBase().getHost());

			initGUI(layoutName);
			// Parameters come before the request vector below, which is built from unitId,
			// registerStart and registerCount.
			getPersonalityParams(applet);
			init(m_commClient);
			m_commClient.addListener(this);
			// This request layout is shared with start and write: index 0 is the unit id, 1 the
			// first register, 2 the register count and 3 a buffer of registerCount values.
			Vector params = new Vector();
			params.add(0,new Integer(unitId));
			params.add(1,new Integer(registerStart));
			params.add(2,new Integer(registerCount));
			params.add(3,new long[registerCount] );
			m_commClient.startPolling(getReadMethod(),params,getRate());
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * A layout parse failure is only logged, and doLayout still runs.
	 */
	public void initGUI(String xml)
	{
         try
         {        
			add(parse(xml));                                    
         }
         catch (Exception ex)
         {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
         }
         doLayout();
	}

	public synchronized void init(com.belsaria.applet.ConfigContext commClient)
	{
		commClient.connect();
	}

	public abstract void longArrayToStrings(long[] update);
	
	public abstract void convertResult();

	public abstract void displayResult();

	/**
	 * Any failure, including a read the client reports by throwing, ends in the communication
	 * error box. The read method name must contain "getConf" for ModbusCommClient.invoke to return
	 * the long array this cast expects.
	 */
	public synchronized void start(com.belsaria.applet.ConfigContext commClient)
	{
		try
		{
			Vector params = new Vector();
			params.add(0,new Integer(unitId));
			params.add(1,new Integer(registerStart));
			params.add(2,new Integer(registerCount));
			params.add(3,new long[registerCount] );
			long[] update = (long[])commClient.invoke(getReadMethod(),params);
			longArrayToStrings( update );
			displayResult();
		}
		catch (Exception ex)
		{
			displayErrorBox(ERROR_COMM);
			ex.printStackTrace();
		}
	}

	/**
	 * The listener is registered before polling starts, so results reach this object.
	 */
	public synchronized void startPeriodic(com.belsaria.applet.ConfigContext commClient)
	{
		commClient.addListener(this);
		commClient.startRawPolling(getReadMethod(),unitId,m_diagnostic.getHeader(),getRate());
	}
	
	public abstract boolean isValidConfiguration();

	/**
	 * The configuration check gates the write. A failing check shows ErrorMsg, and an exception
	 * from actionOk shows the communication error.
	 */
	public synchronized void actionApply()
	{
		if ( isValidConfiguration() )
		{
			try
			{
				actionOk();
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
				displayErrorBox(ERROR_COMM);
			}
		}
		else
		{
			displayErrorBox(ErrorMsg);
		}
	}

	public synchronized void actionCancel()
	{
		closeDialogBox();
	}

	/**
	 * Undo is a fresh read through start, so the subclass hooks refill the widgets from the
	 * module's current registers.
	 */
	public synchronized void actionUndo()
	{
		start(m_commClient);
	}

	/**
	 * Polling is stopped before the diagnostic bytes are written and restarted afterwards, whether
	 * the write succeeded or not. A result of zero or more counts as success.
	 */
	public synchronized void actionReset() {
		m_commClient.stopPolling();
		int ret;
		
		ret = m_commClient.writeRegisterBytes(unitId,m_diagnostic.getData());
		
		if (ret >= 0) {
			displaySuccessBox(SUCCESS_UPDATE);
		}
		else {
			displayErrorBox(ERROR_RESET);
		}
		m_commClient.startRawPolling(getReadMethod(),unitId,m_diagnostic.getHeader(),getRate());
	}

	public abstract Vector getParams();

	public Vector getDiagParams(ConfigContext commClient) {
		return new Vector();
	}	
	
	/**
	 * The outgoing list is emptied whatever write returned. A null status or any value of zero or
	 * more counts as success; only a negative value shows the write error.
	 */
	public synchronized void actionOk() throws Exception
	{
		Integer stat;
		
		stat = write();
		paramsSend.removeAllElements();

		if ( (stat != null) && (stat.intValue() < 0) )
		{
			displayErrorBox(ERROR_WRITE);
		}
		else
			displaySuccessBox(SUCCESS_UPDATE);
	}

	/**
	 * Reads the current registers first, so an override of stringsToLongArray can change some of
	 * them before the whole block of registerCount values is written back. With ModbusCommClient
	 * the write method name must contain "saveConf", and a failed write returns -1.
	 */
	public Integer write() throws Exception
	{
		Vector params = new Vector();
		params.add(0,new Integer(unitId));
		params.add(1,new Integer(registerStart));
		params.add(2,new Integer(registerCount));
		params.add(3,new long[registerCount] );

		long[] current = (long[])m_commClient.invoke(getReadMethod(),params);
		params.set(3,stringsToLongArray(current) );
		return (Integer)m_commClient.invoke(getWriteMethod(),params);
	}

	/**
	 * Identity by default: the registers read in write are sent back unchanged unless a subclass
	 * overrides this.
	 */
	public long[] stringsToLongArray(long[] update) {
		return update;
	}
	
	/**
	 * Returns the text after the first "=". "a=" gives "", and "abc" is returned whole because
	 * indexOf gives -1, so the substring starts at 0. A null argument gives "" through the catch.
	 */
	public String ExtractParamValue(String s)
	{
		try
		{
			if( s.length() > s.indexOf("=")+1 )
			{
				return s.substring( s.indexOf("=")+1 );
			}
		}
		catch (Exception ex)
		{
		}
		return "";
	}

	public void addParamTextField(String tf)
	{
		try
		{
			// Any exception is ignored, leaving paramsSend without this entry.
			paramsSend.addElement(new String(tf + "=" + getString(find(tf), TEXT)));
		}
		catch (Exception ex)
		{
		}
	}

	public void addParamCheckBox(String chk)
	{
		// Appends "name=true" or "name=false". Unlike addParamTextField, exceptions here propagate
		// to the caller.
		paramsSend.addElement(new String(chk + "=" + getBoolean(find(chk),"selected")));
	}

	public void addParamConst(String tf, String c)
	{
		paramsSend.addElement(new String(tf + "=" + c));
	}

	public void baseConvertResult(String[][] value, String[] local)
	{
		for (int i = 0; i < paramsReceived.size(); ++i)
		{
			try
			{
				String param = (String)paramsReceived.elementAt(i);
				String key = param.substring(0,param.indexOf("="));
				for (int j = 0; j < value.length; ++j)
				{
					if (key.equals(value[j][0]))
					{
						local[j] = ExtractParamValue(param);
						break;
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		// Emptied so a later call does not convert the same entries again.
		paramsReceived.removeAllElements();
	}

	/**
	 * Rows are visited up to local.length, and a row whose tag is not tf, ch or cb is skipped. An
	 * exception on any row silently stops the remaining rows.
	 */
	public void baseDisplayResult(String[][] value, String[] local)
	{
		try
		{
			for (int i = 0; i < local.length; ++i)
			{
				if(value[i][1].equals(TEXTFIELD) )
				{
					displayTextField(value[i][0], local[i]);
				}
				else if(value[i][1].equals(CHECKBOX) )
				{
					displayCheckBox(value[i][0], local[i]);
				}
				else if(value[i][1].equals(COMBOBOX) )
				{
					displayComboBox(value[i][0], local[i]);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	public void basePropertyChange(PropertyChangeEvent evt, String[] local)
	{
		// A "VALUE" event carries raw diagnostic bytes, which are loaded before readFromHost and
		// the subclass hooks run. Any other event name fills every slot with "???" before
		// redisplaying.
		if (evt.getPropertyName() == "VALUE")
		{
			//****************Diagnostic Packet*****************************
			m_diagnostic.setBuffer((byte[]) evt.getNewValue());
			
			paramsReceived = readFromHost(null);
			
			convertResult();
			
			displayResult();
		}
		else
		{
			for (int i = 0; i < local.length; ++i)
			{
				local[i] = "???";
			}
			displayResult();
		}
	}

	/**
	 * Pollers are stopped and unregistered before the Thinlet teardown.
	 */
	public boolean destroy()
	{
			if (m_commClient != null) {
				m_commClient.stopPolling();
			}
			return super.destroy();
	}

	/**
	 * base is read first because registerStart adds it: base 100 and registerStart 5 give 105.
	 * LCEByteLow is parsed in base 2, so "101" gives 5. A non-numeric parameter throws
	 * NumberFormatException to the caller.
	 */
	public void getPersonalityParams(Applet applet)
	{
		String str = applet.getParameter("base");
		if (str != null)
			base = Integer.parseInt(str);
		str = applet.getParameter("registerStart");
		if ((str != null)) {
			registerStart = base + Integer.parseInt(str);
		}
		str = applet.getParameter("registerCount");
		if ((str != null)) {
			registerCount = Integer.parseInt(str);
		}
		str = applet.getParameter("unitId");
		if (str != null) {
			unitId = Integer.parseInt(str);
		}
		str = applet.getParameter("vendorId");
		if (str != null) {
			vendorId = Integer.parseInt(str);
		}
		else {
			vendorId = DEFAULT_VENDOR_ID;
		}
		str = applet.getParameter("LCEByteLow");
		if ((str != null)) {
			options = Integer.parseInt(applet.getParameter("LCEByteLow"),2);
		}

	}

	/**
	 * Overwrites the registerStart field as well as returning it. Masks outside 0..5 leave the
	 * field unchanged.
	 */
	public int getRegisterStart(int mask) {
	
		switch (mask){
		case 0: 
			registerStart = base + ((mask >> 8) & 0x0016);
			break;
		case 1: 
			registerStart = base + ((mask >> 8) & 0x0016) + ((mask >> 7) & 0x0006);
			break;
		case 2: 
			registerStart = base + ((mask >> 8) & 0x0016) + ((mask >> 7) & 0x0006) + ((mask >> 6) & 0x000C);
			break;
		case 3: 
			registerStart = base + ((mask >> 8) & 0x0016) + ((mask >> 7) & 0x0006) + ((mask >> 6) & 0x000C) + ((mask >> 5) & 0x0004);
			break;
		case 4: 
			registerStart = base + ((mask >> 8) & 0x0016) + ((mask >> 7) & 0x0006) + ((mask >> 6) & 0x000C) + ((mask >> 5) & 0x0004) + ((mask >> 4) & 0x0007);
			break;
		case 5: 
			registerStart = base + ((mask >> 8) & 0x0016) + ((mask >> 7) & 0x0006) + ((mask >> 6) & 0x000C) + ((mask >> 5) & 0x0004) + ((mask >> 4) & 0x0007) + ((mask >> 3) & 0x0003);
			break;

		}
		return registerStart;
		
	}
		


	public Vector readFromHost(String urlPostfix)
	{
		String s = null;
		Vector vec = new Vector();
		URL url;

		try
		{
			s = HTTP + aApplet.getDocumentBase().getHost() + CGI + urlPostfix;
			url = new URL(s);

			System.out.println("SENT=" + s);
		}
		catch (Exception ex)
		{
			System.out.println("s=" + s);
			// A URL that cannot be built gives an empty vector.
			return vec;
		}


		InputStream    istr = null;
		try
		{
			istr = url.openStream();
			BufferedReader d = new BufferedReader(new InputStreamReader(istr));

			String str = null;
			while((str = d.readLine()) != null )
			{
				if(str.indexOf(AMPERSAND)>0)
				{
					System.out.println("RECEIVED=" + str);
					StringTokenizer st ;
					int last = str.indexOf("</");
					if(last>0)
					{
						String buf = str.substring(0,last) + AMPERSAND;
						st = new StringTokenizer(buf, AMPERSAND);
					}
					else
					{
						String buf = str + AMPERSAND;
						st = new StringTokenizer(buf, AMPERSAND);
					}
				while (st.hasMoreElements())
				{
						s = (String)st.nextElement();
						vec.addElement(s);
					}
				}
			}
			// The first token is not a parameter.
			if (!vec.isEmpty())
			{
				vec.remove(0);
			}
		}
		catch (IOException ex)
		{
		}
		finally
		{
			try
			{
				if (istr != null)
					istr.close();
			}
			catch (IOException ex)
			{
			}
		}
		return vec;
	}
}
