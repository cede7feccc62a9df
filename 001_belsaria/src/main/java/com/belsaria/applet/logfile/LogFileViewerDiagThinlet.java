/*
 * Shows the device's system.log in a single text field. start sends a FILE READ request for the
 * file, then fetches system.log over HTTP from the applet's document host through download.
 * convertResult and displayResult then put that text into the "logfile" field. actionClear asks
 * the host to delete the file, pauses, and reloads through start.
 */
package com.belsaria.applet.logfile;

import com.belsaria.applet.BaseConfigApplet;
import com.belsaria.applet.ConfigContext;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class LogFileViewerDiagThinlet extends BaseConfigApplet implements PropertyChangeListener {

	private int waitPeriod=1000; 
	//milliseconds to wait after deleting the log file before reloading it

	public static final String LOGFILE = "logfile";

	private String[][] fieldMapping = {          
			{"logfile", "tf"}
	};

	private String[] fieldValues = new String[fieldMapping.length];

	public LogFileViewerDiagThinlet(Applet builder) {
		InitConfApplet(builder, "/logfile.xml");
		// The default of 1000 ms is replaced when the applet parameter "waitPeriod" is given; a
		// non-numeric value makes parseInt throw here.
		String strWaitPeriod = builder.getParameter("waitPeriod");
		if (strWaitPeriod != null)
			waitPeriod = Integer.parseInt(strWaitPeriod);
	}

	public void displayResult() {
		displayTextField(LOGFILE, fieldValues[0]);
	}

	public void convertResult() {
		baseConvertResult(fieldMapping, fieldValues);
	}

	public void longArrayToStrings(long[] value) {
	}

	public boolean isValidConfiguration() {
		return true;
	}

	public Vector getParams() {
		return new Vector();
	}

	public void propertyChange(PropertyChangeEvent e) {
	}

	public synchronized void start(ConfigContext ctx) {
			paramsReceived = readFromHost("hello?submit=FILE+READ&filename=system.log");
			// download's result replaces the reply to the read request, so only the downloaded
			// text reaches convertResult.
			paramsReceived = download();
	        convertResult();
	        displayResult();
	}

	public void actionReload()
	{
		start(null);
	}
	
	public synchronized void actionClear() {
		paramsReceived = readFromHost("hello?submit=FILE+DELETE&filename=system.log");
		try
		{
			// wait releases this object's lock during the pause, so other synchronized calls can
			// run; an interrupt or other exception just ends the pause.
			wait(waitPeriod);
		}
		catch (Exception e)
		{
		}
		System.out.println(waitPeriod);
		start(null);
	}

	public Vector download () {
		InputStream dataStream = null;
		byte[] byteSlice = new byte[1024];
		char[] charSlice = new char[byteSlice.length];
		Vector result = new Vector();
		int index, byteCount = 0;

		// The prefix pairs the downloaded text with the name "logfile", which fieldMapping uses.
		StringBuffer sb = new StringBuffer("logfile=");

		String logPathStr = HTTP + aApplet.getDocumentBase().getHost() + "/" + "system.log";
		URL logPathURL;

		System.out.println("\t" + logPathStr);

		try
		{
			logPathURL = new URL(logPathStr);
			URLConnection urlc = logPathURL.openConnection();

			dataStream = urlc.getInputStream();

			while ((byteCount = dataStream.read(byteSlice)) != -1)
			{
				for (index = 0; index < byteCount; index++)
					charSlice[index] = (char) (byteSlice[index] & 0xFF);
				sb.append(charSlice, 0, byteCount);
			}
			// The text is added only after the whole stream has been read, so any failure leaves
			// the returned Vector empty.
			result.add(sb.toString());
			System.out.println("\t" + sb.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally {
			try {
				if (dataStream != null)
					dataStream.close();
			}
			catch (IOException e) {
			}
		}
		return result;
	}
}
