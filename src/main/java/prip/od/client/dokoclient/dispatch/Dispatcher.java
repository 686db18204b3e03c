package prip.od.client.dokoclient.dispatch;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

import prip.common.msg.Message;
import prip.od.client.dokoclient.DokoConsole;

/**
 * Keeps the account's friends and ignore lists as the server sends them in {@code FL} lines and
 * shows them in the friends window.
 * <ul>
 * <li>{@code FL friends <name> <name> ...}: the whole friends list;</li>
 * <li>{@code FL ignore <name> <name> ...}: the whole ignore list, whose players' chat is
 * dropped.</li>
 * </ul>
 */
public class Dispatcher
{
    private final DokoConsole console;
    private final List<String> friends = new ArrayList<>();
    private final List<String> ignored = new ArrayList<>();
    private JFrame friendsWindow = null;

    public Dispatcher(DokoConsole console)
    {
        this.console = console;
    }

    public void dispatch(Message message)
    {
        List<String> list = message.getField(0).equals("friends") ? friends
            : message.getField(0).equals("ignore") ? ignored : null;
        if (list == null)
            return;
        list.clear();
        for (int i = 1; i < message.getCount(); i++)
            list.add(message.getField(i));
        if (friendsWindow != null && friendsWindow.isVisible())
            showFriends();
    }

    public boolean isIgnored(String name)
    {
        for (String player : ignored)
            if (player.equalsIgnoreCase(name))
                return true;
        return false;
    }

    /** Opens the friends window, or brings it up to date. */
    public void showFriends()
    {
        if (friendsWindow == null)
        {
            friendsWindow = new JFrame("OD - Freunde und Ignorierte");
            friendsWindow.setSize(400, 300);
            friendsWindow.setLocationRelativeTo(console.getCanvas());
        }
        friendsWindow.getContentPane().removeAll();
        friendsWindow.getContentPane().setLayout(new GridLayout(1, 2));
        JList<String> friendList = new JList<>(friends.toArray(new String[0]));
        friendList.setBorder(BorderFactory.createTitledBorder("Freunde"));
        friendsWindow.getContentPane().add(new JScrollPane(friendList));
        JList<String> ignoreList = new JList<>(ignored.toArray(new String[0]));
        ignoreList.setBorder(BorderFactory.createTitledBorder("Ignoriert"));
        friendsWindow.getContentPane().add(new JScrollPane(ignoreList));
        friendsWindow.validate();
        friendsWindow.setVisible(true);
    }

    /** Logout: the lists are dropped and the window closed. */
    public void shutdown()
    {
        friends.clear();
        ignored.clear();
        if (friendsWindow != null)
        {
            friendsWindow.dispose();
            friendsWindow = null;
        }
    }
}
