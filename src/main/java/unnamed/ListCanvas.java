package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.lorvozo.globallauncher.Controller;

/**
 * The detail screen: the teaser's strip, while there is one, above the shortcuts, each row with its
 * image, title and body text. Up and down move the selection, fire selects, and * opens the test
 * menu. The selected index is the one Controller.onSelect takes: -1 for the teaser.
 */
public final class ListCanvas extends Canvas
    {
    private final Controller controller;
    private int selected;

    public ListCanvas(Controller controller)
        {
        this.controller = controller;
        reset();
        }

    /**
     * Puts the selection back at the top of the current state.
     */
    public final void reset()
        {
        selected = top();
        }

    private int top()
        {
        return controller.hasPendingRequest() ? -1 : 0;
        }

    private ContentItem item(int index)
        {
        return index == -1 ? controller.state.teaser.content : controller.state.getShortcut(index);
        }

    private static int height(ContentItem item, Font font)
        {
        int text = font.getHeight() * (item.body != null ? 2 : 1);
        return Math.max(item.image != null ? item.image.getHeight() : 0, text) + 4;
        }

    protected final void paint(Graphics g)
        {
        Font font = Font.getDefaultFont();
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Rows above are scrolled away until the selected one fits on the screen.
        int y = 0;
        for (int i = top(); i <= selected && i < controller.state.getShortcutCount(); i++)
            y += height(item(i), font);
        y = Math.min(0, getHeight() - y);
        for (int i = top(); i < controller.state.getShortcutCount(); i++)
            {
            ContentItem item = item(i);
            int h = height(item, font);
            if (i == selected)
                {
                g.setColor(0xC0D8FF);
                g.fillRect(0, y, getWidth(), h);
                }
            int x = 2;
            if (item.image != null)
                {
                g.drawImage(item.image, x, y + 2, Graphics.TOP | Graphics.LEFT);
                x += item.image.getWidth() + 4;
                }
            g.setColor(item.titleColor);
            if (item.title != null)
                g.drawString(item.title, x, y + 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(item.bodyColor);
            if (item.body != null)
                g.drawString(item.body, x, y + 2 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
            y += h;
            }
        }

    /**
     * Fire counts a click on the selected item, the one toPostData posts, then selects it.
     */
    protected final void keyPressed(int keyCode)
        {
        if (keyCode == KEY_STAR)
            {
            controller.showMenu();
            return;
            }
        int action = getGameAction(keyCode);
        if (action == UP && selected > top())
            selected--;
        else if (action == DOWN && selected < controller.state.getShortcutCount() - 1)
            selected++;
        else if (action == FIRE && selected < controller.state.getShortcutCount())
            {
            if (selected == -1)
                controller.state.teaser.clickCount++;
            else
                controller.state.getShortcut(selected).clickCount++;
            controller.onSelect(selected);
            }
        repaint();
        }
    }
