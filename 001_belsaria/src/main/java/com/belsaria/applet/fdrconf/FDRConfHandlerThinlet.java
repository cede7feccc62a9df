/*
 * Edits the device's FDR settings, which are held as a block of registers. longArrayToStrings
 * unpacks the registers into the values array, and displayResult copies those values into the
 * widgets and then calls execEnable. execEnable enables the address fields or the device name
 * depending on which of isName, isMAC or islocale is selected. isValidConfiguration checks the
 * widgets, and stringsToLongArray packs them back into the same register positions, two octets or
 * two name bytes per register, high byte first. The static frameFormats list maps the two-bit
 * frame format field to its display text in both directions.
 */
package com.belsaria.applet.fdrconf;

import com.belsaria.applet.BaseConfigApplet;

import java.applet.Applet;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.Vector;



public class FDRConfHandlerThinlet extends BaseConfigApplet
{

    /**
     * The list position is the frame format code: 0 and 1 have their own names, and both 2 and 3
     * read as "Auto". The list is static, so every instance shares it.
     */
    private static Vector frameFormats = new Vector();
    /**
     * Cap on the device name in bytes; 16 bytes fill registers 4 to 11 at two per register.
     */
    private static int maxNameLength = 16;

    /**
     * Slot map: 0 frame format, 1-3 the isName/isMAC/islocale checkboxes, 4-15 the twelve fdr
     * octets, 16 device name, 17 check time, 18 autosyncmode, 19-20 the two stored checkboxes,
     * 21-28 the two server addresses. Slot 29 is not used.
     */
    private String [] values = new String[30];


    public FDRConfHandlerThinlet(Applet applet)
    {
        frameFormats.add(0, "Ethernet ll");
        frameFormats.add(1, "802.3");
        frameFormats.add(2, "Auto");
        frameFormats.add(3, "Auto");

        InitConfApplet(applet,"/fdrconf.xml");
    }


    public void convertResult(){}

    public void displayResult()
    {
        try
        {

            displayTextField("ethernetframeformat", values[0]);

            displayCheckBox("isName", values[1]);
            displayCheckBox("isMAC", values[2]);
            displayCheckBox("islocale", values[3]);

            displayTextField("fdr1A0", values[4]);
            displayTextField("fdr1A1", values[5]);
            displayTextField("fdr1A2", values[6]);
            displayTextField("fdr1A3", values[7]);

            displayTextField("fdr2A0", values[8]);
            displayTextField("fdr2A1", values[9]);
            displayTextField("fdr2A2", values[10]);
            displayTextField("fdr2A3", values[11]);

            displayTextField("fdr3A0",values[12]);
            displayTextField("fdr3A1", values[13]);
            displayTextField("fdr3A2", values[14]);
            displayTextField("fdr3A3", values[15]);

            displayTextField("devicerolename", values[16]);

            displayTextField("checktime", values[17]);


            displayTextField("autosyncmode", values[18]);

            displayCheckBox("isstoredip", values[19]);
            displayCheckBox("isstoreddevice", values[20]);

            displayTextField("serverip11", values[21]);
            displayTextField("serverip12", values[22]);
            displayTextField("serverip13", values[23]);
            displayTextField("serverip14", values[24]);

            displayTextField("serverip21", values[25]);
            displayTextField("serverip22", values[26]);
            displayTextField("serverip23", values[27]);
            displayTextField("serverip24", values[28]);

            // Runs after the checkboxes are shown, so the enabled fields and label colours follow
            // the mode just loaded.
            execEnable();

        }catch(Exception e) {
        System.out.println("erreur de lancement GUI : " + e);}
    }


