package com.pellaren.wasa.bna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Main.determineListPosition gives the index at which a call sign keeps the users list sorted,
 * ignoring case.
 */
class DetermineListPositionTest {

    @Test
    void insertPositionKeepsTheListSorted() {
        assertEquals(3, Main.determineListPosition(List.of("A", "C", "E", "G", "I", "K"), "F"));

        // every sorted list of letters out of "BDFHJL", and every key from A to M, half of them
        // in lower case
        String pool = "BDFHJL";
        for (int mask = 0; mask < 1 << pool.length(); mask++) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < pool.length(); i++) {
                if ((mask & 1 << i) != 0) {
                    list.add(pool.substring(i, i + 1));
                }
            }
            for (char k = 'A'; k <= 'M'; k++) {
                String key = String.valueOf(k % 2 == 0 ? Character.toLowerCase(k) : k);
                int pos = Main.determineListPosition(list, key);
                String where = key + " into " + list + " gave " + pos;
                assertTrue(pos >= 0 && pos <= list.size(), where);
                assertTrue(pos == 0 || list.get(pos - 1).compareToIgnoreCase(key) <= 0, where);
                assertTrue(pos == list.size() || list.get(pos).compareToIgnoreCase(key) >= 0, where);
            }
        }
    }
}
