/*
 * Edits three plain settings and three master IP addresses through fifteen text fields. Each
 * address is stored as two registers of two octets each. stringsToLongArray packs the field text
 * into the register array, and longArrayToStrings unpacks registers into fieldValues, which
 * displayResult shows through fieldMapping. The length of the register array decides how many
 * addresses are handled: 3 entries cover only the plain settings, 5 add the first address, 7 the
 * second and 9 the third.
 */
package com.belsaria.applet.masteripconf;

import com.belsaria.applet.BaseConfigApplet;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

public class MasterIpConfHandlerThinlet extends BaseConfigApplet {
	public MasterIpConfHandlerThinlet(Applet builder) {
		InitConfApplet(builder, "/masteripconf.xml");
	}

	/**
	 * The order here must match the fieldValues indexes that longArrayToStrings writes, from
	 * reservationtime at 0 to masterip34 at 14.
	 */
	private String[][] fieldMapping =
		{
			{ "reservationtime", "tf" },
			{ "holdtime", "tf" },
			{ "linkfailuremode", "tf" },
			{ "masterip11", "tf" },
			{ "masterip12", "tf" },
			{ "masterip13", "tf" },
			{ "masterip14", "tf" },
			{ "masterip21", "tf" },
			{ "masterip22", "tf" },
			{ "masterip23", "tf" },
			{ "masterip24", "tf" },
			{ "masterip31", "tf" },
			{ "masterip32", "tf" },
			{ "masterip33", "tf" },
			{ "masterip34", "tf" },
		};

	private String[] fieldValues = new String[fieldMapping.length];

	public void displayResult() {
		baseDisplayResult(fieldMapping, fieldValues);
	}

	public void convertResult() {
		baseConvertResult(fieldMapping, fieldValues);
	}

	public Vector getParams() {
		// An exception from any field stops collection at that point, but whatever paramsSend
		// already holds is still returned.
		try {
			addParamTextField("reservationtime");
			addParamTextField("holdtime");
			addParamTextField("linkfailuremode");
			addParamTextField("masterip11");
			addParamTextField("masterip12");
			addParamTextField("masterip13");
			addParamTextField("masterip14");
			addParamTextField("masterip21");
			addParamTextField("masterip22");
			addParamTextField("masterip23");
			addParamTextField("masterip24");
			addParamTextField("masterip31");
			addParamTextField("masterip32");
			addParamTextField("masterip33");
			addParamTextField("masterip34");
		} catch (Exception e) {
		}

		return paramsSend;
	}

	// each master IP address occupies two registers, two octets per register
	public void longArrayToStrings(long[] value) {
		fieldValues[0] = String.valueOf((int) value[0]);
		fieldValues[1] = String.valueOf((int) value[1]);
		fieldValues[2] = String.valueOf((int) value[2]);
		if (value.length > 3) {
			// The high byte gives the first octet and the low byte the second, so register 49320
			// yields 192 and 168.
			fieldValues[3] = String.valueOf((int) (value[3] >> 8) & 0xFF);
			fieldValues[4] = String.valueOf((int) value[3] & 0xFF);
			fieldValues[5] = String.valueOf((int) (value[4] >> 8) & 0xFF);
			fieldValues[6] = String.valueOf((int) value[4] & 0xFF);
		}

		if (value.length > 5) {
			fieldValues[7] = String.valueOf((int) (value[5] >> 8) & 0xFF);
			fieldValues[8] = String.valueOf((int) value[5] & 0xFF);
			fieldValues[9] = String.valueOf((int) (value[6] >> 8) & 0xFF);
			fieldValues[10] = String.valueOf((int) value[6] & 0xFF);
		}

		if (value.length > 7) {
			fieldValues[11] = String.valueOf((int) (value[7] >> 8) & 0xFF);
			fieldValues[12] = String.valueOf((int) value[7] & 0xFF);
			fieldValues[13] = String.valueOf((int) (value[8] >> 8) & 0xFF);
			fieldValues[14] = String.valueOf((int) value[8] & 0xFF);
		}

	}

	public long[] stringsToLongArray(long[] value) {
		// A field that does not hold a whole number makes Long.parseLong throw
		// NumberFormatException to the caller.
		value[0] = Long.parseLong(getString(find("reservationtime"), "text"));
		value[1] = Long.parseLong(getString(find("holdtime"), "text"));
		value[2] = Long.parseLong(getString(find("linkfailuremode"), "text"));
		
		if (value.length > 3) {
			value[3] = Long.parseLong(getString(find("masterip11"), "text")) << 8;
			value[3] += Long.parseLong(getString(find("masterip12"), "text"));
			value[4] = Long.parseLong(getString(find("masterip13"), "text")) << 8;
			value[4] += Long.parseLong(getString(find("masterip14"), "text"));			
		}

		if (value.length > 5) {
			value[5] = Long.parseLong(getString(find("masterip21"), "text")) << 8;
			value[5] += Long.parseLong(getString(find("masterip22"), "text"));
			value[6] = Long.parseLong(getString(find("masterip23"), "text")) << 8;
			value[6] += Long.parseLong(getString(find("masterip24"), "text"));			
		}
		
		if (value.length > 7) {
			value[7] = Long.parseLong(getString(find("masterip31"), "text")) << 8;
			value[7] += Long.parseLong(getString(find("masterip32"), "text"));
			value[8] = Long.parseLong(getString(find("masterip33"), "text")) << 8;
			value[8] += Long.parseLong(getString(find("masterip34"), "text"));			
		}
		
		return value;
	}

	public synchronized void propertyChange(PropertyChangeEvent e) {
	}

	public boolean isValidConfiguration() {
		return true;
	}

}
