package com.belsaria.applet.Identification;

import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.modbus.poller.PollEvent;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;


/**
 * Shows the identification registers in the GUI fields listed in layout; values[i] feeds the field
 * in layout[i].
 */
public class IdentificationHandlerThinlet extends BaseHandlerThinlet implements PropertyChangeListener
{
    /**
     * Each row pairs a GUI field name with a widget kind. The row index is the slot in values that
     * longArrayToStrings writes, so reordering rows changes which field shows which value.
     */
    private String[][] layout = {{"venname","tf"},{"versionku","tf"},{"prodcode","tf"},
    		{"versionkc","tf"},{"versionke","tf"},{"prodcode_ke","tf"},{"pic","lb"}};
    private String[] values = new String[layout.length];
    /**
     * Static, so every instance shares it; it holds the last value decoded from newreg[12].
     */
    private static int keStatus = 0;

    //Constructeur
    public IdentificationHandlerThinlet(Applet applet)
    {
        super(applet);

        try
        {
            unitId=1;
            registerStart=35;
            registerCount=42;
            m_changeEvent = new PropertyChangeSupport(this);
            initGUI("/Identification.xml");
            m_commClient.addListener(this);
            
            
            // P2I / KE Image
            ///////////////////
            if (isKEAvailable()) {
            	// Chooses the image before any reply arrives. longArrayToStrings sets it again
            	// from register 12 on each reply.
            	values[6] = "/Images_PS2/Faults/dualport_impr.GIF";
            } else {
            	values[6] = "/Images_PS2/Faults/dualport_imprnoke.gif";
            }

            //we ask for the identification registers
            Vector setRegArgs = new Vector();
            // The vector holds unit, first register and count in that order. 42 registers from 35
            // cover 35..76, so newreg[k] is register 35+k: newreg[41] is 76 and newreg[29] is 64.
            setRegArgs.add(0,new Integer(unitId));
            setRegArgs.add(1, new Integer(registerStart));
            setRegArgs.add(2, new Integer(registerCount));
            m_commClient.startPolling(getReadMethod(), setRegArgs, 5000L);
            
            //Register a poll to know if a password has been reset
            // poll on unit 1, register 600
            Vector setPollArgs = new Vector();
            // Always unit 1 and register 600, whatever unitId holds; basePropertyChange recognises
            // this reply by that start register.
            setPollArgs.add(0, new Integer(1));
            setPollArgs.add(1, new Integer(600));
            setPollArgs.add(2, new Integer(1));
            m_commClient.startPolling("READ_REGISTERS", setPollArgs, 5000L);
            
            doLayout();

            
        }catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
    }

    public void displayResult() {
    	baseDisplayResult(layout, values);
    }
    /**
     * Handles a new reading received from the poller
     */  
    public synchronized void propertyChange(PropertyChangeEvent evt) {
    	basePropertyChange(evt, values);
    }
    
    public void basePropertyChange(PropertyChangeEvent evt, String[] values)
    {
    	// Any property other than "VALUE" replaces every field with "???" so no stale reading
    	// stays on screen.
    	if (evt.getPropertyName()!="VALUE"){
        	for (int i=0; i<values.length; i++)
        		values[i] = "???";
        	displayResult();
            return;
        }
        else{

            long[] newreg = (long[])evt.getNewValue();
            // This is compared with the start registers requested above: 600 selects the password
            // branch, and any other value is decoded as the identification block.
            int   startRegister = ((PollEvent)evt.getOldValue()).getStartRegister();

            
            //If we have completed the processing of
            //the password reset poll (register 600)
            //then do the following
            if (startRegister==600){

            	//if the command was successful
            	if (newreg[0]==0){
            		// Only newreg[0] is tested; zero counts as success and any other value as a
            		// reset.
            		PwdDflt_Success();
            	}
            	else{
                	PwdDflt_Reset();
            	}
            }
            else{

            	longArrayToStrings(newreg);
            	convertResult();
            	displayResult();
    		}
        }
    }
    /**
     * Converts the values for display
     */   
    public void convertResult() {
    	baseConvertResult(layout, values);
    }
    
