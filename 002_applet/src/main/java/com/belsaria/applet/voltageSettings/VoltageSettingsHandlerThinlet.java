/*
 * Polls two Modbus register ranges on unit 1, turns the raw words into display strings for a
 * voltage-protection settings form, and writes single edited values back. Poll results arrive
 * through propertyChange. It tags each result by start register in registerSet, caches the words
 * in fields via longArrayToStrings, and fills values according to the protection type chosen in
 * modifyDisplay and the cached dip mode. It then pushes values into the controls listed in
 * controlMap. Each editable control has a NoRefresh_ method, which stops polling from overwriting
 * it while the user types, and an action method, which re-enables refresh, encodes the entered
 * value and hands it to actionWrite. actionWrite stops polling, sends the write and restarts both
 * polls, so the next results redraw the form.
 */
package com.belsaria.applet.voltageSettings;

import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.modbus.poller.PollEvent;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

public class VoltageSettingsHandlerThinlet extends BaseHandlerThinlet implements PropertyChangeListener
{
    /**
     * Each row pairs a control name in the loaded form with its kind, and baseDisplayResult uses
     * the kind to pick the display call. Row i shares its index with refreshFlags[i] and
     * values[i], so adding or reordering a row means changing all three arrays and every
     * hard-coded index in the methods below. The two cb rows show 0 as Disable and anything else
     * as Enable.
     */
    private String[][] controlMap = {
        {"faultenabled",            "cb"},
        {"warnenable",              "cb"},
        {"FltThreshold",            "tf"},
        {"WarnThreshold",           "tf"},
        {"FltTimeout",              "tf"},
        {"FltTimeoutStrt",          "tf"},
        {"FltTimeoutRun",           "tf"},
        {"VolDipMode",              "tf"},
        {"LdShedLossThres",         "tf"},
        {"LdShedLossTime",          "tf"},
        {"LdShedrstrtThres",        "tf"},
        {"LdShedrstrtTime",         "tf"},
        {"AutoRstrtLossThres",      "tf"},
        {"RstrtThreshold",          "tf"},
        {"RstrtTimeout",            "tf"},
        {"ImmRstrtTimeout",         "tf"},
        {"DelayedRstrtTime",        "tf"}
    };
    
    // false while the matching control is being edited, so polling does not overwrite it
    private boolean[] refreshFlags = {
        true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true
    };
         
    /**
     * Read from the applet's Language parameter each time modifyDisplay runs. en, fr, es, it and
     * de have label texts; any other code leaves the localized texts blank, so selections are then
     * recognised only by their i18n keys.
     */
    private String language = "en";
    /**
     * Raw words from the polled block that starts at register 566, stored by longArrayToStrings at
     * offsets 0 to 10 in declaration order: offset 0 is strtTimeout0 and offset 10 is timeout1.
     * The number in each name is the protType whose controls show the value; timeouts are held in
     * tenths and divided by 10 for display.
     */
    private int strtTimeout0 = 0;
    private int runTimeout0 = 0;
    private int fltThres0 = 0;
    private int warnThres0 = 0;
    private int timeout4 = 0;
    private int fltThres4 = 0;
    private int warnThres4 = 0;
    private int timeout3 = 0;
    private int fltThres3 = 0;
    private int warnThres3 = 0;
    private int timeout1 = 0;

    /**
     * Voltage-dip words from the same block at offsets 11 to 16, plus delayedRstrtTime at offset
     * 30, the last of the 31 polled registers. immRstrtRaw is in tenths; the others are shown as
     * stored.
     */
    private int dipMode = 0;
    private int lossTime = 0;
    private int lossThres = 0;
    private int rstrtTime = 0;
    private int rstrtThres = 0;
    private int immRstrtRaw = 0;
    private int delayedRstrtTime = 0;

    /**
     * Fault and warning enable words from registers 633 and 634, one bit per protection type:
     * 0x0080 for type 0, 0x0100 for 1, 0x0200 for 2, 0x0400 for 3 and 0x0800 for 4.
     */
    private int faultEnableBits = 0;
    private int warnEnableBits = 0;
    /**
     * Set only by modifyDisplay, to 0 through 4. It selects which cached words fill rows 0 to 6 of
     * values, and which bit or register the write actions target. Choosing voltage dip leaves it
     * at its previous value.
     */
    private int protType = 0;
    /**
     * Tells longArrayToStrings which poll the current words came from: 0 for the 31-register block
     * at 566, 1 for the two enable words. basePropertyChange sets it before each conversion, and
     * actionWrite resets it to 0.
     */
    private int registerSet = 0;
    
    /**
     * Display strings, one per controlMap row, rebuilt by longArrayToStrings and read by
     * baseDisplayResult. Entries that the current protType does not write keep their last value,
     * or stay null until first written.
     */
    private String[] values = new String[controlMap.length];

