/*
 * Drives a users form: it loads user names and permission letters from the host into a table, and
 * mirrors the selected row into a name field and three permission check boxes. It also sends add,
 * update and delete requests. userPermissions maps each user name to a letter, S, G or R, and is
 * the only source for both the table rows and the check boxes. addUser, updateUser and deleteUser
 * each set operation before the base class action runs, and they change userPermissions only if
 * that action did not throw. write() builds its query from paramsSend and includes operation in
 * it, so operation must be set before write() runs.
 */
package com.belsaria.applet.users;

import com.belsaria.applet.BaseConfigApplet;
import com.belsaria.applet.ConfigContext;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/** The Users Applet class.
 */
public class UsersHandlerThinlet extends BaseConfigApplet implements PropertyChangeListener
{
     /**
      * Verb that write() places after USER+ in the request. The action methods set it to ADD,
      * UPDATE or DELETE just before the base action runs.
      */
     private String operation;
     /**
      * Maps user name to permission letter. start() fills it, and the add, update and delete
      * methods keep it in step with the host. Row i of the table shows the i-th key in this map's
      * iteration order, and HashMap does not tie that order to insertion order.
      */
     private HashMap userPermissions = new HashMap();

     public void longArrayToStrings(long[] values)
     {
     }

     /**
      * Adds the name field and one permission constant to paramsSend and returns that same vector.
      * The supervisor box is tested first, then the operator box, so with both checked S wins and
      * with neither checked the user gets R.
      */
     public Vector getParams()
     {
          addParamTextField("uname");
          if (getBoolean(find("supervisorp"), "selected"))
               addParamConst("permission", "S");
          else
          {
               if (getBoolean(find("operatorp"), "selected"))
               {
                    addParamConst("permission", "G");
               }
               else
               {
                    addParamConst("permission", "R");
               }
          }


          return paramsSend;
     }

     /**
      * A plain OK runs as an update. Any exception from the base action is dropped, so the caller
      * gets no sign of failure.
      */
     public synchronized void actionOk()
     {
          operation = "UPDATE";
          try
          {
               super.actionOk();
          }
          catch (Exception ex)
          {
          }
     }

     public synchronized void propertyChange(PropertyChangeEvent evt)
     {

     }

     public void displayResult()
     {
     }

     public void convertResult()
     {
     }

     public UsersHandlerThinlet(Applet applet)
     {
          InitConfApplet(applet, "/users.xml");
     }

     // Load the user list from the host into the users table
     public synchronized void start(ConfigContext configContext)
     {

          // Each reply item is expected as name=letters; for example, op1=G gives user op1 with
          // permission G.
          paramsReceived = readFromHost("hello?submit=USER+READ");
          int paramsReceivedSize = paramsReceived.size();

          for (int arrayIndex = 0; arrayIndex < paramsReceivedSize; arrayIndex++)
          {
               try
               {
                    String currentItem = (String)paramsReceived.get(arrayIndex);
                    // If an item has no = sign, indexOf gives -1. The permission then becomes the
                    // whole item, and substring(0, -1) below throws, so the catch skips that item.
                    int equalSignIndex = currentItem.indexOf("=");
                    String permission = currentItem.substring(equalSignIndex + 1, currentItem.length());
                    // An item is kept if its permission text contains R, G or S anywhere, so a
                    // value such as RG is stored as it is.
                    if (permission.indexOf("R") !=-1 || permission.indexOf("G") !=-1 || permission.indexOf("S") !=-1)
                    {
                         String user = currentItem.substring(0, equalSignIndex);
                         userPermissions.put(user, permission);
                    }

               }
               catch (Exception ex)
               {
               }

          }

          // Rows are filled before layout so the table shows the loaded names.
          fillUserRows();
          doLayout();
     }

     private void fillUserRows()
     {
          // Keys are copied once so that row i and list index i line up. An exception for any one
          // row is printed, and the loop goes on to the next row.
          ArrayList list = new ArrayList(userPermissions.keySet());
          for (int i=0; i<userPermissions.size(); i++)
          {
               try
               {
                    Object usrRow = find("row" + i);
                    setString(usrRow, "text", (String)list.get(i));
               }
               catch (Exception ex)
               {
                    ex.printStackTrace();
               }
          }
     }

