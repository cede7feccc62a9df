/*
 * Edits serial port settings for a Modbus master by packing them into two words of a long array.
 * data[0] holds the response timeout, retries and broadcast flag, and data[3] holds mode, flow
 * control, data bits, stop bits, parity and a baud index. longArrayToStrings decodes those words
 * into values, which convertResult and displayResult pass to the base helpers. stringsToLongArray
 * encodes the form back with the same bit layout, while getParams separately queues named fields
 * for sending.
 */
package com.belsaria.applet.serialconf;

import com.belsaria.applet.BaseConfigApplet;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

public class SerialConfHandlerThinlet extends BaseConfigApplet {
    /**
     * Row order fixes the values index the decoder writes to: 0 baud, 1 mode, 2 flow, 3 parity, 4
     * data bits, 5 stop bits, 6 retries, 7 timeout, 8 broadcast.
     */
    private String controls[][] = { { "baudrate", "cb" },
            { "transmissionmode", "cb" }, { "flowcontrol", "cb" },
            { "parity", "cb" }, { "databits", "tf" }, { "stopbits", "cb" },
            { "numberofretries", "tf" }, { "responsetimeout", "tf" },
            { "broadcast", "ch" } };

    private String values[] = new String[controls.length];
    /**
     * Baud labels by encoded index, shared by all instances and filled in the constructor.
     */
    private static Vector baudRates = new Vector();
    private static int baseBaudRate = 1200;

