package com.belsaria.applet.hiddenconfig;

import com.belsaria.applet.BaseConfigApplet;
import com.belsaria.applet.ModbusCommClient;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

public class HiddenConfigHandlerThinlet extends BaseConfigApplet {

	// number of fixed registers written after the request registers
	int endRegisterCount = 2;    

	public HiddenConfigHandlerThinlet(Applet builder) {
		InitApplet(builder, "/hiddenconfig.xml");
	}

	public void actionInitialize() {
		actionApply();    
	}

	public void convertResult() {        
	}

	public void displayResult() {
	}

	public void longArrayToStrings(long[] value) {
	}

	public boolean isValidConfiguration() {        
		return true;
	}

	public void propertyChange(PropertyChangeEvent e) {
	}

	public Vector getParams() {
		return paramsSend;
	}

	public Integer write() throws Exception {

		Vector method_params = new Vector();

		// data request register write parameters
		method_params.add(0, new Integer(unitId));
		method_params.add(1, new Integer(registerStart));            
		method_params.add(2, new Integer(registerCount));
		method_params.add(3, stringsToLongArray(new long[registerCount]));

		// saving request register values
		m_commClient.invoke(ModbusCommClient.SAVE_CONF_METHOD, method_params);

		// fixed register write parameters 
		int endRegisterStart = Integer.parseInt(aApplet.getParameter("endRegisterStart"));
		// reusing the method_params vector for the fixed register params
		method_params.set(0, new Integer(unitId));
		method_params.set(1, new Integer(endRegisterStart));            
		method_params.set(2, new Integer(endRegisterCount));
		method_params.set(3, setFixedRegisterValues(new long[endRegisterCount]));

		// saving fixed register values
		m_commClient.invoke(ModbusCommClient.SAVE_CONF_METHOD, method_params);
		return new Integer(0);
	}

	public long[] stringsToLongArray(long[] value) {
		value[0] = 0x4C00;        // 'L' 76
		value[0] += 0x43;        // 'C' 67
		value[1] = 0x4500;        // 'E' 69
		value[1] += Integer.parseInt(aApplet.getParameter("Version"));
		value[2] = (((((Integer.parseInt(aApplet.getParameter("FDRIPControl"))) << 1) + Integer.parseInt(aApplet.getParameter("DNO"))))) << 8;        
		value[2] += Integer.parseInt(aApplet.getParameter("LCEByteLow"), 2);
		return value;
	}

	// fixed values for the secondary double register
	private long[] setFixedRegisterValues(long[] value) {
		value[0] = 0x4600;        // 'F' 70
		value[0] += 0x69;        // 'i' 105
		value[1] = 0x7200;        // 'r' 114
		value[1] += 0x65;    // 'e' 101     
		return value;
	}    
}
