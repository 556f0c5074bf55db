/*
 * Loads Java properties resource bundles once by base name and looks up their strings. Loaded
 * bundles are kept in one static map shared by all instances, so a bundle is read only the first
 * time any constructor or createResourceBundle call names it. Lookups log a message and return
 * null instead of failing when the bundle or the key is absent.
 */
package cc.bralarel.util;

import cc.bralarel.base.DebugOutput;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class ReadProp
{
    private static HashMap _rbcontainer = new HashMap();
    private static final String RESOURCE = "cc.bralarel.base.config";

    public ReadProp(String resourceName)
    {
        createResourceBundle(resourceName);
    }

    public ReadProp()
    {
        createResourceBundle(RESOURCE);
    }

    /**
     * Returns null for a bundle that has not been loaded through createResourceBundle.
     */
    public ResourceBundle getResourceBundle(String rbname)
    {
        return (ResourceBundle) _rbcontainer.get(rbname);
    }

    public String getValue(String name)
    {
        return getValue(name, RESOURCE);
    }

    /**
     * A missing key makes ResourceBundle.getString throw, and that is caught here, so callers
     * receive null for both a missing key and a missing bundle.
     */
    public String getValue(String name, String rbname)
    {
        ResourceBundle resourceBundle = (ResourceBundle) _rbcontainer.get(rbname);
        if (resourceBundle == null)
        {
            derr(rbname + "=========>>> not such value found");
            return null;
        }
        try
        {
            return resourceBundle.getString(name);
        } catch (Exception e)
        {
            dout(e);
            derr(rbname + "=========>>> not such value found");
            return null;
        }
    }

    public void createResourceBundle(String resourceBundleName)
    {
        // An earlier load is reused, so repeated constructors cost only a map lookup.
        if (_rbcontainer.get(resourceBundleName) != null)
        {
            return;
        }
        // ResourceBundle.getBundle throws MissingResourceException when no bundle has this name,
        // and the exception reaches the caller.
        ResourceBundle resourceBundle = PropertyResourceBundle.getBundle(resourceBundleName);
        _rbcontainer.put(resourceBundleName, resourceBundle);
        // The entries are copied into a HashMap only so that the whole bundle can be logged in one
        // call.
        HashMap hm = new HashMap();
        Enumeration e = resourceBundle.getKeys();
        String st = null;
        while (e.hasMoreElements())
        {
            st = (String) e.nextElement();
            hm.put(st, resourceBundle.getString(st));
        }
        dout(hm);
    }

    /**
     * Each message creates a new DebugOutput named after this class.
     */
    private void derr(String message)
    {
        DebugOutput debug = new DebugOutput("cc.bralarel.util.ReadProp");
        debug.derr(message);
    }

    private void dout(HashMap hm)
    {
        DebugOutput debug = new DebugOutput("cc.bralarel.util.ReadProp");
        debug.dout(hm);
    }

    private void dout(Exception e)
    {
        DebugOutput debug = new DebugOutput("cc.bralarel.util.ReadProp");
        debug.dout(e);
    }

    /**
     * Loads the bundle named by the first argument, which logs all its entries.
     */
    public static void main(String[] args)
    {
        if (args.length > 0)
            new ReadProp(args[0]);
        else
            System.out.println("no argument");
    }
}
