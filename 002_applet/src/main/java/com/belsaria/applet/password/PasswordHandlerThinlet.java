/*
 * Drives a password-change form backed by a Modbus device. Either constructor registers the
 * handler as a listener and starts polling with generate_Request. Each VALUE event then rewrites
 * currentPassword as a four-digit, zero-padded string. actionApply validates the form against
 * loginId and currentPassword and saves the accepted number in pendingPassword. It then stops
 * polling, writes that number in a byte frame and restarts polling. A second path, actionOk
 * through write, sends the form fields as a query string and looks for "error=0" in the reply. The
 * credential fields are static, so every instance in one JVM shares them.
 */
package com.belsaria.applet.password;

import com.belsaria.applet.BaseHandlerThinlet;
import com.belsaria.modbus.poller.PollEvent;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.Vector;

public class PasswordHandlerThinlet
    extends BaseHandlerThinlet
    implements PropertyChangeListener {

  /**
   * Static: all instances share the login id, the last polled password and the value accepted by
   * validation.
   */
  private static String loginId = "USER";
  private static String currentPassword = "0000";
  private static String defaultPassword = "0000";

  /**
   * Set only by isValidConfiguration after every check passes. actionApply reads it straight after
   * that call, so it holds the value just validated.
   */
  private static int pendingPassword = 0;

  public PasswordHandlerThinlet(Applet applet_) {
    super(applet_);

    try {
      m_changeEvent = new PropertyChangeSupport(this);

      initGUI("/password.xml");

      getPersonalityParams(aApplet);

      m_commClient.addListener(this);
      generate_Request();

      doLayout();

    }
    catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();

    }
  }

  /**
   * generate_Request()
   */
  public void generate_Request() {
    // Arguments sit at explicit indices 0 to 2 in the order startPolling receives them. 1000L is
    // the poll period passed along with them.
    Vector thisArgs = new Vector();
    thisArgs.add(0, new Integer(1));
    thisArgs.add(1, new Integer(600));
    thisArgs.add(2, new Integer(1));

    m_commClient.startPolling("READ_REGISTERS", thisArgs, 1000L);

  }

  /**
   * longArrayToStrings()
   *
   * @param LongArray long[]
   */
  public void longArrayToStrings(long[] LongArray) {

    // Only the first element is read. Padding to four digits lets a typed "0042" match: 42 takes
    // the < 100 branch and gives "00" + "42". Values of 1000 or more are kept with all their
    // digits.
    long pword = LongArray[0];
    if (pword == 0) {
      currentPassword = "0000";
    }
    else if (pword < 10) {
      currentPassword = "000" + Long.toString(pword);
    }
    else if (pword < 100) {
      currentPassword = "00" + Long.toString(pword);
    }
    else if (pword < 1000) {
      currentPassword = "0" + Long.toString(pword);
    }
    else {
      currentPassword = Long.toString(pword);
    }

  }

  /**
   * getParams()
   *
   * @return Vector
   */
  public Vector getParams() {

    addParamTextField("name");
    addParamTextField("oldpwd");
    addParamTextField("newpwd");

    return paramsSend;

  }

  /**
   * propertyChange()
   *
   * @param evt PropertyChangeEvent
   */
  public synchronized void propertyChange(PropertyChangeEvent evt) {
    // Only events named VALUE are handled. The old value carries the PollEvent and the new value
    // carries the long array.
    if (evt.getPropertyName() == "VALUE") {
      PollEvent source = (PollEvent) evt.getOldValue();
      source.getStartRegister();
      longArrayToStrings( (long[]) evt.getNewValue());

    }
  }

  /**
   * actionApply()
   */
  public synchronized void actionApply() {
    if (isValidConfiguration()) {

      // Example: pwd 1234 is 0x04D2, so the last two bytes are 0x04 then 0xD2. The leading six
      // bytes are the same on every write.
      int pwd = pendingPassword;
      byte[] sendBytes = {
          (byte) 0x10, (byte) 0x02, (byte) 0x58, (byte) 0x00, (byte) 0x01, (byte) 0x02,
          (byte) ( (pwd & 0xFF00) >> 8),
          (byte) (pwd & 0xFF)};

      // Polling stops before the write and generate_Request restarts it afterwards, whether the
      // write succeeded or failed.
      m_commClient.stopPolling();

      // Any non-negative return from writeRegisterBytes counts as success.
      if (m_commClient.writeRegisterBytes(1, sendBytes) >= 0) {
        displaySuccessBox("Successful update.");
      }
      else {
        displayErrorBox("Reset error.");
      }
      generate_Request();
    }
  }

  /**
   * displayResult()
   */
  public void displayResult() {
    // TODO implement this com.belsaria.applet.BaseHandlerThinlet abstract method

  }

  /**
   * convertResult()
   */
  public void convertResult() {
    // TODO implement this com.belsaria.applet.BaseHandlerThinlet abstract method

  }

  /**
   * isValidConfiguration()
   *
   * @return boolean
   */
  public boolean isValidConfiguration() {

    String name_ = getString(find("name"), "text");
    String oldpwd_ = getString(find("oldpwd"), "text");
    String newpwd_ = getString(find("newpwd"), "text");
    String cnfpwd = getString(find("cnfpwd"), "text");

    // The name and the old password must both match. Either mismatch shows the same message, so
    // the dialog does not reveal which one was wrong.
    if (name_.equals(loginId)) { //check name and current pwd

      if (oldpwd_.equals(currentPassword)) {
        if (newpwd_.equals("")) {
          this.displayErrorBox("Password Empty");
          return false;
        }
        else if (!newpwd_.equals(cnfpwd)) {
          this.displayErrorBox("Confirm Password Fail");
          return false;
        }
        else {
          try {
            int pword_temp = Integer.parseInt(newpwd_);
            // parseInt accepts a leading sign, so the first-character digit check rejects input
            // such as "-123". Together with the length check, only four plain digits pass: "0042"
            // gives 42. Non-numeric text throws and falls into the catch with the same message.
            if ( (newpwd_.length() != 4) || (pword_temp > 9999) || !Character.isDigit(newpwd_.charAt(0))) {
              this.displayErrorBox("Password Range Fail (0000 - 9999)!");
              return false;
            }
            else {
              pendingPassword = pword_temp;

              return true;
            }
          }
          catch (Exception exception_) {
            this.displayErrorBox("Password Range Fail (0000 - 9999)!");
            return false;
          }
        }
      }
      else {
        this.displayErrorBox("Incorrect LoginID or Password");
        return false;

      }
    }
    else {
      this.displayErrorBox("Incorrect LoginID or Password");
      return false;
    }

  }

  /**
   * write()
   *
   * @return Integer
   */
  public Integer write() {
    getParams();

    // buildParams puts AMPERSAND before each entry collected by getParams, appending them after
    // the fixed submit prefix.
    String req = "hello?submit=PWD+WRITE" + buildParams();

    // get values

    paramsReceived = readFromHost(req);

    // Success needs the first reply entry to equal error=0, ignoring case. An empty reply or any
    // other first entry gives -1.
    if (paramsReceived.size() > 0) {
      if ( ( (String) (paramsReceived.get(0))).equalsIgnoreCase("error=0")) {
        // no error
        return new Integer(0);

      }

    }

    return new Integer( -1);

  }

  /**
   * actionOk()
   *
   * @throws Exception
   */

  public synchronized void actionOk() throws Exception {
    Integer result;

    result = write();

    // Emptied after every write, because getParams appends without clearing. The next request then
    // carries only its own fields.
    paramsSend.removeAllElements();

    // A null result is treated like a negative one and reported as an error.
    if ( (result == null) || (result.intValue() < 0)) {
      displayErrorBox("USER_PWD_INVALID");

    }
    else {
      displaySuccessBox("SUCCESS_UPDATE");

    }
  }

  /**
   *
   * buildParams()
   *
   * @return String
   */
  private String buildParams() {
    StringBuffer result = new StringBuffer();
    Iterator iterator = paramsSend.iterator();
    while (iterator.hasNext()) {
      result.append(AMPERSAND).append( (String) iterator.next());
    }
    return result.toString();
  }

  /**
   * actionUndo()
   */
  public synchronized void actionUndo() {
    // Undo reloads the form layout from password.xml rather than restoring single fields.
    initGUI("/password.xml");

  }

  /**
   * main()
   *
   * @param args String[]
   */
  public static void main(String[] args) {
    try {
      // Runs the handler in a 500 by 400 frame through the String constructor, without an applet.
      new thinlet.FrameLauncher("Debug PC ", new PasswordHandlerThinlet("/password.xml"),
                       500, 400);
    }
    catch (Exception e) {
      System.out.println("erreur de lancement GUI : " + e);
    }
  }

  /**
   * PasswordHandlerThinlet()
   *
   * @param xmlfile String
   */
  public PasswordHandlerThinlet(String xmlfile) {
    // Builds its own ModbusCommClient, with the host read from the "host" system property instead
    // of applet parameters. It then registers the listener and starts polling, as the applet
    // constructor does.
    try {
      m_changeEvent = new PropertyChangeSupport(this);
      m_commClient = new com.belsaria.applet.ModbusCommClient();
      m_commClient.setHost(System.getProperty("host", "192.168.16.100"));
      initGUI(xmlfile);
      init(m_commClient);

      m_commClient.addListener(this);
      generate_Request();

      doLayout();
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * destroy()
   *
   * @return boolean
   */
  public boolean destroy() {

    // The reference is cleared after stopping so that finalize skips a second stop.
    if (m_commClient != null) {
      m_commClient.stopPolling();
      m_commClient = null;
    }

    return super.destroy();
  }

  /**
   * finalize()
   *
   * @throws Throwable
   */
  protected void finalize() throws Throwable {

    if (m_commClient != null) {
      m_commClient.stopPolling();
      m_commClient = null;
    }

    super.finalize();

  }

}
