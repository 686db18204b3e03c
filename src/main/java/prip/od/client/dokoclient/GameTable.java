package prip.od.client.dokoclient;

/**
 * The player's place at the tables for one login: the console makes it when the lobby opens and
 * closes it on leaving. The table windows themselves belong to the table list.
 */
public class GameTable
{
    public void close()
    {
    }
}
