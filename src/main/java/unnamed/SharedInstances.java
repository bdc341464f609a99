/*
 * Creates a Settings object on the first call and returns that same object afterwards.
 */
package unnamed;

public final class SharedInstances
    {
    private static Settings instance;
    
    private SharedInstances()
        {
        }
    
    public static Settings getInstance()
        {
        if (instance == null)
            instance = new Settings();
        return instance;
        }
    }
