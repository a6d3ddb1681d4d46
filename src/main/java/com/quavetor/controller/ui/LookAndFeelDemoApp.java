/*
 * Shows a Swing window filled with sample widgets (menus, buttons, check boxes, radio buttons, a
 * spinner, a table and a form) so that themes from ThemeSelector can be compared. main selects the
 * dark theme and then builds the frame on the Swing event thread. The constructor places a menu
 * panel, a left column of controls and a center table-and-form panel in a BorderLayout. View menu
 * actions switch themes at runtime, and its Toggle Components item flips a shared flag and
 * recursively enables or disables the content pane's components while keeping the View menu
 * usable.
 */
package com.quavetor.controller.ui;

import com.quavetor.gui.themes.ThemeSelector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * LookAndFeelDemoApp is a sample application demonstrating the use of the Swing L&F library.
 * 
 */
public class LookAndFeelDemoApp extends JFrame {
    private static final long serialVersionUID = 1L;

    /**
     * Tracks the state last applied by toggleComponents; it starts true because every component
     * starts enabled, and each Toggle Components click flips it.
     */
    private boolean componentsEnabled = true;
    /**
     * Walks the container depth-first, handling each nested Container before setting the component
     * itself, so every descendant gets the same state. A JMenuBar is not recursed into; only its
     * top-level menus change, and the one titled View is skipped so the toggle item stays
     * reachable.
     */
    private void toggleComponents(Container container, boolean enable) {
        for (Component component : container.getComponents()) {
            if (component instanceof JMenuBar) {
                JMenuBar menuBar = (JMenuBar) component;
                for (int i = 0; i < menuBar.getMenuCount(); i++) {
                    JMenu menu = menuBar.getMenu(i);
                    if (!menu.getText().equals("View")) {
                        // Don't disable the "View" menu
                        menu.setEnabled(enable);
                    }
                }
            } else if (component instanceof Container) {
                toggleComponents((Container) component, enable);
            }
            if (!(component instanceof JMenuBar)) {
                // Don't disable the menu bar
                component.setEnabled(enable);
            }
        }
    }

    /**
     * Menu action that applies one theme: name is the menu label, and theme is the key passed to
     * ThemeSelector.selectTheme.
     */
    private final class ThemeSelect extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ThemeSelect(String name, String theme) {
            super(name);
            mThemeKey = theme;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // ThemeSelector.init is called whenever mThemeInitialized is false, and the theme key
            // is selected before updateUI is called.
            if (!mThemeInitialized) {
                ThemeSelector.init();
            }

            ThemeSelector.selectTheme(mThemeKey);

            ThemeSelector.updateUI();
        }