    /**
     * Translate the array list of values received by the PLC
     * in understandable character string
     */   
    public void longArrayToStrings(long[] newreg)
    {
        char[] data_array;
        char[] row;
        long  lsb;
        long  msb;
        long word;

       // Value of VendorName
        values[0]="Schneider Electric";

        // Lit ici Ku pour le P2I et pour le P2C
        values[1] = Long.toString(newreg[41]);
        // Keeps the first two decimal digits joined by a dot: 12 gives "1.2" and 123 also gives
        // "1.2". A single digit leaves three spaces.
        data_array = values[1].toCharArray();
        row = "   ".toCharArray();

        // update of the new field followed by the "."
        if (data_array.length > 1 ) {
        	row[0] = data_array [0];
        	row[1] = '.';
        	row[2] = data_array [1];
        }
        values[1] = new String(row);

        //Product code
        //	two characters per register, high byte first
        	word = newreg[29];

	        // Each register packs two ASCII characters, high byte first. NUL and space (0x20) are
	        // dropped, so 0x4120 adds just "A". Registers 64..69 give at most 12 characters.
	        msb  = (word & 0x00FF00) >> 8;
	        lsb  = (word & 0x00FF);
	        if (msb!=0 && msb!=0x20)
	            values[2]=Character.toString((char)msb);
	        if (lsb!=0 && lsb!=0x20)
	            values[2]=values[2]+Character.toString((char)lsb);

	        for(int i =1; i<6; i++)
	        {
	            word  = newreg[29+i];

	            lsb  = (word & 0x00FF);
	            msb  = (word & 0x00FF00) >> 8;
	    		
	            if (msb!=0 && msb!=0x20)
	        		values[2]=values[2]+Character.toString((char)msb);
	            if (lsb!=0 && lsb!=0x20)
	                values[2]=values[2]+Character.toString((char)lsb);
	        }


        // P2C
        values[3] = Long.toString(newreg[27]);
        data_array = values[3].toCharArray();
        row = "   ".toCharArray();

        // update of the new field followed by the "."
		if (data_array.length > 1 ) {
			row[0] = data_array [0];
			row[1] = '.';
			row[2] = data_array [1];
		}
		values[3] = new String(row);

     // P2C ou P2I
        ////////////////////////////
        keStatus = (int)newreg[12];
        // When register 12 is zero, values[4] and values[5] are not touched and keep their earlier
        // text.
        if (newreg[12] != 0) {
        	KEAvailable();
           // Lit ici Ke pour le P2I et pour le P2C

            values[4] = Long.toString(newreg[12]);
            data_array = values[4].toCharArray();
            row = "   ".toCharArray();
            
            // update of the new field followed by the "."
            if (data_array.length > 1 ) {
            	row[0] = data_array [0];
            	row[1] = '.';
            	row[2] = data_array [1];
            }
            values[4] = new String(row);        	        	
		        	
        }
        
      //P2C product comment
        ////////////////////////
        if ( newreg[12] != 0)
        {
            // The product comment comes from newreg[0..5], registers 35..40, with the same byte
            // packing as the product code.
            word  = newreg[0];

            msb  = (word & 0x00FF00) >> 8;
            lsb  = (word & 0x00FF);
            if (msb!=0 && msb!=0x20)
                values[5]=Character.toString ((char)msb);
            if (lsb!=0 && lsb!=0x20)
                values[5]=values[5]+Character.toString((char)lsb);

	        for(int i =1; i<6; i++)
	        {
	            word  = newreg[0+i];

	            lsb  = (word & 0x00FF);
	            msb  = (word & 0x00FF00) >> 8;

	            if (msb!=0 && msb!=0x20)
	                values[5]=values[5]+Character.toString((char)msb);
	            if (lsb!=0 && lsb!=0x20)
	                values[5]=values[5]+Character.toString((char)lsb);
	        }
        }

        // Runs on every reply so the image and the KE state follow the latest register 12.
        if (keStatus != 0) {
            values[6] = "/Images_PS2/Faults/dualport_impr.GIF";
            KEAvailable();
        } else {
        	values[6] = "/Images_PS2/Faults/dualport_imprnoke.gif";
            KENotAvailable();
        }
    }
    
    
    /**
     * @returns the parameters of the server
     */
    public Vector getParams()
    {
        return paramsSend;
    }
    
    /**
     * We give the authorisation to start the test just after the constructor
     * @returns true
     */
    public boolean isValidConfiguration()
    {
        return true;
    }
    
    
    //For Debug purpose
    public static void main(String argv[]){
        
        try {
            new thinlet.FrameLauncher("Debug PC ", new IdentificationHandlerThinlet("/Identification.xml"), 1000, 500);
        }
        catch (Exception e) { System.out.println("erreur de lancement GUI : " + e); }
    }
    
    //Constructor for debug purpose
    public IdentificationHandlerThinlet(String file){
        
        super();
        try
        {
            // Debug setup uses unit 5 and does not request register 600, so the password branch is
            // never reached here.
            unitId=5;
            registerStart=35;
            registerCount=42;
            m_changeEvent = new PropertyChangeSupport(this);

            m_commClient= new com.belsaria.applet.ModbusCommClient();
            m_commClient.setHost(System.getProperty("host", "192.168.16.47"));
            initGUI(file);
            init(m_commClient);
            
            
            m_commClient.addListener(this);
            //we ask for the identification registers
            Vector setRegArgs = new Vector();
            setRegArgs.add(0,new Integer(unitId));
            setRegArgs.add(1, new Integer(35));
            setRegArgs.add(2, new Integer(42));

            // A rate of 1L here, where the applet constructor uses 5000L.
            m_commClient.startPolling(getReadMethod(), setRegArgs, 1L);
            
             doLayout();
                
           
        }
        catch (Exception e) {
            System.out.println( e.getMessage() );
            e.printStackTrace();
        }
        
    }

    public boolean destroy() {
		// The null check makes the cleanup run once, whether destroy or finalize comes first.
		if (m_commClient != null)
		{
			m_commClient.stopPolling();
			m_commClient = null;
		}
		return super.destroy();
	}

	protected void finalize() throws Throwable {
		if (m_commClient != null)
		{
			m_commClient.stopPolling();
			m_commClient = null;
		}
		super.finalize();
	}

    //End of IdentificationHandlerThinlet
}