    public boolean isValidConfiguration(){

        // The rules depend on the selected mode: name mode needs a device name, MAC mode adds no
        // check, and local mode needs all twelve fdr fields plus a consistent subnet. The two
        // server addresses are checked in every mode. An empty field clears ret without setting
        // ErrorMsg.
        boolean ret = true;

        if (getBoolean(find("isName"), "selected")){
            // The text is compared only with "", so a name of spaces alone passes.
            String nameValue = getString(find("devicerolename"), "text");
            if(nameValue.equals(""))
            {
                ret = false;
                ErrorMsg = "Device Name invalid";
            }

        }
        if (getBoolean(find("isMAC"), "selected")){

        }
        if (getBoolean(find("islocale"), "selected")){
            String fdr1A0Value = getString(find("fdr1A0"), "text");
            if(fdr1A0Value.equals(""))
            {
                ret = false;
            }
            String fdr1A1Value = getString(find("fdr1A1"), "text");
            if( fdr1A1Value.equals(""))
            {
                ret = false;
            }
            String fdr1A2Value = getString(find("fdr1A2"), "text");
            if( fdr1A2Value.equals(""))
            {
                ret = false;
            }
            String fdr1A3Value = getString(find("fdr1A3"), "text");
            if( fdr1A3Value.equals(""))
            {
                ret = false;
            }


            String fdr2A0Value = getString(find("fdr2A0"), "text");
            if( fdr2A0Value.equals(""))
            {
                ret = false;
            }
            String fdr2A1Value = getString(find("fdr2A1"), "text");
            if( fdr2A1Value.equals(""))
            {
                ret = false;
            }
            String fdr2A2Value = getString(find("fdr2A2"), "text");
            if( fdr2A2Value.equals(""))
            {
                ret = false;
            }
            String fdr2A3Value = getString(find("fdr2A3"), "text");
            if( fdr2A3Value.equals(""))
            {
                ret = false;
            }

            
            String fdr3A0Value = getString(find("fdr3A0"), "text");
            if( fdr3A0Value.equals(""))
            {
                ret = false;
            }
            String fdr3A1Value = getString(find("fdr3A1"), "text");
            if( fdr3A1Value.equals(""))
            {
                ret = false;
            }
            String fdr3A2Value = getString(find("fdr3A2"), "text");
            if( fdr3A2Value.equals(""))
            {
                ret = false;
            }
            String fdr3A3Value = getString(find("fdr3A3"), "text");
            if( fdr3A3Value.equals(""))
            {
                ret = false;
            }
            // Runs only when all twelve fields are filled. fdr1 is taken as this device's address,
            // fdr2 as its netmask and fdr3 as the address that must share that subnet or be
            // 0.0.0.0.
            if(ret){
                if (!isSameSubnet(fdr1A0Value,fdr1A1Value,fdr1A2Value,fdr1A3Value,
                        fdr2A0Value,fdr2A1Value,fdr2A2Value,fdr2A3Value,
                        fdr3A0Value,fdr3A1Value,fdr3A2Value,fdr3A3Value))
                {
                    ret = false;
                    ErrorMsg = "IP Address not valid";
                }
            }
        }

        // Checked in every mode, including when local mode is off.
        String serverip11Value = getString(find("serverip11"), "text");
        if (serverip11Value.equals(""))
        {
            ret = false;
        }
        String serverip12Value = getString(find("serverip12"), "text");
        if( serverip12Value.equals(""))
        {
            ret = false;
        }
        String serverip13Value = getString(find("serverip13"), "text");
        if( serverip13Value.equals(""))
        {
            ret = false;
        }
        String serverip14Value = getString(find("serverip14"), "text");
        if( serverip14Value.equals(""))
        {
            ret = false;
        }


        String serverip21Value = getString(find("serverip21"), "text");
        if (serverip21Value.equals(""))
        {
            ret = false;
        }
        String serverip22Value = getString(find("serverip22"), "text");
        if( serverip22Value.equals(""))
        {
            ret = false;
        }
        String serverip23Value = getString(find("serverip23"), "text");
        if( serverip23Value.equals(""))
        {
            ret = false;
        }
        String serverip24Value = getString(find("serverip24"), "text");
        if( serverip24Value.equals(""))
        {
            ret = false;
        }

        if (ret){
            if (!isSameSubnet(serverip11Value,serverip12Value,serverip13Value,serverip14Value,
                    serverip21Value,serverip22Value,serverip23Value,serverip24Value,
                    "0","0","0","0"))
            {
                ret = false;
                ErrorMsg = "Server IP Address not valid";
            }
        }
        return ret;
    }

    public Vector getParams(){return paramsSend;}


    public synchronized void propertyChange(PropertyChangeEvent evt){}

