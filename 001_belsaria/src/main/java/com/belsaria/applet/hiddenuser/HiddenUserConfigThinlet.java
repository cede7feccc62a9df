/*
 * Keeps a local map from user names to passwords that mirrors the host's user list, and shows the
 * names in table rows "row0", "row1" and so on. start fills the map from the WUSER READ reply.
 * addUser, deleteUser, updateUser and actionOk each set requestAction before calling the base
 * class, and write builds its "hello?submit=WUSER+" request from that action and the collected
 * fields. Add, delete and update change the map and table only after the base call returns without
 * throwing.
 */
package com.belsaria.applet.hiddenuser;

import com.belsaria.applet.BaseConfigApplet;
import com.belsaria.applet.ConfigContext;

import java.applet.Applet;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class HiddenUserConfigThinlet extends BaseConfigApplet implements PropertyChangeListener
{
    /**
     * Read only by write, where it becomes the verb of the request, so each action sets it before
     * calling the base class.
     */
    private String requestAction;

    //set when validation fails
    private boolean hasValidationError = false;
    
    /**
     * refreshUserList numbers the rows in this HashMap's key order, which is not the order in
     * which users were added.
     */
    private HashMap userPasswords;	
	
	public HiddenUserConfigThinlet(Applet applet)
    {
    	userPasswords = new HashMap();
        InitConfApplet(applet,"/hiddenusers.xml");
    }

	public void longArrayToStrings(long[] value) {
	}

	public Vector getParams() {
		addParamTextField("uname");
		addParamTextField("upwd");     
		addParamTextField("newpwd");
		return paramsSend;
	}
	
	public synchronized void actionOk()
    {
        requestAction = "UPDATE";
        try
		{
			super.actionOk();
		}
		catch (Exception e)
		{
			return;
		}
    }
	
	public synchronized void propertyChange(PropertyChangeEvent evt)
    {
    }

	public void displayResult() {
	}
	
	public void convertResult() {		
	}
	
	public synchronized void start(ConfigContext ctx)
	{
		paramsReceived = readFromHost("hello?submit=WUSER+READ");
		int paramSize = paramsReceived.size();
		
		// each entry has the form user=password
		for (int j = 0; j < paramSize; j++) {
			try
			{
				String text = (String) paramsReceived.get(j);
				// A line such as "admin=secret" gives key "admin" and password "secret". A line
				// without "=" makes indexOf return -1, so substring(0, -1) throws and the catch
				// skips that entry.
				int equalSignIndex = text.indexOf("=");
				String password = text.substring(equalSignIndex+1, text.length());
				userPasswords.put(text.substring(0, equalSignIndex), password);
			}
			catch (Exception e)
			{
			}
		}
		refreshUserList();
	    doLayout();
	}

	private void refreshUserList() {
		Object el;
		ArrayList userNames = new ArrayList(userPasswords.keySet());
	    // Each user name is written to the row with the same index in the key list; an exception
	    // for one row is printed and the loop moves on to the next.
	    for (int i = 0; i < userPasswords.size(); i++) {
	    	try
	        {
	    		el = find("row"+i);		        
		        setString(el, "text", (String) userNames.get(i));
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
	    }
	}

	public Integer write() {
		getParams();
		String paramsToSend = "hello?submit=WUSER+"
						+ requestAction				
						+ buildUserParams();
		
		paramsReceived = readFromHost(paramsToSend);
		
		// Only a first reply line of "error=0", in any letter case, counts as success and returns
		// 0; an empty reply or any other first line returns -1.
		if (!paramsReceived.isEmpty() && ((String)paramsReceived.get(0)).equalsIgnoreCase("error=0")) {
            return new Integer(0);
		} else {
			return new Integer(-1);
		}
	}	
	
	/**
	 * Puts AMPERSAND before every collected entry, so entries "a" and "b" become AMPERSAND "a"
	 * AMPERSAND "b", appended right after the action verb.
	 */
	private String buildUserParams()
	{
		StringBuffer sb = new StringBuffer();
		Iterator i = paramsSend.iterator();
		
		while(i.hasNext())
		{
			sb.append(AMPERSAND).append((String)i.next());
		}
		return sb.toString();
	}

	/**
	 * Setting hasValidationError lets updateUser see, after actionApply returns, that validation
	 * stopped the save.
	 */
	public boolean isValidConfiguration() {		
		String newPwd = getString(find("newpwd"), "text");
		String cnfPwd = getString(find("cnfpwd"), "text");
		
		if (newPwd.equals(""))
		{
			ErrorMsg = "New password empty";
			hasValidationError = true;
			return false;
		}
		else if (!newPwd.equals(cnfPwd))
		{
			ErrorMsg = "Confirm password not equal to new password";
			hasValidationError = true;
			return false;
		}

		return true;
	}

	public void addUser ()
	{
		requestAction = "ADD";

		String userName = getString(find("uname"), "text");
		String userPwd = getString(find("upwd"), "text");
		
		if (userPwd.equals(""))
		{
			ErrorMsg = "Password can not be empty";
			displayErrorBox (ErrorMsg);
			return;
		}
		else if (userPasswords.containsKey(userName)) {
			ErrorMsg = "User already exists.";
			displayErrorBox (ErrorMsg);
			return;
		}

		// If the base call throws, the add stops here and the map and table are left unchanged.
		try
		{
			super.actionOk();
		}
		catch (Exception e)
		{
			return;
		}

		userPasswords.put(userName, userPwd);
		refreshUserList();
		this.selectRow();
	    doLayout();
	}

	public void deleteUser()
	{
		requestAction = "DELETE";

		try
		{
			super.actionOk();
		}
		catch (Exception e)
		{
			return;
		}

		// The name comes from the uname field. Once it is removed the list is one shorter, so the
		// row at the new size is the old last row and is blanked. With three users, deleting one
		// clears row2 and refresh rewrites rows 0 and 1.
		String userName = getString(find("uname"), "text");
		
        //remove the user-password pair
		userPasswords.remove(userName);
        
        //remove the displayed user from the list
        setString (find("row"+userPasswords.size()), "text", "");
        
        //now refresh the users list
        this.refreshUserList();
        
        //reset the user name and password text boxes
        this.selectRow();
        
        //refresh the display
        this.doLayout();
	
	}

	public void updateUser ()
	{
		requestAction = "UPDATE";
		// Cleared before the apply so that a flag left from an earlier attempt cannot block this
		// update; it is cleared again once seen.
		hasValidationError = false;

		try
		{
			super.actionApply();
		}
		catch (Exception e)
		{
			return;
		}
		
		if (hasValidationError)
		{	   
			hasValidationError = false;
			return;
		}
	    String userName = getString(find("uname"), "text");
	    String userPwd = getString(find("newpwd"), "text");
	    // Storing the new password lets selectRow show it in the upwd field afterwards.
	    userPasswords.put(userName, userPwd);
	    
		//after update, remove password from screen
		setString(find("newpwd"), "text", "");
		setString(find("cnfpwd"), "text", "");
		refreshUserList();
		this.selectRow();
	    doLayout();
	}
	
	public void selectRow() {
		Object selectedRow = getSelectedItem(find("userList"));
		//	If there are no rows in the table, there is no selected row.
	    if (selectedRow == null) return;
		String userName = getString(selectedRow, "text");
		setString(find("uname"), "text", userName);
		String pwd = (String) userPasswords.get(userName);
		
		setString(find("upwd"), "text", pwd);		
	    doLayout();
	}
}
