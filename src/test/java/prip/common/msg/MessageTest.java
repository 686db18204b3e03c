/*
 * Checks that a Message survives toLine and parse field for field, even with colons, backslashes
 * and line breaks inside fields, and that parse refuses malformed lines.
 */
package prip.common.msg;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MessageTest {

    @Test
    void fieldsSurviveTheLineAndBadLinesAreRefused() {
        Message out = new Message("CT", "Hallo: a\\b");
        out.addInt(-7);
        out.addString("zwei\nZeilen");
        Message in = new Message();
        assertTrue(in.parse(out.toLine()));
        assertEquals("CT", in.getType());
        assertEquals(3, in.getCount());
        assertEquals("Hallo: a\\b", in.getString(0));
        assertEquals(-7, in.getInt(1));
        assertEquals("zwei\nZeilen", in.getString(2));

        // A line must open with a colon, so this one is refused.
        assertFalse(in.parse("CT:no leading colon"));
        assertFalse(in.parse(":CT:dangling\\"));
        assertEquals("CT", in.getType(), "a refused line changes nothing");
    }
}