    /**
     * Applet entry point: uses the inherited m_commClient without creating one, loads the form,
     * registers for poll events and starts both polls. Any exception during setup is printed and
     * swallowed, so a failed load leaves a partly built handler instead of throwing to the applet.
     */
    public VoltageSettingsHandlerThinlet(Applet applet)
    {
        super(applet);
        try
        {
            // These inherited fields are set before initGUI; generate_Request passes its own unit
            // id and addresses instead of reading them.
            unitId = 1;
            registerStart = 455;
            registerCount = 10;
            m_changeEvent = new PropertyChangeSupport(this);
            
            initGUI("/voltagesettings.xml");
            
            // Registering before generate_Request means the handler is already listening when the
            // first poll result can arrive.
            m_commClient.addListener(this);
            generate_Request();
            doLayout();
        }
        
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    /**
     * Starts two repeating read polls on unit 1, each with a Vector holding the unit id, start
     * register and register count in that order. Calling it again after stopPolling, as
     * actionWrite does, is how both polls are restarted.
     */
    public void generate_Request()
    {
        Vector params = new Vector();
        
        // protection settings block starting at register 566
        params.add(0, new Integer(1));
        // 0x1F is 31 registers, 566 through 596, which is why longArrayToStrings can read index 30
        // for the delayed restart time.
        params.add(1, new Integer(0x0236));
        params.add(2, new Integer(0x1F));
        m_commClient.startPolling(getReadMethod(), params , 1000L);
         
        // fault and warning enable bits (633-634)
        params = new Vector();
        params.add(0, new Integer(1));
        // Registers 633 and 634 arrive together, fault bits first and warning bits second.
        // basePropertyChange recognises this poll because its start register is not 566.
        params.add(1, new Integer(0x0279));
        params.add(2, new Integer(2));
        m_commClient.startPolling(getReadMethod(), params , 1000L);
    }

    @Override
    public void displayResult()
    {
        // Passes this handler's own map and values, so the override of baseDisplayResult below,
        // with its refresh checks, is what runs.
        baseDisplayResult(controlMap,values);
    }
    
    /**
     * Walks pValues by index and sends each entry to the display call for its kind. Rows whose
     * refresh flag is false are skipped, so an edit in progress is not overwritten by the next
     * poll. Only the tf and cb kinds occur in this handler's map, so the ch, pb and lb branches
     * are not reached with it. Any exception ends the loop silently, and later controls keep their
     * previous contents.
     */
    @Override
    public void baseDisplayResult(String[][] pControlMap,String[] pValues)
    {
        try
        {
            // The loop is bounded by pValues, so pControlMap and refreshFlags must have at least
            // as many rows.
            for (int i = 0; i < pValues.length; i++)
            {
                if (pControlMap[i][1].equals("tf") && refreshFlags[i])
                {
                    displayTextField(pControlMap[i][0], pValues[i]);
                }
                
                else if (pControlMap[i][1].equals("ch") && refreshFlags[i])
                {
                    displayCheckBox(pControlMap[i][0], pValues[i]);
                }
                
                else if (pControlMap[i][1].equals("cb") && refreshFlags[i])
                {
                    displayComboBox(pControlMap[i][0], pValues[i]);
                }
                
                else if (pControlMap[i][1].equals("pb") && refreshFlags[i])
                {
                    displayProgressBar(pControlMap[i][0], pValues[i]);
                }
                
                else if (pControlMap[i][1].equals("lb") && refreshFlags[i])
                {
                    displayLabel(pControlMap[i][0], pValues[i]);
                }
            }
        }
        
        catch (Exception e)
        {
        }
    }

    /**
     * Poll callback. It is synchronized on the handler, as actionWrite is, so a write's stop and
     * restart of polling cannot interleave with converting and displaying a poll result.
     */
    synchronized public void propertyChange(PropertyChangeEvent evt)
    {
        basePropertyChange(evt,values);
    }
    
    /**
     * Handles one poll result: it picks registerSet from the event's start register, then caches
     * and converts the words, then redraws. The order matters because longArrayToStrings reads
     * registerSet to decide which fields receive the words.
     */
    @Override
    public void basePropertyChange(PropertyChangeEvent evt,String[] pValues)
    {
        // For any event other than VALUE, every display string becomes ??? and is shown at once.
        // The method then returns without touching the cached words, so the next good poll
        // restores real values.
        if (evt.getPropertyName() != "VALUE")
        {
            for (int i = 0; i < pValues.length; i++)
            {
                pValues[i] = "???";
            }
            
            // displayResult still honours refreshFlags, so fields being edited keep their typed
            // text instead of showing ???.
            displayResult();
            return;
        }
        // For a VALUE event, the old value carries the PollEvent describing which poll produced
        // it, and the new value carries the long[] of register words.
        PollEvent ref = (PollEvent)evt.getOldValue();
        
        
        //The registerset is obtained from the first param (Register number in message frame)
        if (ref.getStartRegister() == 0x0236)  // = 566
        {
            // Any start register other than 566 is treated as set 1; the only other poll started
            // here begins at 633.
            registerSet = 0;
        }
        
        else
        {
            registerSet = 1;
        }
        
        longArrayToStrings((long[])evt.getNewValue());
        convertResult();
        displayResult();
    }    
    
    /**
     * Switches the form to one protection type, given either an i18n key or the localized label
     * for the current language. Types 0 to 4 set protType and show the protection panel with their
     * own subset of threshold, timeout and unit controls. The voltage-dip choice shows the dip
     * panel instead and leaves protType unchanged, and a string matching nothing changes nothing.
     * Values for the new type appear only after the next poll converts the cached words.
     */
    public void modifyDisplay(String protSelect)
    {
        String keyPhImb     ="i18n.$VolPhImbProt$";
        String keyPhLoss    ="i18n.$VolPhLossProt$";
        String keyPhRev     ="i18n.$VolPhRevProt$";
        String keyUnderVol  ="i18n.$UndVolProt$";
        String keyOverVol   ="i18n.$OverVolProt$";
        String keyVolDip    ="i18n.$VolDipMgmt$";
        // The parameter is read again on every call; a missing applet or parameter keeps the
        // current language, which starts as en.
        if (aApplet != null && aApplet.getParameter("Language") != null)
        	language = aApplet.getParameter("Language");
        
        String phImb        ="";
        String phLoss       ="";
        String phRev        ="";
        String underVol     ="";
        String overVol      ="";
        String volDip       ="";
        
        if (language.equals("en") ) {
            phImb       = "Voltage Phase Imbalance";
            phLoss      = "Voltage Phase Loss";
            phRev       = "Voltage Phase Reversal";
            underVol    = "Under Voltage";
            overVol     = "Over Voltage";
            volDip      = "Voltage Dip Management";            
        } else if (language.equals("fr") ) {
            phImb       = "Déséquilibre tension phase";
            phLoss      = "Perte tension phase";
            phRev       = "Inversion tension phase";
            underVol    = "Sous-tension";
            overVol     = "Surtension";
            volDip      = "Gestion creux de tension";            
        } else if (language.equals("es") ) {
            phImb       = "Tensión-desequilibrio de fases";
            phLoss      = "Tensión-pérdida de fase";
            phRev       = "Tensión-inversión de fase";
            underVol    = "Infratensión";
            overVol     = "Sobretensión";
            volDip      = "Gestión de caídas de tensión";            
        } else if (language.equals("it") ) {
            phImb       = "Squilibrio di fase tensione";
            phLoss      = "Perdita di fase tensione";
            phRev       = "Inversione di fase tensione";
            underVol    = "Tensione insufficiente";
            overVol     = "Sovratensione";
            volDip      = "Gestione dei cali di tensione";            
        } else if (language.equals("de") ) {
            phImb       = "Spannung Phasenunsymmetrie";
            phLoss      = "Spannung Phasenverlust";
            phRev       = "Spannung Phasenumkehr";
            underVol    = "Unterspannung";
            overVol     = "Überspannung";
            volDip      = "Management von Spannungseinbrüchen";            
        }
        
        // Phase imbalance shows the fault and warning thresholds with separate starting and
        // running timeouts instead of the single timeout, and labels its thresholds in plain
        // percent.
        if (protSelect.equals( keyPhImb )|| protSelect.equals(phImb))
        {
            protType = 0;
            setString(find("ProtHeader"),"text", phImb);
            setBoolean(find("protection"),"visible", true);
            setBoolean(find("voltagedip"),"visible", false);
            setBoolean(find("WarnEnableLabel"),"visible", true);
            setBoolean(find("warnenable"),"visible", true);
            setBoolean(find("FltThreshLabel"),"visible", true);
            setBoolean(find("FltThreshold"),"visible", true);
            setBoolean(find("WrnThreshLabel"),"visible", true);
            setBoolean(find("WarnThreshold"),"visible", true);
            setBoolean(find("FltTimeoutLabel"),"visible", false);
            setBoolean(find("FltTimeout"),"visible", false);
            setBoolean(find("FltTimeStrtLabel"),"visible", true);
            setBoolean(find("FltTimeoutStrt"),"visible", true);
            setBoolean(find("FltTimeRunLabel"),"visible", true);
            setBoolean(find("FltTimeoutRun"),"visible", true);
            setBoolean(find("WEunit"),"visible", true);
            setBoolean(find("FTunit"),"visible", true);
            setBoolean(find("WTunit"),"visible", true);
            setBoolean(find("FTiunit"),"visible", false);
            setBoolean(find("FTSunit"),"visible", true);
            setBoolean(find("FTRunit"),"visible", true);
            setString(find("FTunit"),"text","%");
            setString(find("WTunit"),"text","%");
        }

        else
        {
            // Phase loss has no thresholds, only the single fault timeout (FltTimeout with its
            // FTiunit label) and the enable boxes.
            if (protSelect.equals( keyPhLoss ) || protSelect.equals(phLoss))
            {
                protType = 1;
                setString(find("ProtHeader"),"text", phLoss);
                setBoolean(find("protection"),"visible", true);
                setBoolean(find("voltagedip"),"visible", false);
                setBoolean(find("WarnEnableLabel"),"visible", true);
                setBoolean(find("warnenable"),"visible", true);
                setBoolean(find("FltThreshLabel"),"visible", false);
                setBoolean(find("FltThreshold"),"visible", false);
                setBoolean(find("WrnThreshLabel"),"visible", false);
                setBoolean(find("WarnThreshold"),"visible", false);
                setBoolean(find("FltTimeoutLabel"),"visible", true);
                setBoolean(find("FltTimeout"),"visible", true);
                setBoolean(find("FltTimeStrtLabel"),"visible", false);
                setBoolean(find("FltTimeoutStrt"),"visible", false);
                setBoolean(find("FltTimeRunLabel"),"visible", false);
                setBoolean(find("FltTimeoutRun"),"visible", false);
                setBoolean(find("WEunit"),"visible", true);
                setBoolean(find("FTunit"),"visible", false);
                setBoolean(find("WTunit"),"visible", false);
                setBoolean(find("FTiunit"),"visible", true);
                setBoolean(find("FTSunit"),"visible", false);
                setBoolean(find("FTRunit"),"visible", false);
                setString(find("FTunit"),"text","%Vnom");
                setString(find("WTunit"),"text","%Vnom");
            }
        
            else
            {
                // Phase reversal hides the warning box and every threshold and timeout field,
                // which matches longArrayToStrings filling only values[0] for type 2.
                if (protSelect.equals( keyPhRev ) || protSelect.equals(phRev))
                {
                    protType = 2;
                    setString(find("ProtHeader"),"text", phRev);
                    setBoolean(find("protection"),"visible", true);
                    setBoolean(find("voltagedip"),"visible", false);
                    setBoolean(find("WarnEnableLabel"),"visible", false);
                    setBoolean(find("warnenable"),"visible", false);
                    setBoolean(find("FltThreshLabel"),"visible", false);
                    setBoolean(find("FltThreshold"),"visible", false);
                    setBoolean(find("WrnThreshLabel"),"visible", false);
                    setBoolean(find("WarnThreshold"),"visible", false);
                    setBoolean(find("FltTimeoutLabel"),"visible", false);
                    setBoolean(find("FltTimeout"),"visible", false);
                    setBoolean(find("FltTimeStrtLabel"),"visible", false);
                    setBoolean(find("FltTimeoutStrt"),"visible", false);
                    setBoolean(find("FltTimeRunLabel"),"visible", false);
                    setBoolean(find("FltTimeoutRun"),"visible", false);
                    setBoolean(find("WEunit"),"visible", false);
                    setBoolean(find("FTunit"),"visible", false);
                    setBoolean(find("WTunit"),"visible", false);
                    setBoolean(find("FTiunit"),"visible", false);
                    setBoolean(find("FTSunit"),"visible", false);
                    setBoolean(find("FTRunit"),"visible", false);
                    setString(find("FTunit"),"text","%Vnom");
                    setString(find("WTunit"),"text","%Vnom");
                }        
        
                else
                {
                    // Under-voltage and over-voltage (the next branch) show the same controls:
                    // both thresholds plus the single timeout, in %Vnom. They differ only in
                    // protType, and so in which registers are shown and written.
                    if (protSelect.equals( keyUnderVol) || protSelect.equals(underVol))
                    {
                        protType = 3;
                        setString(find("ProtHeader"),"text", underVol);
                        setBoolean(find("protection"),"visible", true);
                        setBoolean(find("voltagedip"),"visible", false);
                        setBoolean(find("WarnEnableLabel"),"visible", true);
                        setBoolean(find("warnenable"),"visible", true);
                        setBoolean(find("FltThreshLabel"),"visible", true);
                        setBoolean(find("FltThreshold"),"visible", true);
                        setBoolean(find("WrnThreshLabel"),"visible", true);
                        setBoolean(find("WarnThreshold"),"visible", true);
                        setBoolean(find("FltTimeoutLabel"),"visible", true);
                        setBoolean(find("FltTimeout"),"visible", true);
                        setBoolean(find("FltTimeStrtLabel"),"visible", false);
                        setBoolean(find("FltTimeoutStrt"),"visible", false);
                        setBoolean(find("FltTimeRunLabel"),"visible", false);
                        setBoolean(find("FltTimeoutRun"),"visible", false);
                        setBoolean(find("WEunit"),"visible", true);
                        setBoolean(find("FTunit"),"visible", true);
                        setBoolean(find("WTunit"),"visible", true);
                        setBoolean(find("FTiunit"),"visible", true);
                        setBoolean(find("FTSunit"),"visible", false);
                        setBoolean(find("FTRunit"),"visible", false);
                        setString(find("FTunit"),"text","%Vnom");
                        setString(find("WTunit"),"text","%Vnom");
                    }
            
                    else
                    { 
                        if (protSelect.equals( keyOverVol ) || protSelect.equals(overVol))
                        {
                            protType = 4;
                            setString(find("ProtHeader"),"text", overVol);
                            setBoolean(find("protection"),"visible", true);
                            setBoolean(find("voltagedip"),"visible", false);
                            setBoolean(find("WarnEnableLabel"),"visible", true);
                            setBoolean(find("warnenable"),"visible", true);
                            setBoolean(find("FltThreshLabel"),"visible", true);
                            setBoolean(find("FltThreshold"),"visible", true);
                            setBoolean(find("WrnThreshLabel"),"visible", true);
                            setBoolean(find("WarnThreshold"),"visible", true);
                            setBoolean(find("FltTimeoutLabel"),"visible", true);
                            setBoolean(find("FltTimeout"),"visible", true);
                            setBoolean(find("FltTimeStrtLabel"),"visible", false);
                            setBoolean(find("FltTimeoutStrt"),"visible", false);
                            setBoolean(find("FltTimeRunLabel"),"visible", false);
                            setBoolean(find("FltTimeoutRun"),"visible", false);
                            setBoolean(find("WEunit"),"visible", true);
                            setBoolean(find("FTunit"),"visible", true);
                            setBoolean(find("WTunit"),"visible", true);
                            setBoolean(find("FTiunit"),"visible", true);
                            setBoolean(find("FTSunit"),"visible", false);
                            setBoolean(find("FTRunit"),"visible", false);
                            setString(find("FTunit"),"text","%Vnom");
                            setString(find("WTunit"),"text","%Vnom");
                        }
            
                        else
                        { 
                            // The dip choice swaps the protection panel for the voltagedip panel.
                            // Which dip fields are visible is then decided by dipMode on each poll
                            // in longArrayToStrings.
                            if (protSelect.equals( keyVolDip ) || protSelect.equals(volDip))
                            {
                                setString(find("ProtHeader"),"text", volDip);
                                setBoolean(find("protection"),"visible", false);
                                setBoolean(find("voltagedip"),"visible", true);
                                setBoolean(find("WarnEnableLabel"),"visible", true);
                                setBoolean(find("warnenable"),"visible", true);
                                setBoolean(find("FltThreshLabel"),"visible", true);
                                setBoolean(find("FltThreshold"),"visible", true);
                                setBoolean(find("WrnThreshLabel"),"visible", true);
                                setBoolean(find("WarnThreshold"),"visible", true);
                                setBoolean(find("FltTimeoutLabel"),"visible", true);
                                setBoolean(find("FltTimeout"),"visible", true);
                                setBoolean(find("FltTimeStrtLabel"),"visible", false);
                                setBoolean(find("FltTimeoutStrt"),"visible", false);
                                setBoolean(find("FltTimeRunLabel"),"visible", false);
                                setBoolean(find("FltTimeoutRun"),"visible", false);
                                setBoolean(find("WEunit"),"visible", true);
                                setBoolean(find("FTunit"),"visible", true);
                                setBoolean(find("WTunit"),"visible", true);
                                setBoolean(find("FTiunit"),"visible", true);
                                setBoolean(find("FTSunit"),"visible", false);
                                setBoolean(find("FTRunit"),"visible", false);
                                setString(find("FTunit"),"text","%Vnom");
                                setString(find("WTunit"),"text","%Vnom");
                            }                            
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Shows a cb control as Disable for exactly "0" and as Enable for any other string, so "1" and
     * "???" both read Enable. A null value throws inside the try and is caught and printed.
     */
    @Override
    public void displayComboBox(String controlName, String value)
    {
        try 
        {
            if ( value.equals("0") )
            {
                setString(find(controlName),"text","Disable");
            }
        
            else 
            {
                setString(find(controlName),"text","Enable");
            }
        }
        
        catch (Exception e) 
        {
            System.out.println("Parameter = " + controlName + " error");
        }
    }
        
    /**
     * Form callback for the protection chooser; it passes the chooser's displayed text straight to
     * modifyDisplay.
     */
    public void actionSelectProtchoice()
    {
        modifyDisplay(getString(find("ProtChoice"),"text"));
    }

    @Override
    public void convertResult()
    {
        baseConvertResult(controlMap,values);
    }
    
    /**
     * Refreshes editability from the login state, caches the incoming words according to
     * registerSet, then rebuilds values from the cache for the current dipMode and protType. Both
     * polls land here separately, so each conversion mixes fresh words from one poll with cached
     * words from the other. The block poll needs at least 31 words and the enable poll at least 2;
     * otherwise an ArrayIndexOutOfBoundsException escapes through propertyChange.
     */
    @Override
    public void longArrayToStrings(long [] newRegisters)
    {
        // Re-applied on every poll, so a change in login state takes effect on the next result
        // without reloading the form. Either flag being true unlocks every setting.
        if (getloginStatus() == true || getDftlPwdStatus() == true)
        {
            setBoolean(find("faultenabled"),"enabled", true);
            setBoolean(find("warnenable"),"enabled", true);
            setBoolean(find("WarnThreshold"),"editable", true);
            setBoolean(find("FltThreshold"),"editable", true);
            setBoolean(find("FltTimeout"),"editable", true);
            setBoolean(find("FltTimeoutStrt"),"editable", true);
            setBoolean(find("FltTimeoutRun"),"editable", true);
            setBoolean(find("VolDipMode"),"editable", true);
            setBoolean(find("LdShedLossThres"),"editable", true);
            setBoolean(find("LdShedLossTime"),"editable", true);
            setBoolean(find("LdShedrstrtThres"),"editable", true);
            setBoolean(find("LdShedrstrtTime"),"editable", true);
            setBoolean(find("AutoRstrtLossThres"),"editable", true);
            setBoolean(find("RstrtTimeout"),"editable", true);
            setBoolean(find("RstrtThreshold"),"editable", true);
            setBoolean(find("ImmRstrtTimeout"),"editable", true);
            setBoolean(find("DelayedRstrtTime"),"editable", true);
        }        
        
        else
        {
            setBoolean(find("faultenabled"),"enabled", false);
            setBoolean(find("warnenable"),"enabled", false);
            setBoolean(find("WarnThreshold"),"editable", false);
            setBoolean(find("FltThreshold"),"editable", false);
            setBoolean(find("FltTimeout"),"editable", false);
            setBoolean(find("FltTimeoutStrt"),"editable", false);
            setBoolean(find("FltTimeoutRun"),"editable", false);
            setBoolean(find("VolDipMode"),"editable", false);
            setBoolean(find("LdShedLossThres"),"editable", false);
            setBoolean(find("LdShedLossTime"),"editable", false);
            setBoolean(find("LdShedrstrtThres"),"editable", false);
            setBoolean(find("LdShedrstrtTime"),"editable", false);
            setBoolean(find("AutoRstrtLossThres"),"editable", false);
            setBoolean(find("RstrtTimeout"),"editable", false);
            setBoolean(find("RstrtThreshold"),"editable", false);
            setBoolean(find("ImmRstrtTimeout"),"editable", false);
            setBoolean(find("DelayedRstrtTime"),"editable", false);
        }
        
        // Casting the long words to int keeps their values for 16-bit registers. Block offsets 17
        // to 29 arrive but are not kept.
        if (registerSet == 0)
        {
            strtTimeout0 = (int)newRegisters[0];
            runTimeout0 = (int)newRegisters[1];
            fltThres0 = (int)newRegisters[2];
            warnThres0 = (int)newRegisters[3];
            timeout4 = (int)newRegisters[4];
            fltThres4 = (int)newRegisters[5];
            warnThres4 = (int)newRegisters[6];
            timeout3 = (int)newRegisters[7];
            fltThres3 = (int)newRegisters[8];
            warnThres3 = (int)newRegisters[9];
            timeout1 = (int)newRegisters[10];
    
            dipMode = (int)newRegisters[11];
            lossTime = (int)newRegisters[12];
            lossThres = (int)newRegisters[13];
            rstrtTime = (int)newRegisters[14];
            rstrtThres = (int)newRegisters[15];
            immRstrtRaw = (int)newRegisters[16];
            delayedRstrtTime = (int)newRegisters[30];
        }
        
        else
        {
            faultEnableBits = (int)newRegisters[0];
            warnEnableBits = (int)newRegisters[1];
        }

        int enableBit = 0;
        double calcul = 0.0;
        
        //----------voltage dip management---------//
        values[7] = Long.toString(dipMode);
        
        // Mode 1 shows the LdShed fields and units, mode 2 shows the auto-restart fields, and any
        // other value hides both groups. values[8] to [14] are filled from the same words in every
        // mode, so switching modes needs no extra conversion.
        if (dipMode == 1)
        {
            setBoolean(find("LdShedLossThresLabel"),"visible", true);
            setBoolean(find("LdShedLossTimeLabel"),"visible", true);
            setBoolean(find("LdShedstrtThresLabel"),"visible", true);
            setBoolean(find("LdShedstrtTimeLabel"),"visible", true);
            setBoolean(find("AutoRstrtLossLabel"),"visible", false);
            setBoolean(find("RstrtThreshLabel"),"visible", false);
            setBoolean(find("RstrtTimeLabel"),"visible", false);
            setBoolean(find("ImmRstrtLabel"),"visible", false);
            setBoolean(find("DelayedRstrtLabel"),"visible", false);
            setBoolean(find("LdShedLossThres"),"visible", true);
            setBoolean(find("LdShedLossTime"),"visible", true);
            setBoolean(find("LdShedrstrtThres"),"visible", true);
            setBoolean(find("LdShedrstrtTime"),"visible", true);
            setBoolean(find("AutoRstrtLossThres"),"visible", false);
            setBoolean(find("RstrtTimeout"),"visible", false);
            setBoolean(find("RstrtThreshold"),"visible", false);
            setBoolean(find("ImmRstrtTimeout"),"visible", false);
            setBoolean(find("DelayedRstrtTime"),"visible", false);
            setBoolean(find("LLTunit"),"visible", true);
            setBoolean(find("LLTiunit"),"visible", true);
            setBoolean(find("LSTunit"),"visible", true);
            setBoolean(find("LSTiunit"),"visible", true);
            setBoolean(find("ARLunit"),"visible", false);
            setBoolean(find("RTunit"),"visible", false);
            setBoolean(find("RTiunit"),"visible", false);
            setBoolean(find("IRunit"),"visible", false);
            setBoolean(find("DRunit"),"visible", false);
        }
        
        else if (dipMode == 2)
        {
            setBoolean(find("LdShedLossThresLabel"),"visible", false);
            setBoolean(find("LdShedLossTimeLabel"),"visible", false);
            setBoolean(find("LdShedstrtThresLabel"),"visible", false);
            setBoolean(find("LdShedstrtTimeLabel"),"visible", false);
            setBoolean(find("AutoRstrtLossLabel"),"visible", true);
            setBoolean(find("RstrtThreshLabel"),"visible", true);
            setBoolean(find("RstrtTimeLabel"),"visible", true);
            setBoolean(find("ImmRstrtLabel"),"visible", true);
            setBoolean(find("DelayedRstrtLabel"),"visible", true);
            setBoolean(find("LdShedLossThres"),"visible", false);
            setBoolean(find("LdShedLossTime"),"visible", false);
            setBoolean(find("LdShedrstrtThres"),"visible", false);
            setBoolean(find("LdShedrstrtTime"),"visible", false);
            setBoolean(find("AutoRstrtLossThres"),"visible", true);
            setBoolean(find("RstrtTimeout"),"visible", true);
            setBoolean(find("RstrtThreshold"),"visible", true);
            setBoolean(find("ImmRstrtTimeout"),"visible", true);
            setBoolean(find("DelayedRstrtTime"),"visible", true);
            setBoolean(find("LLTunit"),"visible", false);
            setBoolean(find("LLTiunit"),"visible", false);
            setBoolean(find("LSTunit"),"visible", false);
            setBoolean(find("LSTiunit"),"visible", false);
            setBoolean(find("ARLunit"),"visible", true);
            setBoolean(find("RTunit"),"visible", true);
            setBoolean(find("RTiunit"),"visible", true);
            setBoolean(find("IRunit"),"visible", true);
            setBoolean(find("DRunit"),"visible", true);
        }
        
        else
        {
            setBoolean(find("LdShedLossThresLabel"),"visible", false);
            setBoolean(find("LdShedLossTimeLabel"),"visible", false);
            setBoolean(find("LdShedstrtThresLabel"),"visible", false);
            setBoolean(find("LdShedstrtTimeLabel"),"visible", false);
            setBoolean(find("AutoRstrtLossLabel"),"visible", false);
            setBoolean(find("RstrtThreshLabel"),"visible", false);
            setBoolean(find("RstrtTimeLabel"),"visible", false);
            setBoolean(find("ImmRstrtLabel"),"visible", false);
            setBoolean(find("DelayedRstrtLabel"),"visible", false);
            setBoolean(find("LdShedLossThres"),"visible", false);
            setBoolean(find("LdShedLossTime"),"visible", false);
            setBoolean(find("LdShedrstrtThres"),"visible", false);
            setBoolean(find("LdShedrstrtTime"),"visible", false);
            setBoolean(find("AutoRstrtLossThres"),"visible", false);
            setBoolean(find("RstrtTimeout"),"visible", false);
            setBoolean(find("RstrtThreshold"),"visible", false);
            setBoolean(find("ImmRstrtTimeout"),"visible", false);
            setBoolean(find("DelayedRstrtTime"),"visible", false);
            setBoolean(find("LLTunit"),"visible", false);
            setBoolean(find("LLTiunit"),"visible", false);
            setBoolean(find("LSTunit"),"visible", false);
            setBoolean(find("LSTiunit"),"visible", false);
            setBoolean(find("ARLunit"),"visible", false);
            setBoolean(find("RTunit"),"visible", false);
            setBoolean(find("RTiunit"),"visible", false);
            setBoolean(find("IRunit"),"visible", false);
            setBoolean(find("DRunit"),"visible", false);
        }
        
        // Rows 8 and 12, 10 and 13, and 11 and 14 each share one register, so the LdShed and
        // auto-restart controls show the same settings. Only the pair made visible by dipMode
        // above is seen.
        values[ 8] = Long.toString(lossThres);
        values[ 9] = Long.toString(lossTime);
        values[10] = Long.toString(rstrtThres);
        values[11] = Long.toString(rstrtTime);
        values[12] = Long.toString(lossThres);
        values[13] = Long.toString(rstrtThres);
        values[14] = Long.toString(rstrtTime);
        // Tenths to display units: a raw 25 becomes "2.5". actionImmRstTime multiplies by 10 on
        // the way back.
        double dval = (double)immRstrtRaw / 10.0;
        values[15] = Double.toString(dval);
        values[16] = Long.toString(delayedRstrtTime);
        
        // For each type, values[0] and [1] become "1" or "0" from that type's bit in the fault and
        // warning words. For example, fault word 0x0480 with protType 3 tests 0x0400, gets a
        // nonzero result and shows 1, while protType 1 tests 0x0100 and shows 0. Thresholds are
        // copied as integers and timeouts are divided by 10.
        switch(protType)
        {
            case 0:
                // enableBit is reduced to 1, so values holds 0 or 1 instead of the raw bit value,
                // here 128.
                enableBit = (faultEnableBits & 0x0080);
                
                if (enableBit != 0)
                {
                    enableBit = 1;
                }
                
                values[ 0] = Long.toString(enableBit);
                enableBit = (warnEnableBits & 0x0080);
                
                if (enableBit != 0)
                {
                    enableBit = 1;
                }
                
                values[ 1] = Long.toString(enableBit);
                values[ 2] = Long.toString(fltThres0);
                values[ 3] = Long.toString(warnThres0);
                // Type 0 uses the starting and running timeouts at block offsets 0 and 1 instead
                // of values[4].
                dval = (double)strtTimeout0 / 10.0;
                values[ 5] = Double.toString(dval);
                dval = (double)runTimeout0 / 10.0;
                values[ 6] = Double.toString(dval);
                break;
            
            case 1:
                enableBit = (faultEnableBits & 0x0100);
                
                if (enableBit != 0)
                {
                    enableBit = 1;
                }
                
                values[ 0] = Long.toString(enableBit);
                enableBit = (warnEnableBits & 0x0100);
                
                if (enableBit != 0)
                {
                    enableBit = 1;
                }
                
                values[ 1] = Long.toString(enableBit);
                dval = (double)timeout1 / 10.0;
                values[ 4] = Double.toString(dval);
                break;
            
            // Type 2 has only a fault bit, so values[1] to [6] keep whatever an earlier type put
            // there; modifyDisplay hides those controls for this type.
            case 2:
                enableBit = (faultEnableBits & 0x0200);
                
                if (enableBit != 0)
                {
                    enableBit = 1;
                }
                
                values[ 0] = Long.toString(enableBit);
                break;
            
            case 3:
                enableBit = (faultEnableBits & 0x0400);
                
                if (enableBit != 0)
                {
                    enableBit = 1;
                }
                
                values[ 0] = Long.toString(enableBit);
                
                enableBit = (warnEnableBits & 0x0400);
                
                if (enableBit != 0)
                {
                    enableBit = 1;
                }
                
                values[ 1] = Long.toString(enableBit);
                values[ 2] = Long.toString(fltThres3);
                values[ 3] = Long.toString(warnThres3);
                dval = (double)timeout3 / 10.0;
                values[ 4] = Double.toString(dval);
                break;
            
            case 4:
                enableBit = (faultEnableBits & 0x0800);
                
                if (enableBit != 0)
                {
                    enableBit = 1;
                }
                
                values[ 0] = Long.toString(enableBit);
                enableBit = (warnEnableBits & 0x0800);
                
                if (enableBit != 0)
                {
                    enableBit = 1;
                }
                
                values[ 1] = Long.toString(enableBit);
                values[ 2] = Long.toString(fltThres4);
                values[ 3] = Long.toString(warnThres4);
                dval = (double)timeout4 / 10.0;
                values[ 4] = Double.toString(dval);
                break;
        }
    }
    
    /**
     * Writes the fault enable word after reading it fresh from the device, so bits for other
     * protection types set since the last poll are kept. The current type's mask is ORed in for
     * Enable or cleared for Disable; any other combobox text writes the word back unchanged.
     * Example: word 0x0080, protType 3 and Enable give 0x0480, sent as bytes 0x04 then 0x80.
     */
    public void actionFltEnable()
    {
        String faultCb = getString(find("faultenabled"),"text");	
        
        String keyEnable = "i18n.$ENABLE$";
        String keyDisable = "i18n.$DISABLE$";
        String stringEnable = "Enable";
        String stringDisable = "Disable";
        
        int register = 0;
        int mask = 0;
        // addressHigh is the high byte of the register address, and it goes
        // into msg[1]. 0x02 followed by 0x79 addresses register 0x0279 = 633, the fault enable
        // word that generate_Request polls.
        int addressHigh = 0x02;
        int address = 0x79;
        long[] now = readRegistersNow(0x279, 1);
        // A failed read abandons the change instead of writing a word built from the cached copy.
        if (now == null)
            return;
        faultEnableBits = (int) now[0];
        
        switch(protType)
        {
            case 0:
                register = faultEnableBits;
                mask = 0x080;
                break;
            
            case 1:
                register = faultEnableBits;
                mask = 0x100;
                break;
            
            case 2:
                register = faultEnableBits;
                mask = 0x200;
                break;
            
            case 3:
                register = faultEnableBits;
                mask = 0x400;
                break;
            
            case 4:
                register = faultEnableBits;
                mask = 0x800;
                break;
        }
        
        if (faultCb.equals(keyEnable) || faultCb.equals(stringEnable))
        {
            register |= mask;
        }
        
        else
        {
            if (faultCb.equals(keyDisable) || faultCb.equals(stringDisable))
            {
                register &= (~mask);
            }
        }
        
        // Laid out as a Modbus write-multiple-registers request: function code 0x10, start address
        // high and low bytes, register count 0x0001 with msg[3] left at zero, byte count 2, then
        // the new word high byte first. Only the low 16 bits of register reach the device.
        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)addressHigh;
        msg[2] = (byte)address;
        msg[4] = (byte)0x1;
        msg[5] = (byte)0x2;
        msg[6] = (byte)((register&0xFF00)>>8);
        msg[7] = (byte)(register&0xFF);
        actionWrite(msg);
    }

    /**
     * Same read-modify-write as actionFltEnable, but on the warning word at 634. protType 2 has no
     * case here; modifyDisplay hides the warning control for that type.
     */
    public void actionWrnEnable()
    {
        String warnCb = getString(find("warnenable"),"text");	
        
        String keyEnable = "i18n.$ENABLE$";
        String keyDisable = "i18n.$DISABLE$";
        String stringEnable = "Enable";
        String stringDisable = "Disable";
        
        int register = 0;
        int mask = 0;
        int addressHigh = 0x02;
        // 0x7A is the low byte of 634, the second word of the enable poll.
        int address = 0x7A;
        long[] now = readRegistersNow(0x27a, 1);
        if (now == null)
            return;
        warnEnableBits = (int) now[0];
        
        switch(protType)
        {
            case 0:
                register = warnEnableBits;
                mask = 0x080;
                break;
            
            case 1:
                register = warnEnableBits;
                mask = 0x100;
                break;
            
            case 3:
                register = warnEnableBits;
                mask = 0x0400;
                break;
            
            case 4:
                register = warnEnableBits;
                mask = 0x0800;
                break;
        }
        
        if (warnCb.equals(keyEnable) || warnCb.equals(stringEnable))
        {
            register |= mask;
        }
        
        else
        {
            if (warnCb.equals(keyDisable) || warnCb.equals(stringDisable))
            {
                register &= (~mask);
            }
        }
        
        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)addressHigh;
        msg[2] = (byte)address;
        msg[4] = (byte)0x1;
        msg[5] = (byte)0x2;
        msg[6] = (byte)((register&0xFF00)>>8);
        msg[7] = (byte)(register&0xFF);
        actionWrite(msg);
    }

    /**
     * Called when editing of the fault threshold begins; it pauses refresh of row 2 until
     * actionFltThresh commits the value.
     */
    public void NoRefresh_FltThresh()
    {
        refreshFlags[2] = false;
    }
    
    /**
     * Commits the fault threshold for types 0, 3 and 4 by writing 0x0238, 0x023E or 0x023B. These
     * are offsets 2, 8 and 5 of the polled block, the fltThres0, fltThres3 and fltThres4 words
     * shown back after the write. Refresh resumes before parsing, so the next poll replaces the
     * typed text even if parsing fails.
     */
    public void actionFltThresh()
    {
        int protdataAddress = 0;
        int addressHigh = 0;
		refreshFlags[2] = true;
        String fltThreshStr = getString(find("FltThreshold"),"text");
        // Integer.parseInt rejects decimals and blanks with NumberFormatException, which leaves
        // this method before any write.
        int fltThreshValue = Integer.parseInt(fltThreshStr);
        
        switch(protType)
        {
            case 0:
                addressHigh = 0x02;
                protdataAddress = 0x38;
                break;
            
            case 3:
                addressHigh = 0x02;
                protdataAddress = 0x3E;
                break;
            
            case 4:
                addressHigh = 0x02;
                protdataAddress = 0x3B;
                break;
        }
        
        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)addressHigh;
        msg[2] = (byte)protdataAddress;
        msg[4] = (byte)0x1;
        msg[5] = (byte)0x2;
        // Values outside 0 to 65535 are cut to their low 16 bits: 70000 is 0x11170 and goes out as
        // 0x1170, 4464, while -1 goes out as 0xFFFF.
        msg[6] = (byte)((fltThreshValue&0xFF00)>>8);
        msg[7] = (byte)(fltThreshValue&0xFF);
        actionWrite(msg);
    }
    
    public void NoRefresh_WrnThresh()
    {
        refreshFlags[3] = false;
    }

    /**
     * Warning threshold counterpart: offsets 3, 9 and 6 (registers 0x0239, 0x023F, 0x023C) hold
     * warnThres0, warnThres3 and warnThres4. The number is sent as an integer with no scaling.
     */
    public void actionWrnThresh()
    {
        int protdataAddress = 0;
        int addressHigh = 0;
		refreshFlags[3] = true;
        String warnThreshStr = getString(find("WarnThreshold"),"text");
        int warnThreshValue = Integer.parseInt(warnThreshStr);
        
        switch(protType)
        {
            case 0:
                addressHigh = 0x02;
                protdataAddress = 0x39;
                break;
            
            case 3:
                addressHigh = 0x02;
                protdataAddress = 0x3F;
                break;
            
            case 4:
                addressHigh = 0x02;
                protdataAddress = 0x3C;
                break;
        }
            
        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)addressHigh;
        msg[2] = (byte)protdataAddress;
        msg[4] = (byte)0x1;
        msg[5] = (byte)0x2;
        msg[6] = (byte)((warnThreshValue&0xFF00)>>8);
        msg[7] = (byte)(warnThreshValue&0xFF);
        actionWrite(msg);
    }
    
    public void NoRefresh_FltTime()
    {
        refreshFlags[4] = false;
    }
    
    /**
     * The single fault timeout is entered in display units and stored in tenths for types 1, 3 and
     * 4. The registers 0x0240, 0x023D and 0x023A are block offsets 10, 7 and 4, the timeout1,
     * timeout3 and timeout4 words.
     */
    public void actionFltTime()
    {
        int protdataAddress = 0;
        int addressHigh = 0;
		refreshFlags[4] = true;
        
        String fltTimeStr;
        int fltTimeValue = 0;
        double floatValue = 0;
        
        if (protType == 1 || protType == 3 || protType == 4)
        {
            fltTimeStr = getString(find("FltTimeout"),"text");
            floatValue = Double.parseDouble(fltTimeStr);
            // The cast truncates toward zero, so "2.5" becomes 25 and "2.57" also becomes 25, not
            // 26.
            fltTimeValue = (int)(floatValue*10);
        }
        
        else
        {
            fltTimeStr = getString(find("FltTimeout"),"text");
            fltTimeValue = Integer.parseInt(fltTimeStr);
        }
        
        switch(protType)
        {
            case 1:
                addressHigh = 0x02;
                protdataAddress = 0x40;
                break;
           
            case 3:
                addressHigh = 0x02;
                protdataAddress = 0x3D;
                break;
            
            case 4:
                addressHigh = 0x02;
                protdataAddress = 0x3A;
                break;
        }
        
        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)addressHigh;
        msg[2] = (byte)protdataAddress;
        msg[4] = (byte)0x1;
        msg[5] = (byte)0x2;
        msg[6] = (byte)((fltTimeValue&0xFF00)>>8);
        msg[7] = (byte)(fltTimeValue&0xFF);
        actionWrite(msg);
    }

    public void NoRefresh_FltTimeStrt()
    {
        refreshFlags[5] = false;
    }
    
    /**
     * Starting timeout for phase imbalance, written in tenths to block offset 0 (0x0236) and read
     * back into strtTimeout0.
     */
    public void actionFltTimeStrt()
    {
        double floatValue = 0;
        int fltTimeValue = 0;
        refreshFlags[5] = true;
        
        String fltTimeStrtStr = getString(find("FltTimeoutStrt"),"text");
        floatValue = Double.parseDouble(fltTimeStrtStr) ;
        fltTimeValue = (int)(floatValue*10);

        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)0x02;
        msg[2] = (byte)0x36;
        msg[4] = (byte)0x01;
        msg[5] = (byte)0x02;
        msg[6] = (byte)((fltTimeValue&0xFF00)>>8);
        msg[7] = (byte)(fltTimeValue&0xFF);
        actionWrite(msg);
    }

    public void NoRefresh_FltTimeRun()
    {
        refreshFlags[6] = false;
    }
    
    /**
     * Running timeout counterpart, written to offset 1 (0x0237) and read back into runTimeout0.
     */
    public void actionFltTimeRun()
    {
        double floatValue = 0;
        int fltTimeValue = 0;
		refreshFlags[6] = true;
        
        String fltTimeRunStr = getString(find("FltTimeoutRun"),"text");
        floatValue = Double.parseDouble(fltTimeRunStr) ;
        fltTimeValue = (int)(floatValue*10);
        
        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)0x02;
        msg[2] = (byte)0x37;
        msg[4] = (byte)0x01;
        msg[5] = (byte)0x02;
        msg[6] = (byte)((fltTimeValue&0xFF00)>>8);
        msg[7] = (byte)(fltTimeValue&0xFF);
        actionWrite(msg);
    }