    public void execEnable(){

        // Checks isMAC first, then isName, then islocale. MAC mode disables both the addresses and
        // the name, name mode enables only the name, and local mode enables only the addresses.
        // With none selected, both stay enabled.
        boolean isMyIP = true;
        boolean isDeviceName = true;
        if (getBoolean(find("isMAC"), "selected"))
        {
            isMyIP = false;
            isDeviceName = false;
        }else if (getBoolean(find("isName"), "selected"))
        {
            isMyIP = false;
            isDeviceName = true;
        }else if (getBoolean(find("islocale"), "selected"))
        {
            isMyIP = true;
            isDeviceName = false;
        }

        setBoolean(find("fdr1A0"), "enabled" , isMyIP);
        setBoolean(find("fdr1A1"), "enabled" , isMyIP);
        setBoolean(find("fdr1A2"), "enabled" , isMyIP);
        setBoolean(find("fdr1A3"), "enabled" , isMyIP);
        setBoolean(find("fdr2A0"), "enabled" , isMyIP);
        setBoolean(find("fdr2A1"), "enabled" , isMyIP);
        setBoolean(find("fdr2A2"), "enabled" , isMyIP);
        setBoolean(find("fdr2A3"), "enabled" , isMyIP);
        setBoolean(find("fdr3A0"), "enabled" , isMyIP);
        setBoolean(find("fdr3A1"), "enabled" , isMyIP);
        setBoolean(find("fdr3A2"), "enabled" , isMyIP);
        setBoolean(find("fdr3A3"), "enabled" , isMyIP);
        if (isMyIP)
        {
            // The labels in each field's parent turn black when the field is enabled and grey
            // (176,176,176) when it is not.
            setLabelsColor(getParent(find("fdr1A0")), Color.BLACK);
            setLabelsColor(getParent(find("fdr1A1")), Color.BLACK);
            setLabelsColor(getParent(find("fdr1A2")), Color.BLACK);
            setLabelsColor(getParent(find("fdr1A3")), Color.BLACK);
            setLabelsColor(getParent(find("fdr2A0")), Color.BLACK);
            setLabelsColor(getParent(find("fdr2A1")), Color.BLACK);
            setLabelsColor(getParent(find("fdr2A2")), Color.BLACK);
            setLabelsColor(getParent(find("fdr2A3")), Color.BLACK);
            setLabelsColor(getParent(find("fdr3A0")), Color.BLACK);
            setLabelsColor(getParent(find("fdr3A1")), Color.BLACK);
            setLabelsColor(getParent(find("fdr3A2")), Color.BLACK);
            setLabelsColor(getParent(find("fdr3A3")), Color.BLACK);
        }
        else
        {
            setLabelsColor(getParent(find("fdr1A0")), new Color(176,176,176));
            setLabelsColor(getParent(find("fdr1A1")), new Color(176,176,176));
            setLabelsColor(getParent(find("fdr1A2")), new Color(176,176,176));
            setLabelsColor(getParent(find("fdr1A3")), new Color(176,176,176));
            setLabelsColor(getParent(find("fdr2A0")), new Color(176,176,176));
            setLabelsColor(getParent(find("fdr2A1")), new Color(176,176,176));
            setLabelsColor(getParent(find("fdr2A2")), new Color(176,176,176));
            setLabelsColor(getParent(find("fdr2A3")), new Color(176,176,176));
            setLabelsColor(getParent(find("fdr3A0")), new Color(176,176,176));
            setLabelsColor(getParent(find("fdr3A1")), new Color(176,176,176));
            setLabelsColor(getParent(find("fdr3A2")), new Color(176,176,176));
            setLabelsColor(getParent(find("fdr3A3")), new Color(176,176,176));
        }
        setBoolean(find("devicerolename"), "enabled" , isDeviceName);
        if (isDeviceName)
        {
            setLabelsColor(getParent(find("devicerolename")), Color.BLACK);
        }
        else
        {
            setLabelsColor(getParent(find("devicerolename")), new Color(176,176,176));
        }

    }



    // true when the other address lies in my subnet, or when it is 0.0.0.0
    private boolean isSameSubnet(String myAddress0,String myAddress1,String myAddress2,String myAddress3,
                                 String myNetmask0,String myNetmask1,String myNetmask2,String myNetmask3,
                                 String hisAddress0,String hisAddress1,String hisAddress2,String hisAddress3)
    {
        boolean ret = true;
        try{

            boolean ipnet0 = false;
            int netmask0 = Integer.parseInt(myNetmask0);
            int net0 = Integer.parseInt(myAddress0) & netmask0;
            int testnet0 = Integer.parseInt(hisAddress0) & netmask0;

            if(net0 == testnet0)
            {
                ipnet0 = true;
            }

            boolean ipnet1 = false;
            int netmask1 = Integer.parseInt(myNetmask1);
            int net1 = Integer.parseInt(myAddress1) & netmask1;
            int testnet1 = Integer.parseInt(hisAddress1) & netmask1;

            if(net1 == testnet1)
            {
                ipnet1 = true;
            }

            boolean ipnet2 = false;
            int netmask2 = Integer.parseInt(myNetmask2);
            int net2 = Integer.parseInt(myAddress2) & netmask2;
            int testnet2 = Integer.parseInt(hisAddress2) & netmask2;

            if(net2 == testnet2)
            {
                ipnet2 = true;
            }

            boolean ipnet3 = false;
            int netmask3 = Integer.parseInt(myNetmask3);
            int net3 = Integer.parseInt(myAddress3) & netmask3;
            int testnet3 = Integer.parseInt(hisAddress3) & netmask3;

            if(net3 == testnet3)
            {
                ipnet3 = true;
            }

            if(!(ipnet0) || !(ipnet1) || !(ipnet2) || !(ipnet3))
            {
                // A mismatch is excused only when every octet of the other address is 0.
                if(Integer.parseInt(hisAddress0) != 0
                        || Integer.parseInt(hisAddress1) != 0
                        || Integer.parseInt(hisAddress2) != 0
                        || Integer.parseInt(hisAddress3) != 0)
                {
                    ret = false;
                }
            }
        }catch(Exception e){

            // Any empty or non-numeric part makes parseInt throw, and the answer is then false.
            ret = false;
        }
        return ret;
    }



