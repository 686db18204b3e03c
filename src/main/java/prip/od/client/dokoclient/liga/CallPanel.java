package prip.od.client.dokoclient.liga;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Timer;

import prip.game.cards.CardStack;
import prip.od.b.achievements.BasePanel;
import prip.od.b.achievements.LabelButton;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.table.TableFrame;
import prip.od.doko.round.MoveValidator;
import prip.od.doko.round.Table;

/**
 * Adds and lays out the buttons of the bidding phase.
 */
public class CallPanel
    extends BasePanel
    implements ActionListener, MouseListener {
  // buttons to cut the deck
  protected LabelButton topLiftButton;
  protected LabelButton middleLiftButton;
  protected LabelButton bottomLiftButton;
  protected LabelButton autoButton;
  // buttons to announce health or a reservation
  protected LabelButton healthyButton;
  protected LabelButton reservationButton;
  // wedding button
  protected LabelButton weddingButton = null;
  // announcement buttons
  protected LabelButton reButton;
  protected LabelButton contraButton;
  protected LabelButton noNinetyButton;
  protected LabelButton noSixtyButton;
  protected LabelButton noThirtyButton;
  protected LabelButton blackButton;
  // solo buttons
  protected JButton jackSoloButton = null;
  protected JButton queenSoloButton = null;
  protected JButton clubSoloButton = null;
  protected JButton spadeSoloButton = null;
  protected JButton heartSoloButton = null;
  protected JButton diamondSoloButton = null;
  protected JButton aceSoloButton = null;

  private TableFrame parent = null;
  // health or reservation chosen before it may be sent
  private String pendingCall = null;
  private String pendingSolo = null;

  public CallPanel(TableFrame parent) { this.parent = parent; }

  // creates the buttons; the solo buttons are added to the given panel
  public void addButtons(JPanel tablePanel) {
    setOpaque(false);
    // cutting the deck
    topLiftButton = new LabelButton("Oben abheben");
    // setRequestFocusEnabled(false) keeps a mouse click from taking focus; the same holds for
    // every button in this panel.
    topLiftButton.setRequestFocusEnabled(false);
    topLiftButton.addActionListener(this);
    middleLiftButton = new LabelButton("Mitte abheben");
    middleLiftButton.setRequestFocusEnabled(false);
    middleLiftButton.addActionListener(this);
    bottomLiftButton = new LabelButton("Unten abheben");
    bottomLiftButton.setRequestFocusEnabled(false);
    bottomLiftButton.addActionListener(this);
    autoButton = new LabelButton("Automatisch");
    autoButton.setRequestFocusEnabled(false);
    autoButton.addActionListener(this);
    // health and reservation buttons
    healthyButton = new LabelButton("Gesund");
    healthyButton.setRequestFocusEnabled(false);
    healthyButton.addActionListener(this);
    reservationButton = new LabelButton("Vorbehalt");
    reservationButton.setRequestFocusEnabled(false);
    reservationButton.addActionListener(this);
    // announcement buttons
    reButton = new LabelButton("Re");
    reButton.setRequestFocusEnabled(false);
    reButton.addActionListener(this);
    contraButton = new LabelButton("Kontra");
    contraButton.setRequestFocusEnabled(false);
    contraButton.addActionListener(this);
    noNinetyButton = new LabelButton("Keine 90");
    noNinetyButton.setRequestFocusEnabled(false);
    noNinetyButton.addActionListener(this);
    noSixtyButton = new LabelButton("Keine 60");
    noSixtyButton.setRequestFocusEnabled(false);
    noSixtyButton.addActionListener(this);
    noThirtyButton = new LabelButton("Keine 30");
    noThirtyButton.setRequestFocusEnabled(false);
    noThirtyButton.addActionListener(this);
    blackButton = new LabelButton("Schwarz");
    blackButton.setRequestFocusEnabled(false);
    blackButton.addActionListener(this);
    // wedding button
    weddingButton = new LabelButton("Hochzeit");
    weddingButton.setRequestFocusEnabled(false);
    weddingButton.addActionListener(this);
    // solo buttons; the text is formatted as HTML
    jackSoloButton = new JButton(
        "<html><div align=center><b>Buben-<br>Solo</b></div></html>");
    jackSoloButton.setRequestFocusEnabled(false);
    jackSoloButton.addActionListener(this);
    jackSoloButton.addMouseListener(this);
    jackSoloButton.setVisible(false);
    // The solo buttons go onto the given table panel rather than this one, and start hidden until
    // updateBidding shows them; layoutButtons places them.
    tablePanel.add(jackSoloButton);
    queenSoloButton = new JButton(
        "<html><div align=center><b>Damen-<br>Solo</b></div></html>");
    queenSoloButton.setRequestFocusEnabled(false);
    queenSoloButton.addActionListener(this);
    queenSoloButton.addMouseListener(this);
    queenSoloButton.setVisible(false);
    tablePanel.add(queenSoloButton);
    clubSoloButton = new JButton(
        "<html><div align=center><b>Farbsolo<br>Kreuz</b></div></html>");
    clubSoloButton.setRequestFocusEnabled(false);
    clubSoloButton.addActionListener(this);
    clubSoloButton.addMouseListener(this);
    clubSoloButton.setVisible(false);
    tablePanel.add(clubSoloButton);
    spadeSoloButton = new JButton(
        "<html><div align=center><b>Farbsolo<br>Pik</b></div></html>");
    spadeSoloButton.setRequestFocusEnabled(false);
    spadeSoloButton.addActionListener(this);
    spadeSoloButton.addMouseListener(this);
    spadeSoloButton.setVisible(false);
    tablePanel.add(spadeSoloButton);
    heartSoloButton = new JButton(
        "<html><div align=center><b>Farbsolo<br>Herz</b></div></html>");
    heartSoloButton.setRequestFocusEnabled(false);
    heartSoloButton.addActionListener(this);
    heartSoloButton.addMouseListener(this);
    heartSoloButton.setVisible(false);
    tablePanel.add(heartSoloButton);
    diamondSoloButton = new JButton(
        "<html><div align=center><b>Farbsolo<br>Karo</b></div></html>");
    diamondSoloButton.setRequestFocusEnabled(false);
    diamondSoloButton.addActionListener(this);
    diamondSoloButton.addMouseListener(this);
    diamondSoloButton.setVisible(false);
    tablePanel.add(diamondSoloButton);
    aceSoloButton = new JButton(
        "<html><div align=center><b>Assesolo</b></div></html>");
    aceSoloButton.setRequestFocusEnabled(false);
    aceSoloButton.addActionListener(this);
    aceSoloButton.addMouseListener(this);
    aceSoloButton.setVisible(false);
    tablePanel.add(aceSoloButton);
  }

  // positions the solo buttons in one row, at most 150 pixels wide each
  public void layoutButtons(TableFrame frame) {
    // Seven buttons with 10-pixel gaps fill the space from the hand area to position 0. The 80
    // covers the leading gap, six gaps between buttons and one after the last. For example, 780
    // pixels gives (780 - 80) / 7 = 100, and 1200 pixels gives 160, which is capped to 150.
    int buttonWidth = (WindowPositions.getPosition(0,
        frame).x - frame.tablePanel.getLocation()
        .x - 80) / 7;
    if (buttonWidth > 150) { buttonWidth = 150; }
    // set solo button bounds
    jackSoloButton.setBounds(frame.tablePanel.getLocation().x + 10,
        frame.playCardButton.getLocation().y,
        buttonWidth,
        37);
    // Button n (0..6) starts at handArea x + 10 * (n + 1) + n * buttonWidth, so the last one ends
    // at 70 + 7 * buttonWidth. Every button sits on the button bar's y with height 37.
    queenSoloButton.setBounds(frame.tablePanel.getLocation().x + 20 + buttonWidth,
        frame.playCardButton.getLocation().y,
        buttonWidth,
        37);
    clubSoloButton.setBounds(frame.tablePanel.getLocation().x + 30 + 2 * buttonWidth,
        frame.playCardButton.getLocation().y,
        buttonWidth,
        37);
    spadeSoloButton.setBounds(frame.tablePanel.getLocation().x + 40 + 3 * buttonWidth,
        frame.playCardButton.getLocation().y,
        buttonWidth,
        37);
    heartSoloButton.setBounds(frame.tablePanel.getLocation().x + 50 + 4 * buttonWidth,
        frame.playCardButton.getLocation().y,
        buttonWidth,
        37);
    diamondSoloButton.setBounds(frame.tablePanel.getLocation().x + 60 + 5 * buttonWidth,
        frame.playCardButton.getLocation().y,
        buttonWidth,
        37);
    aceSoloButton.setBounds(frame.tablePanel.getLocation().x + 70 + 6 * buttonWidth,
        frame.playCardButton.getLocation().y,
        buttonWidth,
        37);
  }

  // releases the parent and removes action and mouse listeners.
  public void removeListeners() {
    // Setting parent to null turns a still-running update timer into a no-op.
    parent = null;
    topLiftButton.removeActionListener(this);
    middleLiftButton.removeActionListener(this);
    bottomLiftButton.removeActionListener(this);
    autoButton.removeActionListener(this);
    healthyButton.removeActionListener(this);
    reservationButton.removeActionListener(this);
    reButton.removeActionListener(this);
    contraButton.removeActionListener(this);
    noNinetyButton.removeActionListener(this);
    noSixtyButton.removeActionListener(this);
    noThirtyButton.removeActionListener(this);
    blackButton.removeActionListener(this);
    weddingButton.removeActionListener(this);
    jackSoloButton.removeActionListener(this);
    queenSoloButton.removeActionListener(this);
    clubSoloButton.removeActionListener(this);
    spadeSoloButton.removeActionListener(this);
    heartSoloButton.removeActionListener(this);
    diamondSoloButton.removeActionListener(this);
    aceSoloButton.removeActionListener(this);
    jackSoloButton.removeMouseListener(this);
    queenSoloButton.removeMouseListener(this);
    clubSoloButton.removeMouseListener(this);
    spadeSoloButton.removeMouseListener(this);
    heartSoloButton.removeMouseListener(this);
    diamondSoloButton.removeMouseListener(this);
    aceSoloButton.removeMouseListener(this);
  }

  // clears the pending choices
  public void clearPending() {
    pendingCall = null;
    pendingSolo = null;
  }

  /**
   * Shows the cutting, health/reservation, wedding, solo and announcement
   * buttons that fit the given table and hand; pending choices are sent as
   * soon as they are allowed.
   */
  public void updateBidding(Table table,
                     int handId,
                     CardStack hand) {
    // Spectators get no bidding buttons, and nothing is changed for them.
    if (!parent.isSeated()) { return; }
    // A hand outside 0..5, or a negative position from positionOf, clears every bidding button.
    if (handId < 0 || handId > 5) {
      resetBidding();
      return;
    }
    int seat = MoveValidator.positionOf(table,
        handId);
    if (seat < 0) {
      resetBidding();
      return;
    }
    int cutResult = MoveValidator.checkCut(table,
        handId);
    // cut buttons only while cutting is possible
    if (cutResult >= 0) { showLiftButtons(); }
    else { hideLiftButtons(); }
    // cut automatically when that is set
    if (cutResult >= 0 && DokoConsole.getInstance().getSettingsFrame()
        .isAutoPickupEnabled()) {
      // send lift center message
      parent.sendCommand("AbhebenMitte",
          null);
    }
    int callResult = MoveValidator.checkDeclaration(table,
        handId);
    // reset the colours of the health and reservation buttons
    healthyButton.setBackground(middleLiftButton.getBackground());
    reservationButton.setBackground(middleLiftButton.getBackground());
    healthyButton.setForeground(middleLiftButton.getForeground());
    reservationButton.setForeground(middleLiftButton
        .getForeground());
    // send a pending choice as soon as it is allowed
    if (callResult >= 0 && pendingCall != null) {
      parent.sendCommand("PlayerCalls", pendingCall);
      pendingCall = null;
      hideHealthyButtons();
      // update the buttons again after ten seconds
      Timer timer = new Timer(10000, this);
      timer.setRepeats(false);
      timer.start();
      return;
    }
    // highlight the pending choice
    if (pendingCall != null && pendingCall
        .equalsIgnoreCase("0")) {
      // Both buttons get the highlight colours, but only the chosen one stays in the bar.
      healthyButton.setBackground(new Color(175,
          238,
          238));
      reservationButton.setBackground(new Color(175,
          238,
          238));
      healthyButton.setForeground(Color.black);
      reservationButton.setForeground(Color.black);
      // only the health button is shown
      addButton(healthyButton, false);
      removeButton(reservationButton);
      relayout();
    }
    else if (pendingCall != null && pendingCall
        .equalsIgnoreCase("1")) {
      healthyButton.setBackground(new Color(175,
          238,
          238));
      reservationButton.setBackground(new Color(175,
          238,
          238));
      healthyButton.setForeground(Color.black);
      reservationButton.setForeground(Color.black);
      // only the reservation button is shown
      removeButton(healthyButton);
      addButton(reservationButton, false);
      relayout();
    }
    else {
      // A checkDeclaration result of -4 still shows both buttons, so the player can choose before the
      // choice may be sent; handleCall then keeps it in pendingCall until this method sends it.
      if ((callResult >= 0 || callResult == -4) && pendingCall == null
          && table
          .getRound().declarationOf(seat) == -1) {
        // nothing announced yet for this seat
        showHealthyButtons();
      }
      else {
        hideHealthyButtons();
      }
    }
    // checkSolo gets 1 for a declarer and -1 otherwise. Its fourth argument is 1 for the wedding
    // check and 2 for the solo check. The wedding button is withheld while a solo is pending.
    int declarerFlag = -1;
    if (table.getPlayer(handId).isDeclarer()) { declarerFlag = 1; }
    // wedding button
    if (MoveValidator.checkSolo(table,
        handId,
        declarerFlag,
        1,
        hand) >= 0 && pendingSolo == null) {
      addButton(weddingButton, false);
    }
    else { removeButton(weddingButton); }
    relayout();
    // solo buttons
    int soloResult = MoveValidator.checkSolo(table,
        handId,
        declarerFlag,
        2,
        hand);
    // A pending solo is sent once checkSolo allows it; the early return leaves the announcement
    // buttons unchanged until the timer update.
    if (soloResult >= 0 && pendingSolo != null) {
      // send solo call message
      parent.sendCommand("PlaySolo", pendingSolo);
      pendingSolo = null;
      setSoloButtonsVisible(false);
      // update the buttons again after ten seconds
      Timer timer = new Timer(10000, this);
      timer.setRepeats(false);
      timer.start();
      return;
    }
    if (pendingSolo != null) {
      showSoloFor(pendingSolo);
    }
    else if (soloResult >= 0) {
      setSoloButtonsVisible(true);
    }
    else {
      // With no solo allowed yet, the buttons still show when checkDeclaration gives >= 0 or -4, health
      // ("0") is not pending and the seat's reservation state is not 0. A pending reservation
      // ("1") does not hide them.
      if ((callResult >= 0 || callResult == -4) && pendingSolo == null && (pendingCall == null
          || (pendingCall != null && !pendingCall
          .equalsIgnoreCase("0"))) && (
          table.getRound().declarationOf(seat) != 0)) {
        setSoloButtonsVisible(true);
      }
      else if (callResult == -5 && table.getRound().declarationOf(seat) == 1 && !table
          .getPlayer(handId).isDeclarer() && pendingSolo == null) {
        // A seat in reservation state 1 that is not the declarer also sees them when checkDeclaration
        // gives -5.
        setSoloButtonsVisible(true);
      }
      else {
        setSoloButtonsVisible(false);
      }
    }

    // announcements; only the hand of this seat is passed
    CardStack[] hands = new CardStack[4];
    for (int i = 0; i < 4; i++) {
      if (i == seat) { hands[i] = hand; }
      else { hands[i] = null; }
    }
    // callId 1..6 are Re, Kontra, Keine 90, Keine 60, Keine 30 and Schwarz, the same numbers sent
    // with AnAbsage in actionPerformed. A button shows only when checkAnnouncement returns exactly 1; any
    // other result removes it.
    for (int callId = 1; callId <= 6; callId++) {
      int result = MoveValidator.checkAnnouncement(table,
          handId,
          callId,
          hands);
      // Re button
      if (result == 1 && callId == 1) {
        addButton(reButton,
            false);
      }
      else if (callId == 1) {
        removeButton(reButton);
      }
      // Kontra button
      else if (result == 1 && callId == 2) {
        addButton(contraButton,
            false);
      }
      else if (callId == 2) {
        removeButton(contraButton);
      }
      // No90 button
      else if (result == 1 && callId == 3) {
        addButton(noNinetyButton,
            false);
      }
      else if (callId == 3) {
        removeButton(noNinetyButton);
      }
      // No60 button
      else if (result == 1 && callId == 4) {
        addButton(noSixtyButton,
            false);
      }
      else if (callId == 4) {
        removeButton(noSixtyButton);
      }
      // No30 button
      else if (result == 1 && callId == 5) {
        addButton(noThirtyButton,
            false);
      }
      else if (callId == 5) {
        removeButton(noThirtyButton);
      }
      // Black button
      else if (result == 1 && callId == 6) {
        addButton(blackButton,
            false);
      }
      else if (callId == 6) {
        removeButton(blackButton);
      }
    }
    // The panel blinks only when relayout returns true and at least one button remains.
    if (relayout() && getButtonCount() > 0) {
      blink(700);
    }
    repaint();
  }

  /**
   * Clears the cut, wedding, health, reservation, announcement and solo buttons.
   */
  private void resetBidding() {
    hideLiftButtons();
    removeButton(weddingButton);
    hideHealthyButtons();
    hideCallButtons();
    relayout();
    setSoloButtonsVisible(false);
  }

  private void showLiftButtons() {
    addButton(topLiftButton,
        false);
    addButton(middleLiftButton,
        false);
    addButton(bottomLiftButton,
        false);
    // The Automatisch button is left out once auto cut is on; clicking it turns that setting on.
    if (!DokoConsole.getInstance().getSettingsFrame()
        .isAutoPickupEnabled()) {
      addButton(autoButton,
          false);
    }
    relayout();
  }

  private void hideLiftButtons() {
    removeButton(topLiftButton);
    removeButton(middleLiftButton);
    removeButton(bottomLiftButton);
    removeButton(autoButton);
    relayout();
  }

  private void showHealthyButtons() {
    addButton(healthyButton,
        true);
    addButton(reservationButton,
        false);
    if (reservationButton.isVisible()) {
      // The reservation button turns bold red when countOf(0, 10) on the hand is exactly 2.
      // Otherwise it takes the health button's font and colour, undoing an earlier red.
      if (parent.cardHand.getCards()
          .countOf(0,
              10) == 2) {
        reservationButton.setFont(new Font("Arial",
            Font.BOLD,
            12));
        reservationButton
            .setForeground(Color.red);
      }
      else {
        reservationButton.setFont(healthyButton.getFont());
        reservationButton
            .setForeground(healthyButton
                .getForeground());
      }
    }
    relayout();
  }

  /**
   * Removes both the health and the reservation button.
   */
  private void hideHealthyButtons() {
    removeButton(healthyButton);
    removeButton(reservationButton);
    relayout();
  }

  private void hideCallButtons() {
    removeButton(reButton);
    removeButton(contraButton);
    removeButton(noNinetyButton);
    removeButton(noSixtyButton);
    removeButton(noThirtyButton);
    removeButton(blackButton);
  }

  private void setSoloButtonsVisible(boolean visible) {
    jackSoloButton.setVisible(visible);
    queenSoloButton.setVisible(visible);
    clubSoloButton.setVisible(visible);
    spadeSoloButton.setVisible(visible);
    heartSoloButton.setVisible(visible);
    diamondSoloButton.setVisible(visible);
    aceSoloButton.setVisible(visible);
  }

  /**
   * text must be a decimal number, or parseInt throws NumberFormatException. Codes 2, 3 and 5 to 9
   * match the solo buttons as in actionPerformed. 1 (wedding) or any other value hides all seven.
   */
  private void showSoloFor(String text) {
    int type = Integer.parseInt(text);
    jackSoloButton.setVisible(type == 2);
    queenSoloButton.setVisible(type == 3);
    clubSoloButton.setVisible(type == 5);
    spadeSoloButton.setVisible(type == 6);
    heartSoloButton.setVisible(type == 7);
    diamondSoloButton.setVisible(type == 8);
    aceSoloButton.setVisible(type == 9);
  }

  /**
   * The type is "0" for health or "1" for reservation. A click while a choice is pending cancels
   * it together with any pending solo. Otherwise the choice is sent at once when handId is 0..5
   * and checkDeclaration gives >= 0; if not, it is kept pending and later sent by updateBidding.
   */
  private void handleCall(String type) {
    Table table = parent.getGame();
    int handId = parent.getOwnPlayer().getSeatState();
    if (pendingCall != null) {
      pendingCall = null;
      pendingSolo = null;
      updateBidding(table,
          handId,
          parent.cardHand.getCards());
    }
    else {
      if (handId >= 0 && handId <= 5 && MoveValidator
          .checkDeclaration(table,
              handId) >= 0) {
        // send call message
        parent.sendCommand("PlayerCalls", type);
      }
      else {
        pendingCall = type;
        updateBidding(table,
            handId,
            parent.cardHand.getCards());
      }
    }
  }

  /**
   * The type is the code set in actionPerformed: 1 wedding, 2 jack, 3 queen, 5 club, 6 spade, 7
   * heart, 8 diamond, 9 ace. A click while a solo is pending cancels it. Otherwise the call is
   * sent at once when checkSolo allows it; if not, it is kept pending and later sent by
   * updateBidding.
   */
  private void handleSolo(String type) {
    Table table = parent.getGame();
    int handId = parent.getOwnPlayer().getSeatState();
    if (handId < 0 || handId > 5) { return; }
    if (pendingSolo != null) {
      pendingSolo = null;
      updateBidding(table,
          handId,
          parent.cardHand.getCards());
    }
    else {
      int declarerFlag = -1;
      if (table.getPlayer(handId)
          .isDeclarer()) { declarerFlag = 1; }
      if (MoveValidator.checkSolo(table,
          handId,
          declarerFlag,
          2,
          parent.cardHand.getCards()) >= 0) {
        // send solo message
        parent.sendCommand("PlaySolo", type);
      }
      else {
        pendingSolo = type;
        updateBidding(table,
            handId,
            parent.cardHand.getCards());
      }
    }
  }

  // handles the buttons and the update timer
  @Override
  public void actionPerformed(ActionEvent e) {
    super.actionPerformed(e);
    // timer: update the buttons again
    if (e.getSource() instanceof Timer) {
      // The timer check comes before any use of parent because removeListeners sets parent to
      // null, so a timer firing after that does nothing.
      if (parent != null) {
        updateBidding(parent.getGame(),
            parent.getOwnPlayer().getSeatState(),
            parent.cardHand.getCards());
      }
      return;
    }
    // from here on, only button events
    parent.inputField.requestFocusInWindow();
    // cutting
    if (e.getSource() == topLiftButton) {
      // send lift top message
      parent.sendCommand("AbhebenOben", null);
    }
    else if (e.getSource() == middleLiftButton) {
      // send lift center message
      parent.sendCommand("AbhebenMitte", null);
    }
    else if (e.getSource() == bottomLiftButton) {
      // send lift bottom message
      parent.sendCommand("AbhebenUnten", null);
    }
    else if (e.getSource() == autoButton) {
      // send lift center message
      parent.sendCommand("AbhebenMitte", null);
      // cut automatically from now on
      DokoConsole.getInstance().getSettingsFrame()
          .setAutoPickupEnabled(true, true);
    }
    // health and reservation
    if (e.getSource() == healthyButton) {
      handleCall(String.valueOf(0));
    }
    else if (e.getSource() == reservationButton) {
      handleCall(String.valueOf(1));
    }
    // wedding button
    if (e.getSource() == weddingButton) {
      handleSolo(String.valueOf(1));
    }
    // solo buttons
    else if (e.getSource() == jackSoloButton) {
      handleSolo(String.valueOf(2));
    }
    else if (e.getSource() == queenSoloButton) {
      handleSolo(String.valueOf(3));
    }
    else if (e.getSource() == clubSoloButton) {
      handleSolo(String.valueOf(5));
    }
    else if (e.getSource() == spadeSoloButton) {
      handleSolo(String.valueOf(6));
    }
    else if (e.getSource() == heartSoloButton) {
      handleSolo(String.valueOf(7));
    }
    else if (e.getSource() == diamondSoloButton) {
      handleSolo(String.valueOf(8));
    }
    else if (e.getSource() == aceSoloButton) {
      handleSolo(String.valueOf(9));
    }
    // announcements
    if (e.getSource() == reButton) {
      // send Re message
      parent.sendCommand("AnAbsage", String.valueOf(1));
    }
    else if (e.getSource() == contraButton) {
      // send Kontra message
      parent.sendCommand("AnAbsage",
          String.valueOf(2));
    }
    else if (e.getSource() == noNinetyButton) {
      // send No90 message
      parent.sendCommand("AnAbsage",
          String.valueOf(3));
    }
    else if (e.getSource() == noSixtyButton) {
      // send No60 message
      parent.sendCommand("AnAbsage",
          String.valueOf(4));
    }
    else if (e.getSource() == noThirtyButton) {
      // send No30 message
      parent.sendCommand("AnAbsage",
          String.valueOf(5));
    }
    else if (e.getSource() == blackButton) {
      // send Black message
      parent.sendCommand("AnAbsage",
          String.valueOf(6));
    }
  }

  // shows the hand as for the solo under the cursor and highlights its button
  @Override
  public void mouseEntered(MouseEvent e) {
    // From phase 8 on there is no hover preview. The sort mode is 9 plus the solo code, so 2 gives
    // 11 and 9 gives 18; 13 is skipped, as code 4 is.
    if (parent.getGame().getGamePhase() >= 8) {
      return;
    }
    if (e.getSource() == jackSoloButton) {
      parent.cardHand.startSortTimer(11);
      jackSoloButton.setBackground(Color.yellow);
    }
    else if (e.getSource() == queenSoloButton) {
      parent.cardHand.startSortTimer(12);
      queenSoloButton.setBackground(Color.yellow);
    }
    else if (e.getSource() == clubSoloButton) {
      parent.cardHand.startSortTimer(14);
      clubSoloButton.setBackground(Color.yellow);
    }
    else if (e.getSource() == spadeSoloButton) {
      parent.cardHand.startSortTimer(15);
      spadeSoloButton.setBackground(Color.yellow);
    }
    else if (e.getSource() == heartSoloButton) {
      parent.cardHand.startSortTimer(16);
      heartSoloButton.setBackground(Color.yellow);
    }
    else if (e.getSource() == diamondSoloButton) {
      parent.cardHand.startSortTimer(17);
      diamondSoloButton.setBackground(Color.yellow);
    }
    else if (e.getSource() == aceSoloButton) {
      parent.cardHand.startSortTimer(18);
      aceSoloButton.setBackground(Color.yellow);
    }
  }

  @Override
  public void mouseClicked(MouseEvent arg0) { }

  // restores the normal hand view and the button colour
  @Override
  public void mouseExited(MouseEvent e) {
    // From phase 8 on, sort mode and colours are left as they are. Otherwise any exit restores
    // sort mode 0; only the solo buttons carry this listener.
    if (parent.getGame().getGamePhase() >= 8) {
      return;
    }
    parent.cardHand.startSortTimer(0);
    if (e.getSource() == jackSoloButton) {
      jackSoloButton.setBackground(Color.white);
    }
    else if (e.getSource() == queenSoloButton) {
      queenSoloButton.setBackground(Color.white);
    }
    else if (e.getSource() == clubSoloButton) {
      clubSoloButton.setBackground(Color.white);
    }
    else if (e.getSource() == spadeSoloButton) {
      spadeSoloButton.setBackground(Color.white);
    }
    else if (e.getSource() == heartSoloButton) {
      heartSoloButton.setBackground(Color.white);
    }
    else if (e.getSource() == diamondSoloButton) {
      diamondSoloButton.setBackground(Color.white);
    }
    else if (e.getSource() == aceSoloButton) {
      aceSoloButton.setBackground(Color.white);
    }
  }

  @Override
  public void mousePressed(MouseEvent arg0) { }

  @Override
  public void mouseReleased(MouseEvent arg0) { }
}
