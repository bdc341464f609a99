package unnamed;

/**
 * Prints messages to the console and to the LastMessageBox.
 */
public final class Log
    {
    private Log()
        {
        }
    
    // Prints out a message.
    public static void log(String msg)
        {
        System.out.println(msg);
        LastMessageBox.instance.setString(msg);
        }

    // Prints out an exception.
    public static void logException(Exception e)
        {
        e.printStackTrace();
        LastMessageBox.instance.setString(e.toString());
        }
    }
