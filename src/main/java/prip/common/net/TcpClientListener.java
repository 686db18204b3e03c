package prip.common.net;

import prip.common.msg.Message;

/** Receives the events of a {@link TcpClient}, on the client's thread. */
public interface TcpClientListener {

    /** The connection state went from oldState to newState (TcpClient.STATE_*). */
    void stateChanged(TcpClient client, int oldState, int newState);

    /** The server answered the first login (GS 0). */
    void loggedIn(TcpClient client);

    /** The server confirmed a login again after a reconnect (GS 2). */
    void loginConfirmed(TcpClient client);

    /** A message other than GS arrived. */
    void messageReceived(TcpClient client, Message message);
}
