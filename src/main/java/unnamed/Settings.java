package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

import com.lorvozo.globallauncher.Launcher;

/**
 * Stand-in for the handset's own services: the network the phone is on and the installed MIDlet
 * suites are read from system properties (handset.mcc, handset.mnc, handset.networktype and
 * handset.midlets, a comma-separated list of vendor/name pairs), and a suite is launched through
 * platformRequest.
 */
public class Settings
    {
    public int getMcc()
        {
        return Integer.parseInt(System.getProperty("handset.mcc", "0"));
        }

    public int getMnc()
        {
        return Integer.parseInt(System.getProperty("handset.mnc", "0"));
        }

    /**
     * 2 for GPRS, 3 for 3G.
     */
    public int getNetworkType()
        {
        return Integer.parseInt(System.getProperty("handset.networktype", "2"));
        }

    public boolean isInstalled(String vendor, String name)
        {
        return ("," + System.getProperty("handset.midlets", "") + ",").indexOf("," + vendor + "/" + name + ",") != -1;
        }

    public void launch(String vendor, String name)
        {
        try
            {
            Launcher.instance.platformRequest("localapp://jam/launch?MIDlet-Vendor=" + vendor + ";MIDlet-Name=" + name);
            }
        catch (ConnectionNotFoundException e)
            {
            Log.logException(e);
            }
        }

    /**
     * What a push autostart does: the launcher leaves the screen to the phone, its timer running.
     */
    public void show(Display display)
        {
        display.setCurrent(null);
        }
    }
