/*
 * Carries applet requests to a Modbus module through a ModbusSession that connect creates for the
 * stored host, so connect must run before invoke, polling or writeRegisterBytes. invoke picks a
 * read, a no-op or a write by searching the method name for getConf, gateway.getauth or saveConf,
 * in that order. Pollers report to propertyChange, which forwards data as "VALUE" or failures as
 * "ERROR" through the inherited changeSupport. stopPolling stops every poller kept in pollers.
 */
package com.belsaria.applet;

import com.belsaria.common.poller.LiteTimer;
import com.belsaria.modbus.ModbusFactory;
import com.belsaria.modbus.ModbusSession;
import com.belsaria.modbus.poller.PollEvent;
import com.belsaria.modbus.poller.RegisterPoller;

import java.beans.PropertyChangeEvent;
import java.util.Vector;

/**
 * Implementation of the ModbusCommClient for Java applet.
 */
public class ModbusCommClient extends com.belsaria.applet.ConfigContext
{
	private int defaultUnitId = 1;
	/**
	 * Set on each poller made by startPolling, apart from the timer rate; startRawPolling does not
	 * set it.
	 */
	private long pollPeriod = 1000;
	private ModbusSession session;
	private RegisterPoller poller;
	/**
	 * All pollers started and not yet stopped; poller holds only the latest one.
	 */
	private Vector pollers = new Vector();
	public static String GET_CONF_METHOD = "getConf";
	public static String SAVE_CONF_METHOD = "saveConf";
	
	public ModbusCommClient() {
	}

	public void connect() {
		session = ModbusFactory.createSession();
		session.setHost(getHost());
	}

	/**
	 * This method is called whenever an event occur in a polling.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		PollEvent event = ((PollEvent)evt.getNewValue());
		int userUnitId = event.getUnitId();

		// A register read forwards the register array and other requests forward raw data, with
		// the PollEvent as the old value.
		if (name == "VALUE") {
			if (event.getRequestType().equalsIgnoreCase("READ_REGISTERS")) {
				changeSupport.firePropertyChange("VALUE",event,event.getRegisterData());
			}
			else {
				changeSupport.firePropertyChange("VALUE",event,event.getData());
			}			
		}
		else {
			// Any other event name, including COM_ERROR and NO_CONNECTION, fires ERROR and
			// disconnects the session.
			changeSupport.firePropertyChange("ERROR",null,null);
			if (name == "COM_ERROR") {
				System.out.println("Com Error on userId :" + userUnitId);
			}
			if (name == "NO_CONNECTION") {
				System.out.println("No TCP connexion");
			}			
			session.disconnect();
		}
	}

	/**
	 * Request the Modbus slave.
	 */
	public synchronized Object invoke(String method, Vector params) throws Exception
	{
		int ret = 0;
		long[] update = null;

		//Read the registers.
		if (method.indexOf(GET_CONF_METHOD) != -1) {
			update = (long[]) params.get(3);
			ret = session.getMaster().readRegisters(((Integer) params.get(0)).intValue(),
					((Integer) params.get(1)).intValue(),
					((Integer) params.get(2)).intValue(), update);
		}
		else {
			if (method.indexOf(BaseConfigApplet.GETAUTH) != -1) {
				ret = 0;
			}
			else {
				//Write the registers.
				if (method.indexOf(ModbusCommClient.SAVE_CONF_METHOD) != -1) {
					
					update = (long[]) params.get(3);
					ret = session.getMaster().writeRegisters((Integer) params.get(0),
							(Integer) params.get(1),
							(Integer) params.get(2), update);
				}
			}
		}
		
		if (ret >= 0) {
			if (method.indexOf(GET_CONF_METHOD) != -1)
				return update;
			else
				return new Integer(ret);
		}
		else {
			// A failed read throws and a failed write returns -1; both disconnect first.
			if (method.indexOf(GET_CONF_METHOD) != -1) {
				session.disconnect();
				throw new Exception();
			}
			session.disconnect();
			return new Integer(-1);
		}
	}

	/**
	 * Start the polling of a Modbus module.
	 */
	public synchronized void startPolling(String method, Vector params, long rate) {
		// params follows BaseConfigApplet's layout: index 0 is the unit id, 1 the first register
		// and 2 the register count.
		poller = new RegisterPoller(((Integer) params.elementAt(0)).intValue());
		poller.setReadRequest(method, ((Integer) params.elementAt(1)).intValue(),
				((Integer) params.elementAt(2)).intValue());
		poller.setMaster(session.getMaster());

		poller.addPropertyChangeListener(this);
		LiteTimer timer = new LiteTimer(rate);
		poller.setTimer(timer);
		poller.setPeriod(pollPeriod);
		pollers.add(poller);
	}


	public synchronized void startRawPolling(String method, int unitId, byte[] value, long rate) {
		poller = new RegisterPoller(defaultUnitId,unitId);
	
		poller.setRawRequest("READ_REGISTERS", value, value.length);
		poller.setMaster(session.getMaster());
	
		poller.addPropertyChangeListener(this);
		LiteTimer timer = new LiteTimer(rate);
		poller.setTimer(timer);
		pollers.add(poller);
	}

	public int writeRegisterBytes(int unitId, byte[] values) {
		return session.getMaster().writeBytes(unitId,values.length,values,new byte[8]);
	}

	public synchronized void stopPolling() {
		while (!pollers.isEmpty()) {
			// Each poller is stopped and unregistered, and the poller field ends null.
			poller = (RegisterPoller) pollers.remove(0);
			poller.stop();
			poller.removePropertyChangeListener(this);
			poller = null;
		}
	}
}
