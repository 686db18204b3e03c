package prip.od.shared.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NameValidatorTest {

    @Test
    void refusals() {
        assertEquals(-1, NameValidator.validate("abcdefghijklm"));
        assertEquals(-2, NameValidator.validate("ab"));
        assertEquals(-3, NameValidator.validate("ab cd"));
        assertEquals(-4, NameValidator.validate("SuperAdmin"));
        assertEquals(0, NameValidator.validate("Jörg1983"));
    }
}
