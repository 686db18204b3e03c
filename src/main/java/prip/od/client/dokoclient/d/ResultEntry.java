package prip.od.client.dokoclient.d;

/**
 * One line of the result: a text with its value, or, once a factor is set, a multiplier; a
 * line that starts a group opens a new row of the result panel.
 */
public class ResultEntry {

    private final String text;
    private final int value;
    private final boolean startsGroup;
    private int factor = 1;
    private boolean multiplier = false;

    public ResultEntry(String text, int value, boolean startsGroup) {
        this.text = text;
        this.value = value;
        this.startsGroup = startsGroup;
    }

    public void setFactor(int factor) {
        this.factor = factor;
        multiplier = true;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }

    public boolean startsGroup() {
        return startsGroup;
    }

    public boolean isMultiplier() {
        return multiplier;
    }

    public int getFactor() {
        return factor;
    }
}