    public void NoRefresh_VolDip()
    {
        refreshFlags[7] = false;
    }
    
    /**
     * Writes the dip mode integer to offset 11 (0x0241). The next poll stores it in dipMode and
     * switches which dip fields are visible.
     */
    public void actionVolDip()
    {
		refreshFlags[7] = true;
        String volDipStr = getString(find("VolDipMode"),"text");
        int volDipValue = Integer.parseInt(volDipStr);
        
        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)0x02;
        msg[2] = (byte)0x41;
        msg[4] = (byte)0x01;
        msg[5] = (byte)0x02;
        msg[6] = (byte)((volDipValue&0xFF00)>>8);
        msg[7] = (byte)(volDipValue&0xFF);
        actionWrite(msg);
    }

    public void NoRefresh_LdLossThres()
    {
        refreshFlags[8] = false;
    }
    
    /**
     * One register, offset 13 (0x0243), feeds both the LdShed and auto-restart loss thresholds, so
     * rows 8 and 12 both resume refresh. The text is taken from the control that dipMode 1 or 2
     * makes visible; for any other mode the auto-restart control is read.
     */
    public void actionLdLossThres()
    {
		refreshFlags[8] = true;
		refreshFlags[12] = true;
        String ldLossThresStr;
        int ldLossThresValue = 0;
        
        if (dipMode == 1)
        {
            ldLossThresStr = getString(find("LdShedLossThres"),"text");
        }
        
        else
        {
            ldLossThresStr = getString(find("AutoRstrtLossThres"),"text");
        }
        
        ldLossThresValue = Integer.parseInt(ldLossThresStr);
        
        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)0x02;
        msg[2] = (byte)0x43;
        msg[4] = (byte)0x01;
        msg[5] = (byte)0x02;
        msg[6] = (byte)((ldLossThresValue&0xFF00)>>8);
        msg[7] = (byte)(ldLossThresValue&0xFF);
        actionWrite(msg);
    }

    public void NoRefresh_LdLossTime()
    {
        refreshFlags[9] = false;
    }
    
    /**
     * Loss time has only the LdShed control; it is written to offset 12 (0x0242) as an integer.
     */
    public void actionLdLossTime()
    {
		refreshFlags[9] = true;
        String ldLossTimeStr = getString(find("LdShedLossTime"),"text");
        int ldLossTimeValue = Integer.parseInt(ldLossTimeStr);
        
        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)0x02;
        msg[2] = (byte)0x42;
        msg[4] = (byte)0x01;
        msg[5] = (byte)0x02;
        msg[6] = (byte)((ldLossTimeValue&0xFF00)>>8);
        msg[7] = (byte)(ldLossTimeValue&0xFF);
        actionWrite(msg);
    }

    public void NoRefresh_LdStrtThres()
    {
        refreshFlags[10] = false;
    }
    
    /**
     * Restart threshold shared by rows 10 and 13 at offset 15 (0x0245), read from the control that
     * the current dipMode shows.
     */
    public void actionLdStrtThres()
    {
		refreshFlags[10] = true;
		refreshFlags[13] = true;
        String ldStrtThresStr;
        int ldStrtThresValue = 0;
        
        if (dipMode == 1)
        {
            ldStrtThresStr = getString(find("LdShedrstrtThres"),"text");
        }
        
        else
        {
            ldStrtThresStr = getString(find("RstrtThreshold"),"text");
        }
        
        ldStrtThresValue = Integer.parseInt(ldStrtThresStr);
        
        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)0x02;
        msg[2] = (byte)0x45;
        msg[4] = (byte)0x01;
        msg[5] = (byte)0x02;
        msg[6] = (byte)((ldStrtThresValue&0xFF00)>>8);
        msg[7] = (byte)(ldStrtThresValue&0xFF);
        actionWrite(msg);
    }

    public void NoRefresh_LdStrtTime()
    {
        refreshFlags[11] = false;
    }
    
    /**
     * Restart time shared by rows 11 and 14 at offset 14 (0x0244). The field is sent as an
     * integer, unlike the timeouts held in tenths.
     */
    public void actionLdStrtTime()
    {
		refreshFlags[11] = true;
		refreshFlags[14] = true;
        String ldStrtTimeStr;
        int ldStrtTimeValue = 0;
        
        if (dipMode == 1)
        {
            ldStrtTimeStr = getString(find("LdShedrstrtTime"),"text");
        }
        
        else
        {
            ldStrtTimeStr = getString(find("RstrtTimeout"),"text");
        }
        
        ldStrtTimeValue = Integer.parseInt(ldStrtTimeStr);
        
        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)0x02;
        msg[2] = (byte)0x44;
        msg[4] = (byte)0x01;
        msg[5] = (byte)0x02;
        msg[6] = (byte)((ldStrtTimeValue&0xFF00)>>8);//poids fort
        msg[7] = (byte)(ldStrtTimeValue&0xFF);
        actionWrite(msg);
    }

    /**
     * This and the next two pause rows that have no action of their own; actionLdLossThres,
     * actionLdStrtThres and actionLdStrtTime turn them back on.
     */
    public void NoRefresh_AutoRstrtThres()
    {
        refreshFlags[12] = false;
    }
    
    public void NoRefresh_RstrtThres()
    {
        refreshFlags[13] = false;
    }
    
    public void NoRefresh_RstrtTime()
    {
        refreshFlags[14] = false;
    }
    
    public void NoRefresh_ImmRstTime()
    {
        refreshFlags[15] = false;
    }
    
    /**
     * Immediate restart time is entered in display units and sent in tenths to offset 16 (0x0246),
     * matching the divide by 10 in longArrayToStrings: "0.5" goes out as 5.
     */
    public void actionImmRstTime()
    {
        double floatValue = 0;
        int rstTimeValue = 0;
		refreshFlags[15] = true;
        String rstTimeStr = getString(find("ImmRstrtTimeout"),"text");
        floatValue = Double.parseDouble(rstTimeStr) ;
        rstTimeValue = (int)(floatValue*10);
        
        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)0x02;
        msg[2] = (byte)0x46;
        msg[4] = (byte)0x01;
        msg[5] = (byte)0x02;
        msg[6] = (byte)((rstTimeValue&0xFF00)>>8);//poids fort
        msg[7] = (byte)(rstTimeValue&0xFF);
        actionWrite(msg);
    }

    public void NoRefresh_DelRstTime()
    {
        refreshFlags[16] = false;
    }
    
    /**
     * Delayed restart time goes as an integer to 0x0254, offset 30, the last word of the polled
     * block.
     */
    public void actionDelRstTime()
    {
		refreshFlags[16] = true;
        String rstTimeStr = getString(find("DelayedRstrtTime"),"text");
        int rstTimeValue = Integer.parseInt(rstTimeStr);
        
        byte[] msg = new byte[8];
        msg[0] = (byte)0x10;
        msg[1] = (byte)0x02;
        msg[2] = (byte)0x54;
        msg[4] = (byte)0x01;
        msg[5] = (byte)0x02;
        msg[6] = (byte)((rstTimeValue&0xFF00)>>8);//poids fort
        msg[7] = (byte)(rstTimeValue&0xFF);
        actionWrite(msg);
    }

	/**
	 * Every edit passes through here. Polling is stopped before the write on unit 1, registerSet
	 * is reset to 0, and both polls are started afresh so the written value is read back on the
	 * next cycle. It is synchronized with propertyChange on this handler.
	 */
	synchronized public void actionWrite(byte [] msg)
	{
		m_commClient.stopPolling();
		m_commClient.writeRegisterBytes(1, msg);
		registerSet = 0;
		generate_Request();
    }
    
    @Override
    public Vector getParams()
    {
        // Returns the inherited paramsSend vector itself, not a copy.
        return paramsSend;
    }
    
    @Override
    public boolean isValidConfiguration()
    {
        // Reports every configuration as valid; no settings are checked.
        return true;
    }
 
    /**
     * Desktop debug launcher: builds the handler from the XML path inside a 1000 by 500 frame. A
     * launch failure is printed instead of thrown.
     */
    public static void main(String[] argv)
    {
        try
        {
            new thinlet.FrameLauncher("Debug PC ",new VoltageSettingsHandlerThinlet("/voltagesettings.xml"),1000,500);
        }
    
        catch(Exception e)
        {
            System.out.println("erreur de lancement GUI : " + e);
        }
    }

    /**
     * Standalone constructor used by main. Unlike the applet constructor, it creates its own
     * ModbusCommClient, takes the host from the host system property with a built-in default, and
     * calls init with the client before registering and polling.
     */
    public VoltageSettingsHandlerThinlet(String xmlPath)
    {
        try
        {
            unitId = 1;
            registerStart = 455;
            registerCount = 10;
            m_changeEvent = new PropertyChangeSupport(this);
            m_commClient = new com.belsaria.applet.ModbusCommClient();
            m_commClient.setHost(System.getProperty("host", "192.168.16.44"));
            
            initGUI(xmlPath);
            init(m_commClient);
            m_commClient.addListener(this);
            generate_Request();
            doLayout();
        }
        
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    /**
     * Stops polling and drops the client, so later calls, finalize included, see null and skip the
     * shutdown.
     */
    @Override
    public boolean destroy()
    {
        if (m_commClient != null)
        {
            m_commClient.stopPolling();
            m_commClient = null;
        }
        
        return super.destroy();
    }
    
    /**
     * Fallback cleanup when destroy was never called; it takes the same steps behind the same null
     * check.
     */
    @Override
    protected void finalize() throws Throwable
    {
        if (m_commClient != null)
        {
            m_commClient.stopPolling();
            m_commClient = null;
        }
        
        super.finalize();
    }
}
