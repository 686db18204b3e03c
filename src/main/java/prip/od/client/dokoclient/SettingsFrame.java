/*
 * Keeps the game console's user preferences, shows them in a fixed-layout settings window and
 * reports each change to the server. Every setter stores the value, mirrors it into its control
 * and, when inform is true, sends an "SS" message through the parent console. itemStateChanged
 * turns user clicks into setter calls with inform true. Updating a control fires itemStateChanged
 * again, and the equality check at the top of each setter ends that loop, so a value pushed in
 * with inform false is not echoed back. Some setters also refresh the open table reached through
 * the parent's game list.
 */
package prip.od.client.dokoclient;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import prip.common.msg.Message;
import prip.od.client.dokoclient.table.TableFrame;

/**
 * Serves as its own window listener, registered in the constructor, and as item listener for every
 * control, registered in initComponents.
 */
public class SettingsFrame extends JFrame implements WindowListener, ItemListener {

    /**
     * Card size codes equal the indices of the four entries added to cardSizeComboBox, so a
     * selected index is used directly as the code and the code directly as the index.
     */
    public static final int CARD_SIZE_AUTO = 0;
    public static final int CARD_SIZE_WHOLE = 1;
    public static final int CARD_SIZE_HALF = 2;
    public static final int CARD_SIZE_THIRD = 3;

    /**
     * Knowledge codes are sent as the integer of a "ChgKannES" message; their values do not follow
     * the on-screen radio order, which is none, learning, sure.
     */
    public static final int KNOWS_NONE = 0;
    public static final int KNOWS_SURE = 1;
    public static final int KNOWS_LEARNING = 2;

    /**
     * Owning console, used to send messages, show dialogs and reach the game list with its open
     * table.
     */
    private DokoConsole parent;

    private JLabel generalLabel;
    private JLabel conventionsHeaderLabel;
    private JLabel soundLabel;
    private JLabel avatarLabel;
    private JLabel lastCardLabel;
    private JLabel kibitzLabel;
    private JLabel autoPickupLabel;
    private JLabel quickHandLabel;
    private JLabel cardSizeLabel;
    private JLabel sortOrderLabel;
    private JCheckBox soundCheckBox;
    private JCheckBox avatarCheckBox;
    private JCheckBox lastCardCheckBox;
    private JCheckBox kibitzCheckBox;
    private JCheckBox autoPickupCheckBox;
    private JCheckBox quickHandCheckBox;
    private JComboBox cardSizeComboBox;
    private JComboBox sortOrderComboBox;

    private JRadioButton knowsNoneRadio;
    private JRadioButton knowsLearningRadio;
    private JRadioButton knowsSureRadio;
    private JLabel noneDescriptionLabel;
    private JLabel learningDescriptionLabel;
    private JLabel sureDescriptionLabel;
    private JPanel contentPanel;

    // Settings
    private boolean soundEnabled = true;
    /**
     * The true default matches avatarCheckBox, which initComponents selects, while the false
     * defaults match checkboxes left unselected, so fields and controls agree before any setter
     * runs.
     */
    private boolean avatarsEnabled = true;
    private boolean lastCardEnabled = false;
    private boolean kibitzBlocked = false;
    private boolean autoPickupEnabled = false;
    private boolean quickHandEnabled = false;
    /**
     * Defaults of 0 match the first combo entries, which each combo box selects on its own when
     * its first item is added.
     */
    private int cardSize = SettingsFrame.CARD_SIZE_AUTO;
    private int sortOrder = 0;
    private boolean chatOff = false;
    /**
     * -1 matches no code, so the first setKnowledgeLevel call with any level passes the equality
     * check; until then no radio button is selected.
     */
    private int knowledgeLevel = -1;

    /**
     * Setters need the controls that initComponents creates, so they are usable only once the
     * constructor has returned.
     */
    public SettingsFrame(DokoConsole parent) {
        this.parent = parent;
        this.addWindowListener(this);

        initComponents();
    }

    /**
     * Besides the field and checkbox, passes the new state to the shared resources object; when
     * that call returns 2 an error dialog is shown over this frame. The message carries key "sfx"
     * and "1" or "0", so unchecking the box sends ("sfx", "0").
     */
    public void setSoundEnabled(boolean enabled, boolean inform) {
        if (soundEnabled == enabled)
            return;

        soundEnabled = enabled;
        soundCheckBox.setSelected(soundEnabled);
        if (DokoConsole.getResources().setSoundEnabled(soundEnabled) == 2)
            parent.showMessage(this, "Du verwendest eine veraltete Java Version mit der keine Soundsamples abgespielt werden können.", JOptionPane.ERROR_MESSAGE);

        if (inform) {
            Message out = new Message("SS", "ChgSettings");
            out.addString("sfx");
            if (soundEnabled)
                out.addString("1");
            else
                out.addString("0");
            parent.sendMessage(out);
        }
    }