    public void longArrayToStrings (long[] registers)
    {
        // The low two bits of register 2 pick the frame format; 2 and 3 both give "Auto".
        int index = (int) (registers[2] & 0x03);
        values[0] = (String)frameFormats.get(index);
            // Bits 9-10 of register 0 pick the mode: 0 name, 1 MAC, 2 local. For example, 0x0400
            // >> 9 = 2 selects islocale. The value 3 leaves slots 1-3 as they were.
            index = (int) ((registers[0] >> 9) & 0x03);
            switch(index)
            {
                case 0:
                    values[1] = "true";
                    values[2] = "false";
                    values[3] = "false";
                    break;
                case 1:
                    values[2] = "true";
                    values[1] = "false";
                    values[3] = "false";
                    break;
                case 2:
                    values[3] = "true";
                    values[2] = "false";
                    values[1] = "false";
                    break;
                default:
                    break;
            }
            StringBuffer sa = new StringBuffer();
            // Register 3 holds the name length, capped at 16 below.
            index = (int) (registers[3]);

            if (index > maxNameLength) index = maxNameLength;
            char[] chaineNom = new char[index];

            // two characters per register, high byte first
            for (int i=0; i<index; i++,i++)
            {
                chaineNom[i] = (char) ((registers[4+(i/2)]>>8)&0xFF);
                // For an odd length the last character takes only a high byte: length 5 reads
                // registers 4 and 5 and the high half of register 6.
                if (i >= index-1) break;
                chaineNom[i+1] = (char) ((registers[4+(i/2)]&0xFF));
            }

            values[16] = String.valueOf(chaineNom);
            // Registers 14-19 each hold two fdr octets, high byte first, so 0xC0A8 becomes "192"
            // and "168".
            values[4] = String.valueOf(((registers[14]>>8)&0xFF));
            values[5] = String.valueOf((registers[14]&0xFF));
            values[6] = String.valueOf(((registers[15]>>8)&0xFF));
            values[7] = String.valueOf((registers[15]&0xFF));
            values[8] = String.valueOf(((registers[16]>>8)&0xFF));
            values[9] = String.valueOf((registers[16]&0xFF));
            values[10] = String.valueOf(((registers[17]>>8)&0xFF));
            values[11] = String.valueOf((registers[17]&0xFF));
            values[12] = String.valueOf(((registers[18]>>8)&0xFF));
            values[13] = String.valueOf((registers[18]&0xFF));
            values[14] = String.valueOf(((registers[19]>>8)&0xFF));
            values[15] = String.valueOf((registers[19]&0xFF));

        // Check time is the whole of register 25; the server addresses come from registers 21-24,
        // two octets each.
        values[17] = String.valueOf(registers[25]);
        values[21] = String.valueOf(((registers[21]>>8)&0xFF));
        values[22] = String.valueOf((registers[21]&0xFF));
        values[23] = String.valueOf(((registers[22]>>8)&0xFF));
        values[24] = String.valueOf((registers[22]&0xFF));
        values[25] = String.valueOf(((registers[23]>>8)&0xFF));
        values[26] = String.valueOf((registers[23]&0xFF));
        values[27] = String.valueOf(((registers[24]>>8)&0xFF));
        values[28] = String.valueOf((registers[24]&0xFF));
        // Bits 2-3 of register 20 choose the stored checkbox: 0 isstoredip, 1 isstoreddevice; 2
        // and 3 leave slots 19-20 unchanged.
        index = (int) ((registers[20]>>2)&0x03);
        switch(index)
        {
            case 0:
                values[19] = "true";
                values[20] = "false";
                break;
            case 1:
                values[20] = "true";
                values[19] = "false";
                break;
            default:
                break;
        }
        index = (int) ((registers[21]>>3)&0x01);
        // autosyncmode is shown as "Disabled" whatever the registers hold.
        values[18] = "Disabled";
    }


