package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The debug console: shows the last message Log wrote. Its Back command leaves it.
 */
public final class LastMessageBox extends TextBox
    {
    public static final LastMessageBox instance = new LastMessageBox();

    private LastMessageBox()
        {
        super("Debug console", "", 4096, TextField.ANY | TextField.UNEDITABLE);
        addCommand(new Command("Back", Command.BACK, 1));
        }
    }
