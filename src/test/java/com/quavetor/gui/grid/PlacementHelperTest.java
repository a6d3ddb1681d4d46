/*
 * Checks that a PlacementHelper built with true as its second argument remaps arrow keys through
 * invert so that each arrow moves an item on screen the way it points. For each plain and keypad
 * arrow, the step of the remapped key in tree coordinates is passed through place and compared
 * with the arrow's own screen step.
 */
package com.quavetor.gui.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class PlacementHelperTest {

    /** A one-pixel step in the tree's own coordinates for each arrow key. */
    private static final Map<Integer, Point> STEPS = Map.of(
            KeyEvent.VK_LEFT, new Point(-1, 0), KeyEvent.VK_RIGHT, new Point(1, 0),
            KeyEvent.VK_UP, new Point(0, -1), KeyEvent.VK_DOWN, new Point(0, 1),
            KeyEvent.VK_KP_LEFT, new Point(-1, 0), KeyEvent.VK_KP_RIGHT, new Point(1, 0),
            KeyEvent.VK_KP_UP, new Point(0, -1), KeyEvent.VK_KP_DOWN, new Point(0, 1));

    @Test
    void arrowKeysOnTheRotatedTreeMoveTheWayTheyPointOnScreen() {
        PlacementHelper placement = new PlacementHelper(new Rectangle(0, 0, 100, 40), true);
        Point origin = placement.place(new Point(20, 20));
        for (Map.Entry<Integer, Point> key : STEPS.entrySet()) {
            KeyEvent e = new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, key.getKey(), KeyEvent.CHAR_UNDEFINED);
            // If invert returned a key that is not in STEPS, get would give null and the test
            // would fail here.
            Point step = STEPS.get(placement.invert(e).getKeyCode());
            // the step the remapped key takes in the tree, as it shows on screen
            Point moved = placement.place(new Point(20 + step.x, 20 + step.y));
            // For example, right arrow must map to some key whose tree step, once placed, moves
            // (1, 0) on screen. The key's text names the failing key in the message.
            assertEquals(key.getValue(), new Point(moved.x - origin.x, moved.y - origin.y), KeyEvent.getKeyText(key.getKey()));
        }
    }
}
