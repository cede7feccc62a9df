package com.belsaria.applet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

/**
 * The communication client that every screen holds: the device host, the listeners of the
 * polled values, and the operations its subclass implements.
 */
public abstract class ConfigContext implements PropertyChangeListener
{
	protected PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private String host;

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	/**
	 * The listener gets "VALUE" with the polled data, or "ERROR".
	 */
	public void addListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public abstract void connect();

	public abstract Object invoke(String method, Vector params) throws Exception;

	public abstract void startPolling(String method, Vector params, long rate);

	public abstract void startRawPolling(String method, int unitId, byte[] value, long rate);

	public abstract void stopPolling();

	public abstract int writeRegisterBytes(int unitId, byte[] values);
}
