/*
 * Shows and edits one of four power protection settings for a polled Modbus device.
 * generate_Request polls a 12-register configuration block at 0x248 and a 2-register status block
 * at 0x279 every second. Each reply passes through propertyChange and basePropertyChange into
 * longArrayToStrings, which stores the raw registers and fills five display strings for the type
 * in protType. displayResult then pushes those strings to the widgets. User edits become 8-byte
 * single-register write requests that go through actionWrite, which restarts both polls.
 * refreshFlags keeps a text field that is being edited from being overwritten by the next poll.
 */
package com.belsaria.applet.powerSettings;

import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.modbus.poller.PollEvent;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

public class PowerSettingsHandlerThinlet extends BaseHandlerThinlet implements PropertyChangeListener {

    /**
     * Each row pairs a widget name with a kind code that baseDisplayResult switches on: "cb" goes
     * to displayComboBox and "tf" to displayTextField. Row i shares its index with
     * displayValues[i] and refreshFlags[i], and longArrayToStrings relies on this order: fault
     * enable, warn enable, fault threshold, warn threshold and fault timeout.
     */
    private String[][] controlTable = {
        {"faultenabled", "cb"},{"warnenable", "cb"},
        {"FltThreshold", "tf"}, {"WarnThreshold", "tf" }, {"FltTimeout", "tf"}
    };

    /**
     * When an entry is false, baseDisplayResult skips that row. In this file only entries 2 to 4
     * are changed, by the NoRefresh_* methods and the matching action* methods.
     */
    private boolean[] refreshFlags = {
        true, true, true, true, true};

    private String language = "en";

    /**
     * Register-for-register copies of the 0x248 block, so cfgN holds register 0x248+N. Each
     * protection type uses three of them: type 1 uses cfg0 to cfg2, type 0 uses cfg3 to cfg5, type
     * 2 uses cfg6 to cfg8 and type 3 uses cfg9 to cfg11. These are the same registers the write
     * methods target.
     */
    private int cfg0 = 0, cfg1 = 0, cfg2 = 0, cfg3 = 0, cfg4 = 0,cfg5 = 0, cfg6 = 0,
                cfg7 = 0, cfg8 = 0, cfg9 = 0, cfg10 = 0, cfg11 = 0;

    /**
     * Copies of registers 0x279 and 0x27A. Bits 0x1000, 0x2000, 0x4000 and 0x8000 are the enable
     * flags for protection types 0 to 3.
     */
    private int faultStatus = 0, warnStatus = 0;

    private String[] displayValues = new String[controlTable.length];

    /**
     * 0 means under power, 1 over power, 2 under power factor and 3 over power factor. Only
     * modifyDisplay changes it, and every display and write path branches on it.
     */
    private int protType = 0;
    /**
     * Written by basePropertyChange just before longArrayToStrings reads it. The synchronized
     * propertyChange and actionWrite keep the write and the read on this object from interleaving.
     */
    private int responseKind = 0;

