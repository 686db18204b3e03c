/*
 * Checks that public chat reaches the lobby's chat panel except for lines from an ignored player
 * and a System line; the ignore entry is dispatched before any chat line arrives.
 */
package prip.od.client.dokoclient.league;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import prip.common.msg.Message;
import prip.od.client.dokoclient.DokoConsole;

class LobbyPanelTest {

    /**
     * Builds a public broadcast line: five fixed leading fields, then the chat text as the last
     * field.
     */
    private static Message line(String text) {
        Message msg = new Message("CT", "PblcBrdcst");
        for (String field : new String[] { "0", "12", "255", "255", "255", text }) msg.addString(field);
        return msg;
    }

    @Test
    void showsPublicChatButNotThatOfIgnoredPlayers() throws Exception {
        TestLobby server = new TestLobby("alice");
        LobbyPanel lobby = server.open();
        DokoConsole.getInstance().getDispatcher().dispatch(new Message("FL", "ignore", "dave"));
        lobby.handleMessage(line("bob [12:00]: hallo"));
        int length = lobby.chatPanel.getLength();
        assertEquals("bob [12:00]: hallo".length(), length);
        // "Dave" is dropped although the ignore entry is the lowercase "dave", and the System line
        // is dropped too, so the length stays at bob's line alone.
        lobby.handleMessage(line("Dave [12:01]: hallo"));
        lobby.handleMessage(line("System: Wartung"));
        assertEquals(length, lobby.chatPanel.getLength());
        server.close();
    }
}
