/*
 * Reads Modbus device identification from the host that served the applet and shows it in six
 * fields. All of the work runs in the constructor. It loads the resource bundle for the Language
 * parameter and builds the GUI from about.xml. It then reads the communication module on the
 * inherited unitId and, when unitIdProduct is set and nonzero, the product on that id, fills
 * resultValues and calls displayResult. displayResult, convertResult and getParams use the six
 * field names in fieldTable order, while propertyChange, longArrayToStrings and start do nothing
 * and isValidConfiguration returns true.
 */
package com.belsaria.applet.about;

import com.belsaria.applet.BaseConfigApplet;
import com.belsaria.applet.ConfigContext;
import com.belsaria.mbdiag.ModbusClient;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class AboutHandlerThinlet extends BaseConfigApplet {
  /**
   * Zero means no product read; it stays zero when the unitIdProduct parameter is absent.
   */
  private int productUnitId = 0;
  private ModbusClient productReader;

  /**
   * Each row pairs a widget name with its kind ("tf"), and the table is handed together with
   * resultValues to the base display and convert methods.
   */
  private String[][] fieldTable = {
    {"vendornamep", "tf"},
    {"vendoridp", "tf"},
    {"productcodep", "tf"},
    {"vendornamec", "tf"},
    {"vendoridc", "tf"},
    {"productcodec", "tf"}
  };
  /**
   * Slots follow fieldTable order: 0-2 are the product, 3-5 the communication module.
   */
  private String[] resultValues = new String[fieldTable.length];

  public AboutHandlerThinlet(Applet applet) {
    try{
      aApplet = applet;

      String lang = applet.getParameter("Language");
      if(lang == null || lang.equals(""))
      {
        lang = "en";
      }
      setResourceBundle(ResourceBundle.getBundle("applets", new Locale(lang, "")));

      productReader = new ModbusClient();

      initGUI("/about.xml");

      getPersonalityParams(aApplet);

      // A non-numeric value makes parseInt throw; the catch below then skips both reads and
      // displayResult.
      String sId = applet.getParameter("unitIdProduct");
      if (sId != null) {
        productUnitId = Integer.parseInt(sId);
      }

      // the communication module answers on the inherited unitId, the product on its own unit id
      String hostname = aApplet.getDocumentBase().getHost();
      // Both reads share one client, and each call overwrites its fields, so the module's values
      // are copied out before the product read.
      productReader.readDeviceIdentification(hostname, (byte)unitId);
      // Slot 4 takes the reply's revision and slot 5 its productName.
      resultValues[3] = productReader.vendorName;
      resultValues[4] = productReader.revision;
      resultValues[5] = productReader.productName;

      if (productUnitId != 0) {
        // The cast keeps only the low eight bits, so a unitIdProduct of 300 asks unit 44.
        productReader.readDeviceIdentification(hostname, (byte)productUnitId);
        resultValues[0] = productReader.vendorName;
        resultValues[1] = productReader.revision;
        resultValues[2] = productReader.productName;
      }
      else {
        // Empty strings rather than null, so every product slot holds a string before
        // displayResult runs.
        resultValues[0] = "";
        resultValues[1] = "";
        resultValues[2] = "";
      }

      displayResult();

    }catch(Exception e){
      // A failure in either read ends the constructor here, so displayResult is not called and the
      // slots not yet filled stay null.
      System.out.println(e.getMessage());
      e.printStackTrace();
    }

  }

  public synchronized void propertyChange(PropertyChangeEvent evt) {
  }

  public void displayResult(){
    baseDisplayResult(fieldTable, resultValues);
  }

  public void convertResult(){
    baseConvertResult(fieldTable, resultValues);
  }

  public Vector getParams(){
    // Adds the six fields in fieldTable order; an exception stops the additions and paramsSend is
    // returned with whatever was added before it.
    try{
      addParamTextField("vendornamep");
      addParamTextField("vendoridp");
      addParamTextField("productcodep");
      addParamTextField("vendornamec");
      addParamTextField("vendoridc");
      addParamTextField("productcodec");
    }catch(Exception e){
    }
    return paramsSend;
  }

  public void longArrayToStrings (long[] values){
  }

  public boolean isValidConfiguration(){
    return true;
  }

  public synchronized void start(ConfigContext conf){
  }
}