    /**
     * Uses m_commClient as it stands after super(applet); unlike the String constructor, this one
     * does not create it. The listener is added before polling starts so the first replies reach
     * propertyChange. Exceptions are only printed, so the object can exist with the GUI or polling
     * not set up.
     */
    public PowerSettingsHandlerThinlet(Applet applet) {
        super(applet);
        try {
           unitId=1;
           registerStart=455;
           registerCount=10;
            m_changeEvent = new PropertyChangeSupport(this);
            initGUI("/powersettings.xml");
            m_commClient.addListener(this);
            this.generate_Request();
            doLayout();

        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each Vector holds 1, a start register and a register count. The counts match what
     * longArrayToStrings reads: 12 values for cfg0 to cfg11, and 2 values for faultStatus and
     * warnStatus.
     */
    public void generate_Request() {


        Vector param =new Vector();
        param.add(0,new Integer(1));
        param.add(1,new Integer(0x248));
        param.add(2,new Integer(12));

        m_commClient.startPolling(getReadMethod(), param, 1000L);

        Vector param1 = new Vector();
        param1.add(0,new Integer(1));
        param1.add(1,new Integer(0x279));
        param1.add(2,new Integer(2));

        m_commClient.startPolling(getReadMethod(), param1, 1000L);

    }
    
    public void displayResult() {
        this.baseDisplayResult(controlTable, displayValues);
    }


    @Override
    public synchronized void propertyChange(PropertyChangeEvent pce) {
        this.basePropertyChange(pce, displayValues);
    }

    public void basePropertyChange(PropertyChangeEvent pce, String[] displayValues) {
        // Any event not named "VALUE" sets all five strings to "???" and redraws them. cfg and the
        // status fields are left as they were, so the next good reply restores real values.
        if (pce.getPropertyName() != "VALUE") {
            //on reinitialise l'affichage en cas d'erreur
            for (int i = 0; i < displayValues.length; i++) {
                displayValues[i] = "???";
        }
            this.displayResult();

        } else {
                // A reply whose getStartRegister() is 0x248 is taken as the 12-value block from the first
                // request, and anything else as the 2-value status block. longArrayToStrings uses
                // this flag to choose which fields to overwrite.
                if ((((PollEvent) pce.getOldValue()).getStartRegister() == 0x248)) {
                        responseKind = 0;
                } else {
                        responseKind = 1;
            }
            // longArrayToStrings must run first, because convertResult and displayResult read the
            // displayValues it fills.
            this.longArrayToStrings((long[]) pce.getNewValue());
            this.convertResult();
            this.displayResult();
                }

    }

    /**
     * choice is matched either against an i18n key or against the label for the language taken
     * from the applet's "Language" parameter. Without that parameter the last language, "en" at
     * first, is kept.
     */
    public void modifyDisplay(String choice) {

        String underpower = "i18n.$UndPowerProt$";
        String overpower = "i18n.$OverPowerProt$";
        String underPF = "i18n.$UnderPFProt$";
        String overPF = "i18n.$OverPFProt$";

        if (aApplet != null && aApplet.getParameter("Language") != null)
        	language = aApplet.getParameter("Language");

        String UnderPowerMess = "";
        String OverPowerMess = "";
        String underPFMess = "";
        String overPFMess = "";

        if(language.equals("en")){
            UnderPowerMess = "Under Power";
            OverPowerMess = "Over Power";
             underPFMess = "Under Power Factor";
             overPFMess = "Over Power Factor";
        }
        else
            if(language.equals("fr")){
            UnderPowerMess = "Sous-charge en puissance";
            OverPowerMess = "Surcharge en puissance";
             underPFMess = "Sous facteur de puissance";
             overPFMess = "Sur-facteur de puissance";
        }
            else
                if(language.equals("es")){
            UnderPowerMess = "Falta de carga";
            OverPowerMess = "Sobrecarga";
             underPFMess = "Factor de potencia insuficiente";
             overPFMess = "Factor de potencia excesivo";
        }
            else
                if(language.equals("it")){
            UnderPowerMess = "Sottopotenza";
            OverPowerMess = "Sovrapotenza";
             underPFMess = "Fattore potenza insufficiente";
             overPFMess = "Attore di sovrapotenza";
        }
            else
                if(language.equals("de")){
            UnderPowerMess = "Unterleistung";
            OverPowerMess = "\u00dcberleistung";
             underPFMess = "Unterleistungsfaktor";
             overPFMess = "\u00dcberleistungsfakto";
        }

        // Power types show their thresholds in %Pnom and power-factor types in %. A choice that
        // matches nothing leaves protType and the header unchanged. A new protType only changes
        // the values shown once longArrayToStrings runs on the next poll reply.
        if ((choice.equals(underpower)) || (choice.equals(UnderPowerMess))) {
            protType = 0;
            setString(find("ProtHeader"), "text", UnderPowerMess);
            setString(find("FTunit"), "text", "%Pnom");
            setString(find("WTunit"), "text", "%Pnom");
        } else if ((choice.equals(overpower)) || (choice.equals(OverPowerMess))) {
            protType = 1;
            setString(find("ProtHeader"), "text", OverPowerMess);
            setString(find("FTunit"), "text", "%Pnom");
            setString(find("WTunit"), "text", "%Pnom");
        } else if ((choice.equals(underPF)) || (choice.equals(underPFMess))) {
            protType = 2;
            setString(find("ProtHeader"), "text", underPFMess);
            setString(find("FTunit"), "text", "%");
            setString(find("WTunit"), "text", "%");
        } else if ((choice.equals(overPF)) || (choice.equals(overPFMess))) {
            protType = 3;
            setString(find("ProtHeader"), "text", overPFMess);
            setString(find("FTunit"), "text", "%");
            setString(find("WTunit"), "text", "%");
        }

    }
    

    /**
     * "0" shows Disable and any other value shows Enable. The values come from the 0/1 bits that
     * longArrayToStrings stores in rows 0 and 1.
     */
    public void displayComboBox(String parameter, String value) {

        try {
            if(value.equals("0"))
                setString(find(parameter), "text", "Disable");
             else
                setString(find(parameter), "text", "Enable");

        } catch (Exception ex) {
            System.out.println("Parameter = " + parameter + " error");
        }
    }

    /**
     * Kinds "ch", "pb" and "lb" are supported but not used by this controlTable. An exception in
     * any row ends the loop, so the later rows are not drawn on that pass.
     */
    public void baseDisplayResult(String[][] controlTable, String[] displayValues) {
        try {
            for (int i = 0; i < displayValues.length; i++) {
                if (controlTable[i][1].equals("tf") && refreshFlags[i])
                    this.displayTextField(controlTable[i][0], displayValues[i]);
                 else if (controlTable[i][1].equals("ch") && refreshFlags[i])
                    this.displayCheckBox(controlTable[i][0], displayValues[i]);
                 else  if (controlTable[i][1].equals("cb") && refreshFlags[i])
                    this.displayComboBox(controlTable[i][0], displayValues[i]);
                else  if (controlTable[i][1].equals("pb") && refreshFlags[i])
                    this.displayProgressBar(controlTable[i][0], displayValues[i]);
                else  if (controlTable[i][1].equals("lb") && refreshFlags[i])
                    this.displayLabel(controlTable[i][0], displayValues[i]);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the text shown in ProtChoice, which modifyDisplay accepts either as a key or as a
     * localized label.
     */
    public void actionSelectProtchoice() {
        String selected = getString(find("ProtChoice"), "text");
        modifyDisplay(selected);
    }

    public void convertResult() {
        this.baseConvertResult(controlTable, displayValues);
    }

    @Override
    public void longArrayToStrings(long[] values) {
        double scaledValue;

        
        if(!getloginStatus() && !getDftlPwdStatus()){
            setBoolean(find("faultenabled"), "enabled", false);
            setBoolean(find("warnenable"), "enabled", false);
            setBoolean(find("WarnThreshold"), "editable", false);
            setBoolean(find("FltThreshold"), "editable", false);
            setBoolean(find("FltTimeout"), "editable", false);
        }
        else{
            setBoolean(find("faultenabled"), "enabled", true);
            setBoolean(find("warnenable"), "enabled", true);
            setBoolean(find("WarnThreshold"), "editable", true);
            setBoolean(find("FltThreshold"), "editable", true);
            setBoolean(find("FltTimeout"), "editable", true);
        }



        // A configuration reply must hold at least 12 values and a status reply at least 2. Either
        // kind of reply then recomputes all five strings from the stored fields, so cfg values
        // show as "0" until the first configuration reply arrives.
        if (responseKind == 0) {
            //config_request
            cfg0 = (int) values[0];
            cfg1 = (int) values[1];
            cfg2 = (int) values[2];
            cfg3 = (int) values[3];
            cfg4 = (int) values[4];
            cfg5 = (int) values[5];
            cfg6 = (int) values[6];
            cfg7 = (int) values[7];
            cfg8 = (int) values[8];
            cfg9 = (int) values[9];
            cfg10 = (int) values[10];
            cfg11 = (int) values[11];
        } else {
            //meas_request
            faultStatus = (int) values[0];
            warnStatus = (int) values[1];
        }


        // Each case turns its type's status bit into "0" or "1". For example, faultStatus 0x3000
        // with protType 1 gives 0x3000 & 0x2000 = 0x2000, which is nonzero, so "1". A protType
        // outside 0 to 3 leaves displayValues unchanged.
        switch (protType) {
            case 0:
                int bit = faultStatus & 0x1000;
                if (bit != 0)bit = 1;

                displayValues[0] = Long.toString(bit);

                bit = warnStatus & 0x1000;
                if (bit != 0)bit = 1;

                displayValues[1] = Long.toString(bit);

                displayValues[2] = Long.toString(cfg4);
                displayValues[3] = Long.toString(cfg5);
                displayValues[4] = Long.toString(cfg3);

                break;
            case 1:
                bit = faultStatus & 0x2000;
                if (bit != 0)bit = 1;

                displayValues[0] = Long.toString(bit);

                bit = warnStatus & 0x2000;
                if (bit != 0)bit = 1;

                displayValues[1] = Long.toString(bit);

                displayValues[2] = Long.toString(cfg1);
                displayValues[3] = Long.toString(cfg2);
                displayValues[4] = Long.toString(cfg0);
                break;
            case 2:
                bit = faultStatus & 0x4000;
                if (bit != 0)bit = 1;

                displayValues[0] = Long.toString(bit);

                bit = warnStatus & 0x4000;
                if (bit != 0)bit = 1;

                displayValues[1] = Long.toString(bit);

                // Power-factor thresholds are stored in hundredths and timeouts in tenths. For
                // example, cfg7 = 85 is shown as "0.85" and cfg6 = 25 as "2.5". Power types are
                // shown as raw integers.
                scaledValue = cfg7/100.0;
                displayValues[2] = Double.toString(scaledValue);

                scaledValue = cfg8/100.0;
                displayValues[3] = Double.toString(scaledValue);

                scaledValue = cfg6/10.0;
                displayValues[4] = Double.toString(scaledValue);

                break;

            case 3:
               bit = faultStatus & 0x8000;
                if (bit != 0)  bit = 1;

                displayValues[0] = Long.toString(bit);

                bit = warnStatus & 0x8000;
                if (bit != 0)bit = 1;

                displayValues[1] = Long.toString(bit);

                scaledValue = cfg10/100.0;
                displayValues[2] = Double.toString(scaledValue);

                scaledValue = cfg11/100.0;
                displayValues[3] = Double.toString(scaledValue);

                scaledValue = cfg9/10.0;
                displayValues[4] = Double.toString(scaledValue);

                break;
            default:
                break;
        }

        
    }
    
    /**
     * Writes the fault enable bit for the current type into register 0x0279.
     */
    public void actionFltEnable() {
        byte buffer[]=new byte[8];
        int tmp=0 ,dataBit=0;
        int addressHigh=0x02;
        int reg=0x79;

        String state = getString(find("faultenabled"), "text");
        String enable = "i18n.$ENABLE$";
        String disable = "i18n.$DISABLE$";

        String Enmess = "Enable";
        String Dismess = "Disable";

        // Reads the status word again rather than using the polled faultStatus, so the bits of the
        // other three types are written back as the device holds them now. A null result means
        // nothing is written.
        long[] now = readRegistersNow(0x279, 1);
        if (now == null)
            return;
        faultStatus = (int) now[0];

        // A protType outside 0 to 3 leaves tmp and dataBit at 0. Text that is neither form of
        // enable nor disable leaves tmp as read, so the word is written back unchanged.
        switch (protType) {
            case 0:
               // The whole status word, just read again, is written back with only this type's
               // bit changed.
               tmp = faultStatus;
               dataBit = 4096;
                break;
            case 1:
                tmp = faultStatus;
                dataBit = 8192;
                break;
            case 2:
                tmp = faultStatus;
                dataBit = 16384;
                break;
            case 3:
                tmp = faultStatus;
                dataBit = 32768;
                break;
        }


        if ((state.equals(enable)) || (state.equals(Enmess))) {
            tmp =  tmp | dataBit;
        } else if ((state.equals(disable)) || (state.equals(Dismess))) {
            tmp =  tmp & ~dataBit;
        }

        // Laid out as a Modbus write-multiple-registers request: function 0x10, then start address
        // addressHigh and reg, then quantity 1 (buffer[3] stays 0), then byte count 2, then the 16-bit
        // value high byte first. Here 0x02, 0x79 gives 0x0279, the start of the second read in
        // generate_Request.
        buffer[0] = (byte) 0x10;
        buffer[1] = (byte)  addressHigh;
        buffer[2] = (byte) reg;
        buffer[4] = (byte) 0x01;
        buffer[5] = (byte) 0x02;
        // Only the low 16 bits of tmp are sent, split high byte first. For example, 0x3000 becomes
        // 0x30, 0x00.
        buffer[6] = (byte) ((tmp & 0xFF00) >> 8);
        buffer[7] = (byte) (tmp & 0XFF);

        this.actionWrite(buffer);
    }


    /**
     * Same sequence as actionFltEnable, but for warnStatus at register 0x027A. This is the second
     * register of the 0x279 poll, so its bits line up with the warnStatus bits that
     * longArrayToStrings shows.
     */
    public void actionWarnEnable() {
        byte buffer[]=new byte[8];
        int tmp=0 ,dataBit=0;
        int addressHigh=0x02;
        int reg=0x7a;

        String state = getString(find("warnenable"), "text");
        String enable = "i18n.$ENABLE$";
        String disable = "i18n.$DISABLE$";

        String Enmess = "Enable";
        String Dismess = "Disable";

        long[] now = readRegistersNow(0x27a, 1);
        if (now == null)
            return;
        warnStatus = (int) now[0];

        switch (protType) {
            case 0:
               tmp = warnStatus;
               dataBit = 4096;
                break;
            case 1:
                tmp = warnStatus;
                dataBit = 8192;
                break;
            case 2:
                tmp = warnStatus;
                dataBit = 16384;
                break;
            case 3:
                tmp = warnStatus;
                dataBit = 32768;
                break;
        }


        if ((state.equals(enable)) || (state.equals(Enmess))) {
            tmp =  tmp | dataBit;
        } else if ((state.equals(disable)) || (state.equals(Dismess))) {
            tmp =  tmp & ~dataBit;
        }

        buffer[0] = (byte) 0x10;
        buffer[1] = (byte) addressHigh;
        buffer[2] = (byte) reg;
        buffer[4] = (byte) 0x01;
        buffer[5] = (byte) 0x02;
        buffer[6] = (byte) ((tmp & 0xFF00) >> 8);
        buffer[7] = (byte) (tmp & 0XFF);

        this.actionWrite(buffer);
    }


    /**
     * Called while the fault threshold field is being edited, so polling stops overwriting the
     * typed text until actionFltThresh runs.
     */
    public void NoRefresh_FltThresh() {
        refreshFlags[2] = false;
    }

    public void actionFltThresh() {
        int tmp=0, addressHigh =0, reg=0;
        byte buffer[]=new byte[8];
        // Refresh is turned back on before parsing, so it resumes even if the parse below throws.
        refreshFlags[2] = true;
        
        // Power-factor types are held in hundredths, so "0.85" is sent as 85, rounded to the
        // nearest hundredth. Power types take whole numbers, and text such as "12.5"
        // throws a NumberFormatException that nothing here catches.
        if(protType == 2 || protType == 3){
            double value =  Double.parseDouble(this.getString(this.find("FltThreshold"), "text"));
            tmp= (int)Math.round(value * 100);
        }
        else{
            tmp = Integer.parseInt(this.getString(this.find("FltThreshold"), "text"));
        }    
        
        // The targets are 0x024C, 0x0249, 0x024F and 0x0252, which are cfg4, cfg1, cfg7 and cfg10.
        // These are the registers longArrayToStrings shows as the fault threshold for each type.
        // For example, "0.85" on type 2 becomes 85, which is sent as bytes 0x00, 0x55 to 0x024F.
        switch (protType) {
            case 0:
                addressHigh = 0x02;
                reg = 0x4C;
                break;
            case 1:
                addressHigh = 0x02;
                reg = 0x49;
                break;
            case 2:
                addressHigh = 0x02;
                reg = 0x4F;
                break;
            case 3:
                addressHigh = 0x02;
                reg = 0x52;
                break;
        }

        buffer[0] = (byte) 0x10;
        buffer[1] = (byte) addressHigh;
        buffer[2] = (byte) reg;
        buffer[4] = (byte) 0x01;
        buffer[5] = (byte) 0x02;
        buffer[6] = (byte) ((tmp & 0xFF00) >> 8);
        buffer[7] = (byte) (tmp & 0XFF);

        this.actionWrite(buffer);
    }

    /**
     * Keeps the warn threshold field from being overwritten until actionWarnThresh runs.
     */
    public void NoRefresh_WarnThresh() {
        refreshFlags[3] = false;
    }

    /**
     * Same scaling and refresh handling as actionFltThresh, but for the warn threshold field.
     */
    public void actionWarnThresh() {
        int tmp=0, addressHigh =0, reg=0;
        byte buffer[]=new byte[8];
        refreshFlags[3] = true;

        if(protType == 2 || protType ==3){
            double value =  Double.parseDouble(this.getString(this.find("WarnThreshold"), "text"));
            tmp= (int)Math.round(value * 100);
        }
        else{
            tmp = Integer.parseInt(this.getString(this.find("WarnThreshold"), "text"));
        }

        // The targets are 0x024D, 0x024A, 0x0250 and 0x0253, which are cfg5, cfg2, cfg8 and cfg11.
        // These are the values displayed in row 3.
        switch (protType) {
            case 0:
                addressHigh = 0x02;
                reg = 0x4D;
                break;
            case 1:
                addressHigh = 0x02;
                reg = 0x4A;
                break;
            case 2:
                addressHigh = 0x02;
                reg = 0x50;
                break;
            case 3:
                addressHigh = 0x02;
                reg = 0x53;
                break;
        }

        buffer[0] = (byte) 0x10;
        buffer[1] = (byte) addressHigh;
        buffer[2] = (byte) reg;
        buffer[4] = (byte) 0x01;
        buffer[5] = (byte) 0x02;
        buffer[6] = (byte) ((tmp & 0xFF00) >> 8);
        buffer[7] = (byte) (tmp & 0XFF);

        this.actionWrite(buffer);
    }

    /**
     * Keeps the fault timeout field from being overwritten until actionFltTime runs.
     */
    public void NoRefresh_FltTime() {
        refreshFlags[4] = false;
    }

    public void actionFltTime() {
        int tmp=0, addressHigh =0, reg=0;
        byte buffer[]=new byte[8];
        refreshFlags[4] = true;

        // Power-factor timeouts are sent in tenths and the cast truncates instead of rounding. For
        // example, "2.57" gives 25.7, which is sent as 25. Power types must be whole numbers.
        if(protType == 2 || protType ==3){
            double value =  Double.parseDouble(this.getString(this.find("FltTimeout"), "text"));
            tmp= (int)(value * 10);
        }
        else{
            tmp = Integer.parseInt(this.getString(this.find("FltTimeout"), "text"));
        }

        // The targets are 0x024B, 0x0248, 0x024E and 0x0251, which are cfg3, cfg0, cfg6 and cfg9.
        // These are the values displayed in row 4.
        switch (protType) {
            case 0:
                addressHigh = 0x02;
                reg = 0x4B;
                break;
            case 1:
                addressHigh = 0x02;
                reg = 0x48;
                break;
            case 2:
                addressHigh = 0x02;
                reg = 0x4E;
                break;
            case 3:
                addressHigh = 0x02;
                reg = 0x51;
                break;
        }

        buffer[0] = (byte) 0x10;
        buffer[1] = (byte) addressHigh;
        buffer[2] = (byte) reg;
        buffer[4] = (byte) 0x01;
        buffer[5] = (byte) 0x02;
        buffer[6] = (byte) ((tmp & 0xFF00) >> 8);
        buffer[7] = (byte) (tmp & 0XFF);

        this.actionWrite(buffer);

    }

    /**
     * Calls stopPolling, then sends the write to unit 1, then restarts both polls through
     * generate_Request, so any poll reply after this call comes from the restarted polls.
     * responseKind is reset to 0 to match the configuration block that is requested first.
     */
    synchronized public void actionWrite(byte[] buffer) {
         m_commClient.stopPolling();
         m_commClient.writeRegisterBytes(1, buffer);
         responseKind = 0;
         this.generate_Request();
    }

    @Override
    public java.util.Vector getParams() {
                return paramsSend;
    }

    @Override
    public boolean isValidConfiguration(){
        return true;
    }

    /**
     * Runs the screen alone in a 1000 by 500 frame through the String constructor, which creates
     * its own communication client.
     */
    public static void main(String[] argv) {
        try {
            new thinlet.FrameLauncher("Debug PC ", new PowerSettingsHandlerThinlet("/powersettings.xml"), 1000, 500);

        } catch (Exception ex) {
            System.out.println("erreur de lancement GUI : " + ex);
        }
    }

    /**
     * Creates its own ModbusCommClient, taking the host from the "host" system property or a
     * built-in default. init(m_commClient) is called after the GUI loads and before the listener
     * is added and polling starts.
     */
    public PowerSettingsHandlerThinlet(String xmlFilePath) {
        try {
           unitId=1;
           registerStart=455;
           registerCount=10;
            m_changeEvent = new PropertyChangeSupport(this);
            m_commClient = new com.belsaria.applet.ModbusCommClient();
            m_commClient.setHost(System.getProperty("host", "192.168.16.44"));

            initGUI(xmlFilePath);
            init(m_commClient);
            m_commClient.addListener(this);
            this.generate_Request();
            doLayout();

        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Calls stopPolling and then drops the client. The null check makes a repeated call skip the
     * client but still call super.destroy.
     */
    public  boolean destroy(){
        if(m_commClient!=null)
        {
          m_commClient.stopPolling();
          m_commClient = null;
        }
        return super.destroy();
    }
        @Override
    protected void finalize() throws Throwable {
        if(m_commClient!=null)
        {
          m_commClient.stopPolling();
          m_commClient = null;
        }
        super.finalize();
    }

}
