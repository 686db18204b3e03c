package prip.base.ui.collections.entries;

/**
 * One entry of a model list: it holds the seat record it stands for.
 */
public class EntryItem {

    public Object seat;

    public EntryItem(Object seat) {
        this.seat = seat;
    }
}