    public long[] stringsToLongArray (long[] registers)
    {
        int index = 0;
        // Mode code is 0 for isName, 1 for isMAC and 2 otherwise, so local mode is also written
        // when no box is selected.
        if(getBoolean(find("isName"), "selected"))
        {
            index = 0;
        }else if(getBoolean(find("isMAC"), "selected"))
        {
            index = 1;
        }else
        {
            index = 2;
        }
        // Keeps bits 0-8 and clears the rest before the mode goes into bits 9-10: 0x0A05 with
        // local mode becomes 0x0005 | 0x0400 = 0x0405.
        registers[0] &= 0x1FF;
        registers[0] |= ((index&0x03)<<9);
        // indexOf returns the first match, so "Auto" is written as 2 even if it was read as 3, and
        // text not in the list gives -1.
        registers[2] = frameFormats.indexOf(getString(find("ethernetframeformat"), "text"));
        // getBytes uses the platform default charset, so the count stored in register 3 is in
        // bytes, capped at 16.
        byte [] chaineNom = getString(find("devicerolename"), "text").getBytes();
        int total = chaineNom.length;

        if (total > maxNameLength)
        {
            total = maxNameLength;
        }
        registers[3] = total;

        // two characters per register, high byte first
        int pos = 4;
        // Each pass fills one register and moves i on by two. For an odd count, the last register
        // gets the final byte in its high half and 0 below. Registers after the last one written
        // keep their previous contents, and an empty name writes none.
        for (int i=0; i<total; i++)
        {
            registers[pos] = 0;
            registers[pos] += ((chaineNom[i] & 0xFF)<<8);
            if (i >= total-1) break;
            registers[pos] += (chaineNom[i+1] & 0xFF);
            pos++;
            i++;
            if (pos > 12) break;
        }

        registers[14] = 0;
        // Each pair of fdr fields becomes one register with the first octet high: "192" and "168"
        // give 192 << 8 + 168 = 49320 (0xC0A8). Empty or non-numeric text throws
        // NumberFormatException out of this method.
        registers[14] = Long.parseLong(getString(find("fdr1A0"), "text")) << 8;
        registers[14] += Long.parseLong(getString(find("fdr1A1"), "text"));
        registers[15] = 0;
        registers[15] = Long.parseLong(getString(find("fdr1A2"), "text")) << 8;
        registers[15] += Long.parseLong(getString(find("fdr1A3"), "text"));
        registers[16] = 0;
        registers[16] = Long.parseLong(getString(find("fdr2A0"), "text")) << 8;
        registers[16] += Long.parseLong(getString(find("fdr2A1"), "text"));
        registers[17] = 0;
        registers[17] = Long.parseLong(getString(find("fdr2A2"), "text")) << 8;
        registers[17] += Long.parseLong(getString(find("fdr2A3"), "text"));
        registers[18] = 0;
        registers[18] = Long.parseLong(getString(find("fdr3A0"), "text")) << 8;
        registers[18] += Long.parseLong(getString(find("fdr3A1"), "text"));
        registers[19] = 0;
        registers[19] = Long.parseLong(getString(find("fdr3A2"), "text")) << 8;
        registers[19] += Long.parseLong(getString(find("fdr3A3"), "text"));

        // Bit 0 is always set, and bit 2 is set when isstoredip is not selected. So isstoreddevice
        // gives 1 | 4 = 5, which longArrayToStrings reads back as (5 >> 2) & 3 = 1.
        registers[20] = 1;
        index = 0;
        if(getBoolean(find("isstoredip"), "selected"))
        {
            index = 0;
        }else
        {
            index = 1;
        }
        registers[20] |= ((index&0x01)<<0x02);
        registers[21] = 0;
        registers[21] = Long.parseLong(getString(find("serverip11"), "text")) << 8;
        registers[21] += Long.parseLong(getString(find("serverip12"), "text"));
        registers[22] = 0;
        registers[22] = Long.parseLong(getString(find("serverip13"), "text")) << 8;
        registers[22] += Long.parseLong(getString(find("serverip14"), "text"));
        registers[23] = 0;
        registers[23] = Long.parseLong(getString(find("serverip21"), "text")) << 8;
        registers[23] += Long.parseLong(getString(find("serverip22"), "text"));
        registers[24] = 0;
        registers[24] = Long.parseLong(getString(find("serverip23"), "text")) << 8;
        registers[24] += Long.parseLong(getString(find("serverip24"), "text"));
        registers[25] = 0;
        // Check time fills register 25 whole; autosyncmode is not written to any register.
        registers[25] = Long.parseLong(getString(find("checktime"), "text"));

        return registers;
    }
}