    public SerialConfHandlerThinlet(Applet app) {
        try {
            // Index i holds 1200 * 2^i, so indexes 0 to 6 give 1200, 2400, 4800, 9600, 19200,
            // 38400 and 76800.
            for (int i = 0; i < 7; i++) {
                baudRates.add(i,
                        String.valueOf(baseBaudRate * (int) Math.pow(2.0, i)));
            }

            InitConfApplet(app, "/serialportconf.xml");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayResult() {
        try {
            // Any exception from the base helper is dropped without a message.
            baseDisplayResult(controls, values);
        } catch (Exception e) {
        }
    }

    public void convertResult() {
        baseConvertResult(controls, values);
    }

    public synchronized void actionApplyDelayDefault(Object comp) {
    }

    public synchronized void actionVerifyDelay(Object comp, int delay) {
    }

    /**
     * controls[8] is the broadcast checkbox, so the unitid field is enabled only while broadcast
     * is selected.
     */
    public synchronized void execUnitId() {
        setBoolean(find("unitid"), "enabled",
                getBoolean(find(controls[8][0]), "selected"));
    }

    public Vector getParams() {
        try {
            addParamCheckBox("broadcast");
            addParamTextField("unitid");
            // modbusmaster is always sent as the constant true rather than being read from the
            // form.
            addParamConst("modbusmaster", "true");
            addParamTextField("baudrate");
            addParamTextField("databits");
            addParamTextField("parity");
            addParamTextField("stopbits");
            addParamTextField("responsetimeout");
            addParamTextField("numberofretries");
            addParamTextField("flowcontrol");
        } catch (Exception e) {
        }

        return paramsSend;
    }

    public boolean isValidConfiguration() {
        return true;
    }

    public synchronized void propertyChange(PropertyChangeEvent evt) {
    }

    public void longArrayToStrings(long data[]) {
        // <TR><TH align=right GridLayout=1 >Transmission Mode</TH><TD align=right
        // GridLayout=1>
        int value;

        // Bits 0-1 of data[3] pick the mode. Codes 2 and 3 match no case and leave values[1]
        // unchanged.
        value = (int) (data[3] & 0x03);

        switch (value) {
        case 0:
            values[1] = "RS232";

            break;

        case 1:
            values[1] = "RS485";

            break;
        }

        // <TR><TH align=right GridLayout=1 >Flow Control</TH><TD align=right
        // GridLayout=1>
        value = (((int) (data[3] >> 2)) & 0x03);

        // Bits 2-3 give flow control: 0 is NONE and 1 is RTS/CTS. Other codes leave values[2]
        // unchanged.
        switch (value) {
        case 0:
            values[2] = NONE;

            break;

        case 1:
            values[2] = "RTS/CTS";

            break;
        }

        // <TR><TH align=right GridLayout=1 >Data Bits</TH><TD align=right
        // GridLayout=1>
        value = (((int) (data[3] >> 4)) & 0x01);
        // Bit 4 is added to 7, so 0 means 7 data bits and 1 means 8.
        values[4] = String.valueOf(value + 7);

        // <TR><TH align=right GridLayout=1 >Stop Bits</TH><TD align=right
        // GridLayout=1>
        value = (((int) (data[3] >> 5)) & 0x01);
        // Bit 5 is added to 1, giving 1 or 2 stop bits.
        values[5] = String.valueOf(value + 1);

        // <TR><TH align=right GridLayout=1 >Parity</TH><TD align=right
        // GridLayout=1>
        value = (((int) (data[3] >> 6)) & 0x03);

        // Bits 6-7 give parity; code 3 matches no case and leaves values[3] unchanged.
        switch (value) {
        case 0:
            values[3] = NONE;

            break;

        case 1:
            values[3] = "Even";

            break;

        case 2:
            values[3] = "Odd";
            break;
        }

        // <TR><TH align=right GridLayout=1 >Baud Rate</TH><TD align=right
        // GridLayout=1>
        value = (int) ((data[3] >> 8) & 0x0F);
        // Bits 8-11 index baudRates, which only has entries 0 to 6. Worked example: data[3] =
        // 0x351 decodes as RS485, NONE flow, 8 data bits, 1 stop bit, Even parity and index 3,
        // which is 9600.
        values[0] = (String) baudRates.get(value);

        // <TR><TH align=right GridLayout=1 >Response Timeout</TH><TD
        // align=right GridLayout=1>
        values[7] = String.valueOf((int) (data[0] & 0x1FFF));

        // <TR><TH align=right GridLayout=1 >Number of retries</TH><TD
        // align=right GridLayout=1>
        value = (int) (data[0] >> 13) & 0x03;
        // Bits 0-12 of data[0] are the timeout (0 to 8191) and bits 13-14 are the retries (0 to
        // 3). For example, 0xA3E8 gives timeout 1000, 1 retry and broadcast set.
        values[6] = String.valueOf(value);

        // <TR><TH align=right GridLayout=1 >Broadcast</TH><TD align=right
        // GridLayout=1>
        value = (int) (data[0] >> 15) & 0x01;

        // Bit 15 is the broadcast flag. It is written both to values[8] and directly to the
        // checkbox.
        switch (value) {
        case 0:
            values[8] = "false";
            displayCheckBox("broadcast", "false");

            break;

        case 1:
            values[8] = "true";
            displayCheckBox("broadcast", "true");

            break;
        }
    }

    public long[] stringsToLongArray(long data[]) {
        // <TR><TH align=left >Response Timeout</TH><TD align=left >
        // GridLayout=1>
        data[0] = 0;
        // Fields are added without masking, so they must fit their bits: retries 0 to 3 and
        // timeout 0 to 8191, or they carry into neighbouring bits.
        data[0] += ((Long.parseLong(getString(find("numberofretries"), "text"))) << 13);
        data[0] += (Long.parseLong(getString(find("responsetimeout"), "text")));

        if (getBoolean(find("broadcast"), "selected")) {
            // 0x8000 sets bit 15, the broadcast flag.
            data[0] += 0x8000;
        }

        data[3] = 0;

        int bit = 0;

        // Only RS485 encodes 1; any other text keeps bit at 0.
        if (getString(find("transmissionmode"), "text").equalsIgnoreCase("RS485"))
            bit = 1;
        data[3] += bit;

        // Any text other than NONE encodes flow control as 1.
        if (getString(find("flowcontrol"), "text").equalsIgnoreCase(NONE))
            bit = 0;
        else
            bit = 1;

        data[3] += (bit << 2);

        // Data bits must be 7 or 8 and stop bits 1 or 2; the subtraction turns each back into 0 or
        // 1 before shifting.
        data[3] += (Long.parseLong(getString(find("databits"), "text")) - 7) << 4;

        data[3] += (Long.parseLong(getString(find("stopbits"), "text")) - 1) << 5;

        String option = getString(find("parity"), "text");

        // Text that is neither NONE nor Even encodes as 2, the Odd code.
        if (option.equalsIgnoreCase(NONE)) {
            bit = 0;
        } else if (option.equalsIgnoreCase("Even")) {
            bit = 1;
        } else {
            bit = 2;
        }

        data[3] += (bit << 6);

        int value = 1;
        String rate = getString(find("baudrate"), "text");
        // The text must equal one of the baudRates labels, because indexOf compares whole strings.
        // For example, 9600 gives index 3 and adds 0x300.
        value = baudRates.indexOf(rate);
        data[3] += (value << 8);

        return data;
    }
}
