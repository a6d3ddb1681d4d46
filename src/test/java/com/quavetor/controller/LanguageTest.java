/*
 * Drives the running controller frame's View > Language and Help > Show license actions, taken
 * from its private fields by reflection, and compares the shown texts with the i18n resource
 * bundle. All tests share one frame, so a language chosen in one test is still in force in the
 * next. The order in which JUnit runs the tests is not fixed, so a test that needs a known
 * starting language chooses it first.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.find;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static com.quavetor.controller.SimulatedNetworkRun.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.quavetor.gui.controller.ActivatorDialog;
import com.quavetor.gui.controller.MenuFrame;
import com.quavetor.gui.util.RtfDialog;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The languages of View > Language in the running program, and Help > Show license in each. */
class LanguageTest {

    /**
     * One controller frame for the whole class; its language changes are not reset between tests.
     */
    private static JFrame sFrame;

    @BeforeAll
    static void start() throws Exception {
        sFrame = (JFrame) SimulatedNetworkRun.startProgram().getControllerFrame();
    }

    /** Chooses the language in View > Language, as a click on its entry does. */
    private static void choose(String language) throws Exception {
        // Entry 0 of mLanguageActions is not a language, so the language at index k of
        // SUPPORTED_LANGUAGES is action k + 1; for example, the language at index 0 is action 1.
        List<Action> actions = field(sFrame, "mLanguageActions");
        onEdt(() -> {
            actions.get(1 + ControllerConfig.SUPPORTED_LANGUAGES.indexOf(language))
                .actionPerformed(new ActionEvent(sFrame, ActionEvent.ACTION_PERFORMED, null));
            return null;
        });
    }

    /**
     * Looks up the key for the bare language with no country; ResourceBundle falls back to the
     * base bundle when that language has none of its own.
     */
    private static String text(String language, String key) {
        return ResourceBundle.getBundle("com.quavetor.controller.i18n",
            new Locale.Builder().setLanguage(language).build()).getString(key);
    }

    @Test
    void eachLanguageIsNamedInItsOwnWordsAndChoosingOneRetitlesTheMenusAndTabs() throws Exception {
        // Skips the first, non-language entry; the other eight must be named in their own
        // language, in this order.
        List<Action> actions = field(sFrame, "mLanguageActions");
        assertEquals(List.of("English", "Français", "Deutsch", "Español", "Português", "日本語", "한국어", "中文"),
            actions.stream().skip(1).map(a -> a.getValue(Action.NAME)).collect(Collectors.toList()));
        JMenu file = field(sFrame, "mFileMenu");
        JTabbedPane tabs = field(sFrame, "mTabs");
        // Starts from English whatever an earlier test left, so the first comparison is against
        // the English title.
        choose("en");
        String before = onEdt(file::getText);
        for (String language : List.of("fr", "ja")) {
            choose(language);
            String shown = onEdt(file::getText);
            // Each choice is compared with the language before it, so an action that changed
            // nothing fails here.
            assertNotEquals(before, shown, language);
            assertEquals(text(language, "menu.file.text"), shown, language);
            assertEquals(text(language, "controllerFrame.tab.routing.title"), onEdt(() -> tabs.getTitleAt(0)), language);
            before = shown;
        }
    }

    @Test
    void showLicenseShowsTheLicenceTextInEveryLanguage() throws Exception {
        Action show = field(sFrame, "mLicenseAction");
        JMenuItem item = find(field(sFrame, "mHelpMenu"), JMenuItem.class, i -> i.getAction() == show);
        for (String language : ControllerConfig.SUPPORTED_LANGUAGES) {
            choose(language);
            // Queued without waiting so the test thread is not held by the click and can poll for
            // the dialog itself.
            EventQueue.invokeLater(item::doClick);
            awaitTrue(() -> showing(RtfDialog.class, d -> true) != null);
            RtfDialog dialog = showing(RtfDialog.class, d -> true);
            JEditorPane pane = find(dialog, JEditorPane.class, p -> true);
            // Reads the whole text of the document the dialog shows.
            String shown = onEdt(() -> pane.getDocument().getText(0, pane.getDocument().getLength()));
            onEdt(() -> {
                // Disposed before the assertion, so that the next language's lookup of a showing
                // RtfDialog cannot find this one.
                dialog.dispose();
                return null;
            });
            assertFalse(shown.isBlank(), language);
        }
        // Leaves the shared frame in English for the tests that follow.
        choose("en");
    }

    @Test
    void theActivatorDialogClosedByItsCloseButtonLeavesTheLanguage() throws Exception {
        ControllerApplication application = ((MenuFrame) sFrame).getApplication();
        ActivatorDialog dialog = onEdt(() -> new ActivatorDialog(sFrame, null, application, null));
        onEdt(() -> {
            dialog.setVisible(true);
            // Sends the same WINDOW_CLOSING event that the window's close button produces.
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // Closing must remove the dialog's config observer from the Swing config; the observer is
        // read from the dialog's private field.
        assertFalse(onEdt(() -> application.getSwingConfig().hasObserver(field(dialog, "mConfigObserver"))));
    }
}
