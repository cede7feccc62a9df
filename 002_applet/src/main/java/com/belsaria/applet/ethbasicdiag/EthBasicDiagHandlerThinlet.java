/*
 * Displays a device's Ethernet settings: MAC address, IP address, subnet mask, gateway, device
 * name and FDR status. The constructor starts two polls on the same unit, 0x20 registers from
 * 0x07D5 at getRate() and one register at 0x01EA every 3000 ms. Each result reaches
 * propertyChange, which sets the static mode from the event's start register so longArrayToStrings
 * knows which slots of values to fill. convertResult and displayResult then push values to the
 * widgets named in fieldDefs. Any event other than a reading replaces every field with "???".
 */
package com.belsaria.applet.ethbasicdiag;

import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.modbus.poller.PollEvent;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

public class EthBasicDiagHandlerThinlet extends BaseHandlerThinlet implements PropertyChangeListener
{
    /**
     * 0 selects the settings block at 0x07D5 and 1 the FDR status. Being static, it is shared by
     * all instances and is set just before each longArrayToStrings call. A start register matching
     * neither keeps the previous mode.
     */
    private static long mode = 0;
    /**
     * values[i] fills widget fieldDefs[i][0]. Each dotted address takes four slots, one per byte,
     * so IP, mask and gateway occupy slots 1 to 12.
     */
    private String[][] fieldDefs = {
        {"macaddr","tf"},{"IP1","tf"},{"IP2","tf"},{"IP3","tf"},{"IP4","tf"},
        {"SM1","tf"},{"SM2","tf"},{"SM3","tf"},{"SM4","tf"},
        {"GA1","tf"},{"GA2","tf"},{"GA3","tf"},{"GA4","tf"},
        {"DeviceName","tf"},{"FDRStatus","tf"}
    };
    private String[] values = new String[fieldDefs.length];

    //Constructeur
    public EthBasicDiagHandlerThinlet(Applet applet)
    {
        super(applet);

        try
        {
            m_changeEvent = new PropertyChangeSupport(this);
            initGUI("/ethbasicdiag.xml");
            getPersonalityParams(applet);

            m_commClient.addListener(this);

            //Read mac address, IP settings and device name
            Vector setRegArgs = new Vector();
            setRegArgs.add(0,new Integer(unitId));
            setRegArgs.add(1, new Integer(0x07D5));
            setRegArgs.add(2, new Integer(0x0020));
            // Judging by how longArrayToStrings reads the reply, words 0 to 5 are IP, mask and
            // gateway, words 6 to 8 the MAC address, and words 25 to 28 the device name.
            m_commClient.startPolling(getReadMethod(), setRegArgs, getRate());

            // Read FDR status
            Vector setPollArgs = new Vector();
            setPollArgs.add(0, new Integer(unitId));
            setPollArgs.add(1, new Integer(0x01EA));
            setPollArgs.add(2, new Integer(0x0001));
            // The 0x01EA start register is what basePropertyChange later uses to tell this status
            // reply from the settings block.
            m_commClient.startPolling(getReadMethod(), setPollArgs, 3000L);

        }catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
   }

