/*
 * Implicit list titled IL TestBench with Query and Log screen commands; Query's priority 1 ranks
 * it ahead of Log's 2 when the device places commands.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * Provides access to several test features.
 */
public final class TestBenchMenu extends List
    {
    public static final Command queryCommand = new Command("Query", Command.SCREEN, 1);
    public static final Command logCommand = new Command("Log", Command.SCREEN, 2);
    
    public TestBenchMenu()
        {
        super("IL TestBench", List.IMPLICIT);
        addCommand(queryCommand);
        addCommand(logCommand);
        }
    }
