package com.belsaria.applet.tcpmessaging;

import com.belsaria.applet.BaseConfigApplet;
import com.belsaria.mbdiag.ModbusDiagnostic;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/***************************************************************
 * TcpMessagingHandlerThinlet contains the implementation for the TCP Messaging Diagnostic applet.
***************************************************************/

public class TcpMessagingHandlerThinlet extends BaseConfigApplet implements PropertyChangeListener
{
	// List of fields on the display GUI.  These are defined in the XML file!
	// Note that this is an especially unique "onscreen table".
	// We therefore allocate an array for each screen field, of enough total size to accomodate all instances.
	// The size of this array is Rows x Columns.
	String [] cellValues = new String[64 * 6];
	// For example, here Rows = 64, Cols = 6
	// Rather than INDEXING in C-coding style cellValue[row][col] we use
	// cellValues[col + row * 6]

	private int rowCount; // Number of rows currently filled

	/*************************************************************************
	* Constructor.  Initialize the appropriate diagnostic object,
	* then call all of the initialization steps.
	*************************************************************************/
	public TcpMessagingHandlerThinlet(Applet applet)
	{
		m_diagnostic = new ModbusDiagnostic();
		// Invoke the initialization of Config applet, with the appropriate XML file
		InitDiagApplet(applet, "/tcpmessaging.xml");
	}

	/*************************************************************************
	 * Display the latest diagnostic result.
	 * Specifically, in native Thinlet, populate the GUI.
	 * Note this applet is rather complicated by virtue of having an entire table
	 * display, with up to 64 rows updated simultaneously.
	*************************************************************************/
	public void displayResult()
	{
		// Any exception ends the update silently, so the remaining rows keep their old content and
		// paramsReceived is not cleared.
		try
		{
			int i;
			for (i=0; i<rowCount; i++)
			{
				// Row i starts at index 6 * i. For example, row 2, column 3 is cellValues[15].
				int baseIndex = (6 * i);
				// Column 0 shows a 1-based row number, so row 0 displays "1". Cell ids join
				// prefix, row and column, e.g. "ix120" for row 12, column 0.
				displayTableCell(("ix" + i + String.valueOf(0)), ("" + (i + 1)));
				if (cellValues[baseIndex + 0].equals("127.0.0.1"))
				{
					cellValues[baseIndex + 0] = "localhost";
				}
				displayTableCell(("ra" + i + String.valueOf(1)),	cellValues[baseIndex + 0]);
				displayTableCell(("rp" + i + String.valueOf(2)),	cellValues[baseIndex + 1]);
				displayTableCell(("lp" + i + String.valueOf(3)),	cellValues[baseIndex + 2]);
				displayTableCell(("sm" + i + String.valueOf(4)),	cellValues[baseIndex + 3]);
				displayTableCell(("rm" + i + String.valueOf(5)),	cellValues[baseIndex + 4]);
				displayTableCell(("se" + i + String.valueOf(6)),	cellValues[baseIndex + 5]);
			}
			for (i=rowCount; i<64; i++)
			{
				// Stops at the first row whose index cell is empty, which is a row never filled,
				// so the rows after it are not touched.
				if (getString(find("ix" + i + String.valueOf(0)), "text").equals(""))
				{
						break;
				}
				displayTableCell(("ix" + i + String.valueOf(0)),	"???");
				displayTableCell(("ra" + i + String.valueOf(1)),	"???");
				displayTableCell(("rp" + i + String.valueOf(2)),	"???");
				displayTableCell(("lp" + i + String.valueOf(3)),	"???");
				displayTableCell(("sm" + i + String.valueOf(4)),	"???");
				displayTableCell(("rm" + i + String.valueOf(5)),	"???");
				displayTableCell(("se" + i + String.valueOf(6)),	"???");
			}
			// NOTE THAT THIS MUST BE INSERTED ARTIFICIALLY HERE, WHEN DIRECTLY CALLING
			// displayResult() FROM WITHIN propertyChange() !
			paramsReceived.removeAllElements();
		}
		catch(Exception e)
		{
		}
	}