    /**
     * Shows or hides the players at the open table at once, whether or not the server is informed;
     * the change is reported under key "avatar".
     */
    public void setAvatarsEnabled(boolean enabled, boolean inform) {
        if (avatarsEnabled == enabled)
            return;

        avatarsEnabled = enabled;
        avatarCheckBox.setSelected(avatarsEnabled);
        // The table list or its open room may not exist yet, so both are checked before pushing
        // the change to the table.
        if (parent.getGameList() != null) {
            TableFrame room = parent.getGameList().getRoom();
            if (room != null)
                room.setPlayersVisible(enabled);
        }

        if (inform) {
            Message out = new Message("SS", "ChgSettings");
            out.addString("avatar");
            if (avatarsEnabled)
                out.addString("1");
            else
                out.addString("0");
            parent.sendMessage(out);
        }
    }

    /**
     * Only stores, mirrors and reports the value under "lastcard"; no table refresh happens here.
     */
    public void setLastCardEnabled(boolean enabled, boolean inform) {
        if (lastCardEnabled == enabled)
            return;

        lastCardEnabled = enabled;
        lastCardCheckBox.setSelected(lastCardEnabled);

        if (inform) {
            Message out = new Message("SS", "ChgSettings");
            out.addString("lastcard");
            if (lastCardEnabled)
                out.addString("1");
            else
                out.addString("0");
            parent.sendMessage(out);
        }
    }

    /**
     * The field holds the blocked state, so a selected checkbox means kibitzing is forbidden and
     * sends "keinkiebitz" with "1".
     */
    public void setKibitzBlocked(boolean blocked, boolean inform) {
        if (kibitzBlocked == blocked)
            return;

        kibitzBlocked = blocked;
        kibitzCheckBox.setSelected(kibitzBlocked);

        if (inform) {
            Message out = new Message("SS", "ChgSettings");
            out.addString("keinkiebitz");
            if (kibitzBlocked)
                out.addString("1");
            else
                out.addString("0");
            parent.sendMessage(out);
        }
    }

    /**
     * Reported under "autoabheben" with the same "1"/"0" scheme as the other checkboxes.
     */
    public void setAutoPickupEnabled(boolean enabled, boolean inform) {
        if (autoPickupEnabled == enabled)
            return;

        autoPickupEnabled = enabled;
        autoPickupCheckBox.setSelected(autoPickupEnabled);

        if (inform) {
            Message out = new Message("SS", "ChgSettings");
            out.addString("autoabheben");
            if (autoPickupEnabled)
                out.addString("1");
            else
                out.addString("0");
            parent.sendMessage(out);
        }
    }

    /**
     * Uses its own message type "ChgKannES" carrying the level as an int instead of a key and
     * value pair. Example: clicking the learning radio calls setKnowledgeLevel(2, true) and sends
     * "ChgKannES" with 2.
     */
    public void setKnowledgeLevel(int level, boolean inform) {
        if (level == knowledgeLevel)
            return;

        knowledgeLevel = level;
        // Selecting the matching radio lets the button group clear the others; each resulting item
        // event reaches setKnowledgeLevel again, which returns at the equality check because the
        // field is already updated.
        knowsNoneRadio.setSelected(knowledgeLevel == KNOWS_NONE);
        knowsSureRadio.setSelected(knowledgeLevel == KNOWS_SURE);
        knowsLearningRadio.setSelected(knowledgeLevel == KNOWS_LEARNING);

        if (inform) {
            Message out = new Message("SS", "ChgKannES");
            out.addInt(knowledgeLevel);
            parent.sendMessage(out);
        }
    }

    /**
     * Reported under "schnhand" with "1" or "0".
     */
    public void setQuickHandEnabled(boolean enabled, boolean inform) {
        if (quickHandEnabled == enabled)
            return;

        quickHandEnabled = enabled;
        quickHandCheckBox.setSelected(quickHandEnabled);

        if (inform) {
            Message out = new Message("SS", "ChgSettings");
            out.addString("schnhand");
            if (quickHandEnabled)
                out.addString("1");
            else
                out.addString("0");
            parent.sendMessage(out);
        }
    }