    public void displayResult() {
    	baseDisplayResult(fieldDefs, values);
    }
    /**
     * Handles a new reading received from the poller
     */
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        basePropertyChange(evt, values);
    }
    
    public void basePropertyChange(PropertyChangeEvent evt, String[] values)
    {
    	// Returning here happens before getOldValue is cast to PollEvent, so non-reading events
    	// never reach that cast.
    	if (evt.getPropertyName()!="VALUE"){
    		for (int i=0; i<values.length; i++)
        		values[i] = "???";
    		displayResult();
    		return;
        }

        // A reading event carries its PollEvent in the old value and the register words, as
        // long[], in the new value.
        int   startRegister = ((PollEvent)evt.getOldValue()).getStartRegister();

        if (startRegister==0x07D5)
            mode = 0;
        else if (startRegister == 0x01EA)
            mode = 1;

        longArrayToStrings((long[])evt.getNewValue());
        convertResult();
        displayResult();
    }


	/**
     * Converts the values for display
     */
    public void convertResult() {
    	baseConvertResult(fieldDefs, values);
    }
    /**
     * Translate the array list of values received by the PLC
     * in understandable character string
     */
    public void longArrayToStrings(long[] newreg)
    {
        long  lsb;
        long  msb;

        if (mode == 0)
        {
            // MAC address: 12 hexadecimal digits
            // concatenate hex codes with "0" in front if they are on 1 digit
            String hiByte, loByte, hiByte2, loByte2;
            // Each MAC byte is padded to two lowercase hex digits. For example, newreg[6]=0x0A1B
            // gives "0a" and "1b", and three words give twelve digits.
            hiByte = Long.toHexString((newreg[6] & 0x00FF00) >> 8);
            while (hiByte.length()<2)
            	hiByte = "0"+hiByte;
            loByte = Long.toHexString(newreg[6] & 0x0000FF);
            while (loByte.length()<2)
            	loByte = "0"+loByte;
            hiByte2 = Long.toHexString((newreg[7] & 0x00FF00) >> 8);
            while (hiByte2.length()<2)
            	hiByte2 = "0"+hiByte2;
            loByte2 = Long.toHexString(newreg[7] & 0x0000FF);
            while (loByte2.length()<2)
            	loByte2 = "0"+loByte2;

            values[0] = hiByte+loByte;
            hiByte = Long.toHexString((newreg[8] & 0x00FF00) >> 8);
            while (hiByte.length()<2)
            	hiByte = "0"+hiByte;
            loByte = Long.toHexString(newreg[8] & 0x0000FF);
            while (loByte.length()<2)
            	loByte = "0"+loByte;
            // Word 7's bytes were kept in hiByte2/loByte2 so hiByte/loByte could be reused for
            // word 8, which keeps the digits in word order 6, 7, 8.
            values[0] = values[0]+hiByte2+loByte2+hiByte+loByte;

            //IP1
            lsb = newreg[0] &       0x00FF;
            msb = (newreg[0] & 0x00FF00) >> 8;
            // Each register packs two address bytes, high first. For example, newreg[0]=0xC0A8
            // puts "192" in IP1 and "168" in IP2, and newreg[1] then fills IP3 and IP4.
            values[1] =  Long.toString(msb);
            values[2] =  Long.toString(lsb);
            //IP2
            lsb = newreg[1] &       0x00FF;
            msb = (newreg[1] & 0x00FF00) >> 8;
            values[3] =  Long.toString(msb);
            values[4] =  Long.toString(lsb);
            //SM1
            lsb = newreg[2] &       0x00FF;
            msb = (newreg[2] & 0x00FF00) >> 8;
            values[5] =  Long.toString(msb);
            values[6] =  Long.toString(lsb);
            //SM2
            lsb = newreg[3] &       0x00FF;
            msb = (newreg[3] & 0x00FF00) >> 8;
            values[7] =  Long.toString(msb);
            values[8] =  Long.toString(lsb);

            //Default gateway
            lsb = newreg[4] &       0x00FF;
            msb = (newreg[4] & 0x00FF00) >> 8;
            values[9] =  Long.toString(msb);
            values[10] =  Long.toString(lsb);
            lsb = newreg[5] &       0x00FF;
            msb = (newreg[5] & 0x00FF00) >> 8;
            values[11] =  Long.toString(msb);
            values[12] =  Long.toString(lsb);

            // The name is built only when words 25 and 26 are both nonzero. It is "TeSysT" plus up
            // to four characters taken high byte first from words 27 and 28, with zero bytes
            // skipped.
            if (newreg[25] !=0 && newreg[26] !=0)// Device Name fields are set
            {
                int lowByte, highByte, word1, word2;
                word1 = (int)newreg[27];
                lowByte = word1 & 0x00ff;
                highByte = (word1 & 0xff00) >> 8;

                if (highByte!=0)
                {
                	// This String constructor maps each byte to the character with the same code,
                	// 0 to 255, so no charset decoding applies.
                	values[13] = "TeSysT"+ new String(new byte[]{(byte)highByte},0) ;
                }
                if (lowByte!=0)
                	values[13] = values[13] + new String(new byte[]{(byte)lowByte},0) ;

                word2 = (int)newreg[28];
                lowByte = word2 & 0x00ff;
                highByte = (word2 & 0xff00) >> 8;
                if (highByte!=0)
                	values[13] = values[13] + new String(new byte[]{(byte)highByte},0) ;
                if (lowByte!=0)
                	values[13] = values[13] + new String(new byte[]{(byte)lowByte},0) ;

            }


            else
                values[13] =  " ";


        }
        else if (mode == 1) // FDR Status
        {
            // The status code is bits 8 to 11 of the single register. For example, 0x0B00 gives
            // 0x0B and "Duplicate IP", while unlisted codes show an empty field.
            int statusRes = (int)((newreg[0] & 0x00f00) >> 8);

            switch (statusRes){
                case 0x0A:{values[14] = "Invalid IP";
                    break;}
                case 0x0B:{values[14] = "Duplicate IP";
                    break;}
                case 0x0C:{values[14] = "FDR Disabled";
                    break;}
                case 0x00:{values[14] = "Ready";
                    break;}
                default:  values[14] = "";
                    break;
            }

        }
    }


    /**
     * Returns paramsSend as inherited; this class adds nothing to it.
     */
    public Vector getParams()
    {
        return paramsSend;
    }

    public boolean isValidConfiguration()
    {
        return true;
    }

    //For Debug purpose
    public static void main(String argv[])
    {

        try {
            new thinlet.FrameLauncher("Debug PC ", new EthBasicDiagHandlerThinlet("/ethbasicdiag.xml"), 700, 400);
        }
        catch (Exception e) { System.out.println("erreur de lancement GUI : " + e); }
    }

    //Constructor for debug purpose
    public EthBasicDiagHandlerThinlet(String file){

        super();
        try
        {
            unitId=14;
            registerStart=0;
            registerCount=0x1a;

            m_changeEvent = new PropertyChangeSupport(this);
            m_commClient= new com.belsaria.applet.ModbusCommClient();
            // The target comes from the "host" system property, so the debug frame can reach
            // another device without code changes.
            m_commClient.setHost(System.getProperty("host", "192.168.16.47"));


            initGUI(file);
            // Unlike the applet constructor, this one builds its own ModbusCommClient and hands it
            // to init before adding the listener, and skips getPersonalityParams.
            init(m_commClient);


            m_commClient.addListener(this);

            //Read mac address, IP settings and device name
            Vector setRegArgs = new Vector();
            // Both debug polls address unit 1 literally rather than unitId, and the status poll
            // runs at getRate() instead of every 3000 ms.
            setRegArgs.add(0,new Integer(1));
            setRegArgs.add(1, new Integer(0x07D5));
            setRegArgs.add(2, new Integer(0x0020));
            m_commClient.startPolling(getReadMethod(), setRegArgs, getRate());

            // Read FDR status
            Vector setPollArgs = new Vector();
            setPollArgs.add(0, new Integer(1));
            setPollArgs.add(1, new Integer(0x01EA));
            setPollArgs.add(2, new Integer(0x0001));
            m_commClient.startPolling(getReadMethod(), setPollArgs, getRate());


             doLayout();


        }
        catch (Exception e) {
            System.out.println( e.getMessage() );
            e.printStackTrace();
        }

    }

    /**
     * Stopping polling and clearing the client makes a later destroy or finalize skip this block.
     */
    public boolean destroy() {
		if (m_commClient != null)
		{
			m_commClient.stopPolling();
			m_commClient = null;
		}
		return super.destroy();
	}

	/**
	 * Same cleanup as destroy, so polling stops even if destroy was never called before
	 * collection.
	 */
	protected void finalize() throws Throwable {
		if (m_commClient != null)
		{
			m_commClient.stopPolling();
			m_commClient = null;
		}
		super.finalize();
	}
}
