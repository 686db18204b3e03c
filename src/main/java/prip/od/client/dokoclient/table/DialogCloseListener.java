package prip.od.client.dokoclient.table;

/**
 * Told when the user closes a list score window.
 */
public interface DialogCloseListener
{
    void onListWindowClosed(TableListWindow window);
}