    /**
     * Out-of-range values, including -1 from a combo box with no selection, are dropped before the
     * equality check. The value goes out as an int under "hakagroe"; choosing "Immer halbe Karten
     * anzeigen" gives index 2, CARD_SIZE_HALF, and the message ("hakagroe", 2).
     */
    public void setCardSize(int size, boolean inform) {
        if (size < SettingsFrame.CARD_SIZE_AUTO || size > SettingsFrame.CARD_SIZE_THIRD)
            return;

        if (cardSize == size)
            return;

        cardSize = size;
        // setSelectedIndex fires item events that call setCardSize again with the same index,
        // which the equality check stops.
        cardSizeComboBox.setSelectedIndex(cardSize);

        if (inform) {
            Message out = new Message("SS", "ChgSettings");
            out.addString("hakagroe");
            out.addInt(cardSize);
            parent.sendMessage(out);
        }

        // The re-layout runs regardless of inform, so server-driven changes also resize the cards
        // at the open table.
        if (parent.getGameList() != null) {
            TableFrame room = parent.getGameList().getRoom();

            if (room != null)
                room.layoutComponents();
        }

    }

    /**
     * Accepts 0 to 2, the indices of the three sort entries; the value goes out as an int under
     * "hakasort", and the hand at the open table is resorted even when inform is false.
     */
    public void setSortOrder(int order, boolean inform) {
        if (order < 0 || order > 2)
            return;

        if (order == sortOrder)
            return;

        sortOrder = order;
        sortOrderComboBox.setSelectedIndex(sortOrder);

        if (inform) {
            Message out = new Message("SS", "ChgSettings");
            out.addString("hakasort");
            out.addInt(sortOrder);
            parent.sendMessage(out);
        }

        if (parent.getGameList() != null) {
            TableFrame room = parent.getGameList().getRoom();

            // Sorts the hand in the new order now.
            if (room != null)
                room.sortHand();
        }

    }

    /**
     * No control shows this setting in the window; only the field and the "chataus" message
     * change.
     */
    public void setChatOff(boolean off, boolean inform) {
        if (chatOff == off)
            return;

        chatOff = off;

        if (inform) {
            Message out = new Message("SS", "ChgSettings");
            out.addString("chataus");
            if (chatOff)
                out.addString("1");
            else
                out.addString("0");
            parent.sendMessage(out);
        }
    }

    public boolean isLastCardEnabled() {
        return lastCardEnabled;
    }

