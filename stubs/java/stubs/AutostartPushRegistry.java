package stubs;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

/**
 * Stand-in for the handset's push registry, as it is when the phone has just started the suite at
 * boot: it lists the connections of the suite's MIDlet-Push-n attributes (autostart://:) as the
 * ones that started it. Loaded with the emulator's option --impl stubs.AutostartPushRegistry.
 */
public final class AutostartPushRegistry implements ImplementationInitialization, PushRegistryDelegate, Implementation {

	public void registerImplementation(Map parameters) {
		ImplFactory.register(PushRegistryDelegate.class, this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	public String[] listConnections(boolean available) {
		Vector connections = new Vector();
		String entry;
		for (int i = 1; (entry = MIDletBridge.getAppProperty("MIDlet-Push-" + i)) != null; i++) {
			connections.addElement(entry.substring(0, entry.indexOf(',')).trim());
		}
		String[] result = new String[connections.size()];
		connections.copyInto(result);
		return result;
	}

	public void registerConnection(String connection, String midlet, String filter) throws IOException {
		throw new IOException("registering is not supported");
	}

	public boolean unregisterConnection(String connection) {
		return false;
	}

	public String getMIDlet(String connection) {
		return null;
	}

	public String getFilter(String connection) {
		return null;
	}

	public long registerAlarm(String midlet, long time) {
		return 0;
	}
}