	/**************************************************************************
	 * Receive a PropertyChange notification and apply it to the appropriate
	 * field on the display page.
	 * NOTE THIS IMPLIES A CALL TO displayResult() FROM WITHIN, ADMITTEDLY PERMITTED
	 * ON THIS VERY ODD TCP APPLET WITH IRREGULAR DATA:
	***************************************************************************/
	public synchronized void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName() == "VALUE")
		{
			// The order matters. The response is parsed first, readFromHost then reads the parsed
			// diagnostic, convertResult fills cellValues from paramsReceived, and only then is the
			// table drawn. readFromHost does not use its address, hence null.
			m_diagnostic.setBuffer((byte [])evt.getNewValue());
			paramsReceived = readFromHost(null);
			convertResult();
			displayResult();
		}
		else
		{
			//Display ???? in unknown status
			rowCount = 11;
			// Every cell of all 64 rows is set, though the first loop of displayResult draws only
			// rowCount rows.
			for (int i=0; i<cellValues.length; i++)
			{
				cellValues[i] = "???";
			}
			displayResult();
		}

	}
	/*************************************************************************
	 * Convert the latest diagnostic result into usable information.
	 * Note this applet is rather complicated by virtue of having an entire table
	 * display, with up to 64 rows updated simultaneously.
	 * Each element of paramsReceived looks like "ra=xxx.xxx.xxx.xxx"
	*************************************************************************/
	public void convertResult()
	{
		// Cleared first so that cells from a longer previous result do not linger.
		for (int i=0; i<cellValues.length; i++)
		{
			cellValues[i] = "";
		}

		rowCount = 0;

		for (int i=0; i<paramsReceived.size(); i++)
		{
			try
			{
				String rowValue = (String)paramsReceived.elementAt(i);
				// An entry without "=" makes indexOf return -1 and substring throw. The catch then
				// skips that entry only.
				String paramName = rowValue.substring(0, rowValue.indexOf("="));
				// Values go into the row that rowCount points at. A row is counted only when its
				// "se" arrives, so trailing entries without one are never displayed.
				if (paramName.equals("ra"))
					cellValues[0 + rowCount * 6] = ExtractParamValue(rowValue);
				if (paramName.equals("rp"))
					cellValues[1 + rowCount * 6] = ExtractParamValue(rowValue);
				if (paramName.equals("lp"))
					cellValues[2 + rowCount * 6] = ExtractParamValue(rowValue);
				if (paramName.equals("sm"))
					cellValues[3 + rowCount * 6] = ExtractParamValue(rowValue);
				if (paramName.equals("rm"))
					cellValues[4 + rowCount * 6] = ExtractParamValue(rowValue);
				if (paramName.equals("se"))
				{
					// Beyond 64 rows the index runs past the end of the array. The exception is
					// caught, so the extra rows are dropped.
					cellValues[5 + rowCount * 6] = ExtractParamValue(rowValue);
					// "se" is the LAST parameter of every row:
					rowCount++;
				}
			}
			catch(Exception e)
			{
			}
		}
	}

	/*************************************************************************
	 * Does nothing for this applet.
	*************************************************************************/
	public void longArrayToStrings(long[] registers)
	{
	}
	@Override
	public boolean isValidConfiguration()
	{
		return true;
	}
	@Override
	public Vector getParams() { return null; }
	@Override
	public Vector readFromHost(String address)
	{
		Vector vectToSend = new Vector();

		// Select the first block.
		((ModbusDiagnostic)m_diagnostic).selectBlock(0);
		int iParam;
		
		// Get useful information from the "header-block"
		int EntryCount  = (int)m_diagnostic.getNumber(ModbusDiagnostic.ENTRY_COUNT);
		int StatusCount = (int)m_diagnostic.getNumber(ModbusDiagnostic.STATUS_COUNT);

		// Each entry adds six strings in a fixed order ending with "se", which convertResult
		// relies on to close a row. An EntryCount of zero gives an empty vector and no rows.
		for (iParam=0; iParam<EntryCount; iParam++)
		{
			vectToSend.add("ra=" + m_diagnostic.getString(ModbusDiagnostic.REMOTE_ADDRESS, iParam));
			vectToSend.add("rp=" + m_diagnostic.getString(ModbusDiagnostic.REMOTE_PORT, iParam));
			vectToSend.add("lp=" + m_diagnostic.getString(ModbusDiagnostic.LOCAL_PORT, iParam));
			vectToSend.add("sm=" + m_diagnostic.getString(ModbusDiagnostic.SENT_MESSAGES, iParam));
			vectToSend.add("rm=" + m_diagnostic.getString(ModbusDiagnostic.RECEIVED_MESSAGES, iParam));
			vectToSend.add("se=" + m_diagnostic.getString(ModbusDiagnostic.SEND_ERRORS, iParam));
		}
		return vectToSend;
	}
}