     /**
      * Returns 0 only when the first reply item is error=0, in any letter case, and -1 for any
      * other reply, including an empty one. For example, operation DELETE and paramsSend [x, y]
      * give hello?submit=USER+DELETE followed by x and y, each after the AMPERSAND separator.
      */
     public Integer write()
     {
          getParams();
          String query = buildQuery();
          paramsReceived = readFromHost("hello?submit=USER+" + operation + query);
          if (!paramsReceived.isEmpty() && ((String)paramsReceived.get(0)).equalsIgnoreCase("error=0"))
               return new Integer(0);

          return new Integer(-1);
     }

     private String buildQuery()
     {
          StringBuffer b = new StringBuffer();
          // Every item, the first one included, gets the AMPERSAND prefix, so the result joins
          // straight onto the submit value. An empty paramsSend gives an empty string.
          for (Iterator i = paramsSend.iterator();
          i.hasNext();) {
               b.append(AMPERSAND).append((String)i.next());
          }
          return b.toString();
     }

     public boolean isValidConfiguration()
     {
          return true;
     }

     /**
      * The local map and table change only after the base action returns without throwing. The
      * permission letter is chosen with the same precedence as in getParams.
      */
     public void addUser()
     {
          operation = "ADD";
          try
          {
               super.actionOk();
          }
          catch (Exception ex)
          {
               return;
          }

          String userName = getString(find("uname"), "text");
          String permission;
          if (getBoolean(find("supervisorp"), "selected"))
               permission = "S";
          else
          {
               if (getBoolean(find("operatorp"), "selected"))
                    permission = "G";
               else
                    permission = "R";
          }
          userPermissions.put(userName, permission);
          fillUserRows();

          // Re-reads the selected row so the name field and check boxes match the refreshed table.
          selectRow();

          doLayout();
     }

     public void deleteUser()
     {
          operation = "DELETE";
          try
          {
               super.actionOk();
          }
          catch (Exception ex)
          {
               return;
          }

          String userName = getString(find("uname"), "text");
          userPermissions.remove(userName);
          // After one removal, the old last row has an index equal to the new size, and
          // fillUserRows only rewrites the rows below it, so that row is blanked here. With rows 0
          // to 2 and one user deleted, row2 is cleared.
          setString(find("row" + userPermissions.size()), "text", "");

          fillUserRows();

          selectRow();

          doLayout();
     }

     public void updateUser()
     {
          operation = "UPDATE";
          try
          {
               super.actionOk();
          }
          catch (Exception ex)
          {
               return;
          }

          String userName = getString(find("uname"), "text");
          String permission;
          if (getBoolean(find("supervisorp"), "selected"))
               permission = "S";
          else
          {
               if (getBoolean(find("operatorp"), "selected"))
                    permission = "G";
               else
                    permission = "R";
          }
          // put replaces the old letter for an existing name. A name not yet in the map adds a
          // row.
          userPermissions.put(userName, permission);

          fillUserRows();

          selectRow();

          doLayout();
     }

     public void selectRow()
     {
          // Nothing changes when no row is selected.
          Object selectedRow = getSelectedItem(find("userList"));
          if (selectedRow == null)
               return;
          String selectedUser = getString(selectedRow, "text");

          setString(find("uname"), "text", selectedUser);
          String selectedPermission = (String)userPermissions.get(selectedUser);

          // Exactly one box is set for S, G or R. A stored value that matches none of them, such
          // as RG, leaves all three boxes as they were.
          if (selectedPermission == null || selectedPermission.equalsIgnoreCase(""))
          {
               // No known permission for this user so clear out permission check boxes
               displayCheckBox("userp", FALSE);
               displayCheckBox("operatorp", FALSE);
               displayCheckBox("supervisorp", FALSE);
          }
          else if (selectedPermission.equalsIgnoreCase("S"))
          {
               displayCheckBox("supervisorp", TRUE);
               displayCheckBox("userp", FALSE);
               displayCheckBox("operatorp", FALSE);
          }
          else if (selectedPermission.equalsIgnoreCase("G"))
          {
               displayCheckBox("operatorp", TRUE);
               displayCheckBox("userp", FALSE);
               displayCheckBox("supervisorp", FALSE);
          }
          else if (selectedPermission.equalsIgnoreCase("R"))
          {
               displayCheckBox("userp", TRUE);
               displayCheckBox("operatorp", FALSE);
               displayCheckBox("supervisorp", FALSE);
          }

          doLayout();
     }

}