    public boolean isAvatarsEnabled() {
        return avatarsEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isAutoPickupEnabled() {
        return autoPickupEnabled;
    }

    /**
     * Returns -1 until a level is first set.
     */
    public int getKnowledgeLevel() {
        return knowledgeLevel;
    }

    public boolean isQuickHandEnabled() {
        return quickHandEnabled;
    }

    public int getCardSize() {
        return cardSize;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isChatOff() {
        return chatOff;
    }

    /**
     * With the null layout each control is placed by absolute bounds: a left column of general
     * options from x=20 and a right column of conventions from x=270, split by the line drawn in
     * paintDivider.
     */
    private void initComponents() {
        this.setIconImage(DokoConsole.getResources().getImage("iWindowIcon"));
        this.setTitle("OD - Einstellungen der Spielkonsole");
        this.setResizable(false);
        // Offsets of 300 and 150 roughly center the 610 by 330 window; on a 1920 by 1080 screen it
        // lands at x=660, y=390.
        this.setBounds(this.getToolkit().getScreenSize().width / 2 - 300, this.getToolkit().getScreenSize().height / 2 - 150, 610, 330);
        // The divider is drawn after the normal paint, so the gray background fill does not cover
        // it.
        contentPanel = new JPanel() {
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                paintDivider(g);
            }
        };

        // The local copy shadows the field; both refer to the same panel.
        final JPanel contentPanel = this.contentPanel;
        this.getContentPane().add(contentPanel);
        contentPanel.setLayout(null);
        contentPanel.setBackground(Color.GRAY);

        /*
         * »Allgemein«-Label
         */
        generalLabel = new JLabel("Allgemein");
        generalLabel.setBounds(20, 30, 200, 20);
        generalLabel.setForeground(Color.white);
        generalLabel.setFont(new Font("Arial", Font.BOLD, 14));
        contentPanel.add(generalLabel);

        /*
         * »Soundeffekte abspielen«-Label
         */
        soundLabel = new JLabel("Soundeffekte abspielen");
        soundLabel.setBounds(20, 60, 200, 20);
        soundLabel.setForeground(Color.white);
        contentPanel.add(soundLabel);

        /*
         * »Soundeffekte abspielen«-Checkbox
         */
        soundCheckBox = new JCheckBox();
        soundCheckBox.setBounds(230, 60, 20, 20);
        // The checkbox and the field follow the media layer. They are set before the listener is
        // attached, so this initial selection sends no message.
        if (DokoConsole.getResources().isSoundEnabled())
            soundCheckBox.setSelected(true);
        else
            soundEnabled = false;
        soundCheckBox.addItemListener(this);
        contentPanel.add(soundCheckBox);

        /*
         * »Avatare anzeigen«-Label
         */
        avatarLabel = new JLabel("Avatare anzeigen");
        avatarLabel.setBounds(20, 80, 200, 20);
        avatarLabel.setForeground(Color.white);
        contentPanel.add(avatarLabel);

        /*
         * »Avatare anzeigen«-Checkbox
         */
        avatarCheckBox = new JCheckBox();
        avatarCheckBox.setBounds(230, 80, 20, 20);
        // Selected before the listener is attached, so it matches avatarsEnabled's default without
        // sending a message.
        avatarCheckBox.setSelected(true);
        avatarCheckBox.addItemListener(this);
        contentPanel.add(avatarCheckBox);

        /*
         * »Letzte Karte automatisch spielen«-Label
         */
        lastCardLabel = new JLabel("Letzte Karte automatisch spielen");
        lastCardLabel.setBounds(20, 100, 200, 20);
        lastCardLabel.setForeground(Color.white);
        contentPanel.add(lastCardLabel);

        /*
         * »Letzte Karte automatisch spielen«-Checkbox
         */
        lastCardCheckBox = new JCheckBox();
        lastCardCheckBox.setBounds(230, 100, 20, 20);
        lastCardCheckBox.addItemListener(this);
        contentPanel.add(lastCardCheckBox);

        /*
         * »Kiebitzen verbieten«-Label
         */
        kibitzLabel = new JLabel("Kiebitzen verbieten");
        kibitzLabel.setBounds(20, 120, 200, 20);
        kibitzLabel.setForeground(Color.white);
        contentPanel.add(kibitzLabel);

        /*
         * »Kiebitzen verbieten«-Checkbox
         */
        kibitzCheckBox = new JCheckBox();
        kibitzCheckBox.setBounds(230, 120, 20, 20);
        kibitzCheckBox.addItemListener(this);
        contentPanel.add(kibitzCheckBox);

        /*
         * »Automatisches Abheben«-Label
         */
        autoPickupLabel = new JLabel("Automatisches Abheben");
        autoPickupLabel.setBounds(20, 140, 200, 20);
        autoPickupLabel.setForeground(Color.white);
        contentPanel.add(autoPickupLabel);

        /*
         * »Automatisches Abheben«-Checkbox
         */
        autoPickupCheckBox = new JCheckBox();
        autoPickupCheckBox.setBounds(230, 140, 20, 20);
        autoPickupCheckBox.addItemListener(this);
        contentPanel.add(autoPickupCheckBox);

        /*
         * »Handkarten schnell anzeigen«-Label
         */
        quickHandLabel = new JLabel("Handkarten schnell anzeigen");
        quickHandLabel.setBounds(20, 160, 200, 20);
        quickHandLabel.setForeground(Color.white);
        contentPanel.add(quickHandLabel);

        /*
         * »Handkarten schnell anzeigen«-Checkbox
         */
        quickHandCheckBox = new JCheckBox();
        quickHandCheckBox.setBounds(230, 160, 20, 20);
        quickHandCheckBox.addItemListener(this);
        contentPanel.add(quickHandCheckBox);

        /*
         * »Anzeigegröße der Handkarten«-Label
         */
        cardSizeLabel = new JLabel("Anzeigegröße der Handkarten");
        cardSizeLabel.setBounds(20, 180, 200, 20);
        cardSizeLabel.setForeground(Color.white);
        contentPanel.add(cardSizeLabel);

        /*
         * »Anzeigegröße der Handkarten«-Combobox
         */
        cardSizeComboBox = new JComboBox();
        cardSizeComboBox.setBounds(20, 202, 230, 25);
        // Adding the first item to an empty combo box selects it, and the listener is attached
        // only after all items, so index 0 is chosen without an event. The entry order must stay
        // aligned with the CARD_SIZE constants.
        cardSizeComboBox.addItem("Automatisch nach Fenstergröße");
        cardSizeComboBox.addItem("Immer ganze Karten anzeigen");
        cardSizeComboBox.addItem("Immer halbe Karten anzeigen");
        cardSizeComboBox.addItem("Immer Drittel der Karten anzeigen");
        cardSizeComboBox.addItemListener(this);
        contentPanel.add(cardSizeComboBox);

        /*
         * »Sortierreihenfolge der Handkarten«-Label
         */
        sortOrderLabel = new JLabel("Sortierreihenfolge der Handkarten");
        sortOrderLabel.setBounds(20, 228, 200, 20);
        sortOrderLabel.setForeground(Color.white);
        contentPanel.add(sortOrderLabel);

        /*
         * »Sortierreihenfolge der Handkarten«-Combobox
         */
        sortOrderComboBox = new JComboBox();
        sortOrderComboBox.setBounds(20, 250, 230, 25);
        // Three entries, indices 0 to 2, the same range setSortOrder accepts.
        sortOrderComboBox.addItem("Trumpf, dann Kreuz, Pik, Herz, Karo");
        sortOrderComboBox.addItem("Trumpf, dann Fehl im Farbwechsel");
        sortOrderComboBox.addItem("Profi-Modus : Karten bleiben unsortiert");
        sortOrderComboBox.addItemListener(this);
        contentPanel.add(sortOrderComboBox);

        /*
         * »Abfragen und Konventionen«-Label
         */
        conventionsHeaderLabel = new JLabel("Abfragen und Konventionen (K-Symbol)");
        conventionsHeaderLabel.setBounds(270, 30, 200, 20);
        conventionsHeaderLabel.setForeground(Color.white);
        conventionsHeaderLabel.setFont(new Font("Arial", Font.BOLD, 14));
        contentPanel.add(conventionsHeaderLabel);

        /*
         * »Ich kann nicht«-Label
         */
        noneDescriptionLabel = new JLabel();
        // HTML text lets the label wrap the description within its 300-pixel width.
        noneDescriptionLabel
                .setText("<html>Ich kann oder möchte nicht mit Abfragen und Konventionen spielen. Der Zögern-Button ist für mich " +
                        "deaktiviert. Diese Einstellung wird den anderen Spielern am Tisch durch ein rotes K-Symbol " +
                        "kenntlich gemacht.</html>");
        noneDescriptionLabel.setBounds(270, 60, 300, 60);
        noneDescriptionLabel.setFont(new Font("Arial", Font.PLAIN, 10));
        noneDescriptionLabel.setBackground(Color.black);
        noneDescriptionLabel.setForeground(Color.white);
        contentPanel.add(noneDescriptionLabel);

        /*
         * »Ich bin in der Lernphase«-Label
         */
        learningDescriptionLabel = new JLabel();
        learningDescriptionLabel
                .setText("<html>Ich möchte mit Abfragen und Konventionen spielen, befinde mich jedoch noch in der " +
                        "Lernphase und bin im Umgang noch nicht sicher. Der Zögern-Button ist für mich aktiviert. " +
                        "Diese Einstellung wird den anderen Spielern am Tisch durch ein gelbes K-Symbol " +
                        "kenntlich gemacht.</html>");
        learningDescriptionLabel.setBounds(270, 125, 300, 75);
        learningDescriptionLabel.setFont(new Font("Arial", Font.PLAIN, 10));
        learningDescriptionLabel.setBackground(Color.black);
        learningDescriptionLabel.setForeground(Color.white);
        contentPanel.add(learningDescriptionLabel);

        /*
         * »Ich bin meiner Sache sicher«-Label
         */
        sureDescriptionLabel = new JLabel();
        sureDescriptionLabel
                .setText("<html>Ich möchte mit Abfragen und Konventionen spielen und bin im Umgang damit recht sicher. " +
                        "Der Zögern-Button ist für mich aktiviert.</html>");
        sureDescriptionLabel.setBounds(270, 205, 300, 45);
        sureDescriptionLabel.setFont(new Font("Arial", Font.PLAIN, 10));
        sureDescriptionLabel.setBackground(Color.black);
        sureDescriptionLabel.setForeground(Color.white);
        contentPanel.add(sureDescriptionLabel);

        /*
         * <none-Status>-Radio Button
         */
        knowsNoneRadio = new JRadioButton();
        // Each radio sits at x=575 beside the middle of its description label.
        knowsNoneRadio.setBounds(575, 80, 20, 20);
        knowsNoneRadio.addItemListener(this);
        contentPanel.add(knowsNoneRadio);

        /*
         * <learning-Status>-Radio Button
         */
        knowsLearningRadio = new JRadioButton();
        knowsLearningRadio.setBounds(575, 152, 20, 20);
        knowsLearningRadio.addItemListener(this);
        contentPanel.add(knowsLearningRadio);

        /*
         * <sure-Status>-Radio Button
         */
        knowsSureRadio = new JRadioButton();
        knowsSureRadio.setBounds(575, 217, 20, 20);
        knowsSureRadio.addItemListener(this);
        contentPanel.add(knowsSureRadio);

        // Grouping makes the three radios exclusive; selecting one deselects the previous one,
        // whose event itemStateChanged ignores.
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(knowsNoneRadio);
        buttonGroup.add(knowsLearningRadio);
        buttonGroup.add(knowsSureRadio);
    }

    /**
     * @see java.awt.event.WindowListener#windowOpened(WindowEvent)
     */
    public void windowOpened(WindowEvent e) {

    }

    /**
     * @see java.awt.event.WindowListener#windowClosing(WindowEvent)
     */
    public void windowClosing(WindowEvent e) {
        // Hides rather than disposes, so fields and controls keep their state for the next time
        // the frame is shown.
        this.setVisible(false);
    }

    /**
     * @see java.awt.event.WindowListener#windowClosed(WindowEvent)
     */
    public void windowClosed(WindowEvent e) {

    }

    /**
     * @see java.awt.event.WindowListener#windowIconified(WindowEvent)
     */
    public void windowIconified(WindowEvent e) {
    }

    /**
     * @see java.awt.event.WindowListener#windowDeiconified(WindowEvent)
     */
    public void windowDeiconified(WindowEvent e) {
    }

    /**
     * @see java.awt.event.WindowListener#windowActivated(WindowEvent)
     */
    public void windowActivated(WindowEvent e) {
    }

    /**
     * @see java.awt.event.WindowListener#windowDeactivated(WindowEvent)
     */
    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * @see java.awt.event.ItemListener#itemStateChanged(ItemEvent)
     */
    public void itemStateChanged(ItemEvent e) {
        // Every branch passes inform true; when the event was caused by a setter that already
        // stored the value, that setter returns at its equality check. Checkboxes pass their
        // current state on both select and deselect events.
        if (e.getSource() == soundCheckBox) {
            setSoundEnabled(soundCheckBox.isSelected(), true);
        }
        else if (e.getSource() == avatarCheckBox) {
            setAvatarsEnabled(avatarCheckBox.isSelected(), true);
        }
        else if (e.getSource() == lastCardCheckBox) {
            setLastCardEnabled(lastCardCheckBox.isSelected(), true);
        }
        else if (e.getSource() == kibitzCheckBox) {
            setKibitzBlocked(kibitzCheckBox.isSelected(), true);
        }
        else if (e.getSource() == autoPickupCheckBox) {
            setAutoPickupEnabled(autoPickupCheckBox.isSelected(), true);
        }
        else if (e.getSource() == quickHandCheckBox) {
            setQuickHandEnabled(quickHandCheckBox.isSelected(), true);
        }
        else if (e.getSource() == knowsNoneRadio && knowsNoneRadio.isSelected()) {
            setKnowledgeLevel(KNOWS_NONE, true);
        }
        else if (e.getSource() == knowsLearningRadio && knowsLearningRadio.isSelected()) {
            setKnowledgeLevel(KNOWS_LEARNING, true);
        }
        else if (e.getSource() == knowsSureRadio && knowsSureRadio.isSelected()) {
            setKnowledgeLevel(KNOWS_SURE, true);
        }
        else if (e.getSource() == cardSizeComboBox) {
            // A combo box fires a deselect and a select event per change; both read the same
            // selected index, so the second call changes nothing.
            setCardSize(cardSizeComboBox.getSelectedIndex(), true);
        }
        else if (e.getSource() == sortOrderComboBox) {
            setSortOrder(sortOrderComboBox.getSelectedIndex(), true);
        }
    }

    /**
     * Draws a vertical white line at x=260, between the left column ending at x=250 and the right
     * column starting at x=270.
     */
    private void paintDivider(Graphics g) {
        g.setColor(Color.white);
        g.drawLine(260, 0, 260, 300);
    }
}