        private String mThemeKey;

    }

    /**
     * Read by ThemeSelect to decide whether to call ThemeSelector.init first; it is false at
     * construction.
     */
    private boolean mThemeInitialized = false;
    
    public LookAndFeelDemoApp() {
        initUI();
    }

    private void initUI() {
        setTitle("LookAndFeel Demo App");
        setSize(800, 600);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Passing null centers the 800 by 600 frame on the screen.
        setLocationRelativeTo(null);

        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel topPanel = createTopPanel();
        JPanel leftPanel = createLeftPanel();
        JPanel centerPanel = createCenterPanel();

        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(leftPanel, BorderLayout.WEST);
        mainPanel.add(centerPanel, BorderLayout.CENTER);

        // The panel goes into the frame's content pane, which toggleComponents later walks.
        add(mainPanel);
    }

    private JPanel createTopPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JMenuBar menuBar = new JMenuBar();
        
        JMenu fileMenu = new JMenu("File");
        JMenu viewMenu = new JMenu("View");
        JMenu optionsMenu = new JMenu("Options");
        JMenu helpMenu = new JMenu("Help");
        JMenuItem newMenuItem = new JMenuItem("New");
        JMenuItem openMenuItem = new JMenuItem("Open");
        JMenuItem exitMenuItem = new JMenuItem("Exit");
        
        fileMenu.add(newMenuItem);
        fileMenu.add(openMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(exitMenuItem);

        JCheckBoxMenuItem showToolbar = new JCheckBoxMenuItem("Show Toolbar", true);
        JCheckBoxMenuItem showStatusbar = new JCheckBoxMenuItem("Show Status Bar", true);
        JMenuItem toggleComponentsItem = new JMenuItem("Toggle Components");

        // Flips the shared flag first, then applies the new value to the whole content pane.
        toggleComponentsItem.addActionListener(event -> {

            componentsEnabled = !componentsEnabled;
            toggleComponents(getContentPane(), componentsEnabled);
        });

        viewMenu.add(showToolbar);
        viewMenu.add(showStatusbar);
        viewMenu.add(toggleComponentsItem);
        viewMenu.add(new ThemeSelect("Dark", "dark"));
        viewMenu.add(new ThemeSelect("Light", "light"));

        JRadioButtonMenuItem option1 = new JRadioButtonMenuItem("Option 1", true);
        JRadioButtonMenuItem option2 = new JRadioButtonMenuItem("Option 2");
        
        // The group keeps the two radio items mutually exclusive, with Option 1 selected at start.
        ButtonGroup optionsGroup = new ButtonGroup();
        optionsGroup.add(option1);
        optionsGroup.add(option2);
        
        optionsMenu.add(option1);
        optionsMenu.add(option2);


        // This menu is added to the bar now and again below, and the second add moves it to the
        // end, so the final order is File, View, Options, Popups, Help.
        JMenu popupMenu = new JMenu("Popups");
        menuBar.add(popupMenu);

        JMenuItem infoItem = new JMenuItem("Show Info Dialog");
        JMenuItem warningItem = new JMenuItem("Show Warning Dialog");
        JMenuItem errorItem = new JMenuItem("Show Error Dialog");
        JMenuItem questionItem = new JMenuItem("Show Question Dialog");

        // Add menu items to the popupMenu
        popupMenu.add(infoItem);
        popupMenu.add(warningItem);
        popupMenu.add(errorItem);
        popupMenu.add(questionItem);

        // Set the menuBar as the main menu of the GUI
        setJMenuBar(menuBar);

        infoItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null parent shows the dialog centered on the screen rather than over this
                // frame.
                JOptionPane.showMessageDialog(null, "This is an Information message.", "Information",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });

        warningItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(null, "This is a Warning message.", "Warning",
                        JOptionPane.WARNING_MESSAGE);
            }
        });

        errorItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(null, "This is an Error message.", "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        });

        questionItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The Yes/No choice returned by showConfirmDialog is discarded.
                JOptionPane.showConfirmDialog(null, "Is this a Question message?", "Question",
                        JOptionPane.YES_NO_OPTION);
            }
        });

        menuBar.add(fileMenu);
        menuBar.add(viewMenu);
        menuBar.add(optionsMenu);
        menuBar.add(popupMenu);
        menuBar.add(helpMenu);
        
        panel.add(menuBar, BorderLayout.NORTH);
        
        // Exit terminates the whole JVM with status 0.
        exitMenuItem.addActionListener(event -> System.exit(0));

        return panel;
    }

    private JPanel createLeftPanel() {
        JPanel panel = new JPanel();
        // Y_AXIS stacks the controls vertically, and 10-pixel struts separate the groups.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(new JLabel("Buttons:"));
        JButton defaultButton = new JButton("Button 1 (default)");
        // As the root pane's default button, this one is activated when Enter is pressed in the
        // frame.
        getRootPane().setDefaultButton(defaultButton);
        panel.add(defaultButton);
        panel.add(new JButton("Button 2"));
        panel.add(new JToggleButton("Toggle Button 2"));

        panel.add(Box.createVerticalStrut(10));

        panel.add(new JLabel("Check Boxes:"));
        panel.add(new JCheckBox("Option 1"));
        panel.add(new JCheckBox("Option 2"));

        panel.add(Box.createVerticalStrut(10));

        panel.add(new JLabel("Radio Buttons:"));
        ButtonGroup radioGroup = new ButtonGroup();
        JRadioButton radio1 = new JRadioButton("Choice 1");
        JRadioButton radio2 = new JRadioButton("Choice 2");
        radioGroup.add(radio1);
        radioGroup.add(radio2);
        panel.add(radio1);
        panel.add(radio2);

        panel.add(Box.createVerticalStrut(10));
        
        panel.add(new JLabel("Spinner:"));
        // Starts at 50, allows 0 to 100, and steps by 1.
        JSpinner numberSpinner = new JSpinner(new SpinnerNumberModel(50, 0, 100, 1));
        // BoxLayout stretches a component up to its maximum size, so capping it at the preferred
        // size stops the spinner from filling the column.
        numberSpinner.setMaximumSize(numberSpinner.getPreferredSize());
        panel.add(numberSpinner);

        return panel;
    }

    private JPanel createCenterPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        String[] columnNames = { "Name", "Age", "Gender" };
        Object[][] data = {
                { "John", 25, "Male" },
                { "Anna", 30, "Female" },
                { "Steve", 20, "Male" }
        };
        // DefaultTableModel reports every cell as editable, so the sample rows can be changed in
        // place.
        JTable table = new JTable(new DefaultTableModel(data, columnNames));
        JScrollPane tableScrollPane = new JScrollPane(table);
        panel.add(tableScrollPane, BorderLayout.CENTER);

        JPanel formPanel = new JPanel();
        // 3 rows by 2 columns with 5-pixel gaps; the label and field pairs below fill it row by
        // row, one pair per row.
        formPanel.setLayout(new GridLayout(3, 2, 5, 5));
        formPanel.setBorder(BorderFactory.createTitledBorder("Form"));
        formPanel.add(new JLabel("Name:"));
        JTextField nameField = new JTextField();
        formPanel.add(nameField);
        formPanel.add(new JLabel("Age:"));
        JTextField ageField = new JTextField();
        formPanel.add(ageField);
        formPanel.add(new JLabel("Gender:"));
        JComboBox<String> genderComboBox = new JComboBox<>(new String[] { "Male", "Female" });
        formPanel.add(genderComboBox);

        // The form sits under the table, which takes the remaining center space.
        panel.add(formPanel, BorderLayout.SOUTH);

        return panel;
    }

    public static void main(String[] args) {

        // The theme is initialized and set to dark before the frame is created.
        ThemeSelector.init();

        ThemeSelector.selectTheme("dark");

        // The frame is created and shown on the Swing event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            LookAndFeelDemoApp app = new LookAndFeelDemoApp();
            app.setVisible(true);
        });
    }
    
}
