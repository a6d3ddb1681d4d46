package com.quavetor.controller;

import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.util.ImageLibrary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Class representing a splash screen that can drive a loading task.
 * Call the static methods {@link #show(ImageIcon, int, Runnable)} or {@link #show(ImageIcon, int, Runnable, Runnable)}
 * to use the splash screen.
 */
public class SplashScreen {
    private final int minimumDuration;
    private boolean loadingComplete = true;
    private boolean timerComplete = false;
    private Runnable onComplete;
    private JDialog dialog;

    /**
     * Displays the splash screen for a minimum duration and runs a completion task once the screen hides.
     * @param splashImage The {@link ImageIcon} to display.
     * @param minimumDuration The minimum time in milliseconds the splash screen should be displayed.
     * @param onComplete The {@link Runnable} to execute on the EDT thread after the minimum duration has elapsed.
     */
    public static void show(ImageIcon splashImage, int minimumDuration, Runnable onComplete){
        SplashScreen splashScreen = new SplashScreen(minimumDuration);
        splashScreen.display(splashImage, null, onComplete);
    }

    /**
     * Displays the splash screen for a minimum duration, runs an optional loading task, and runs a completion
     * task once both the duration and loading task have completed.
     * @param splashImage The {@link ImageIcon} to display.
     * @param minimumDuration The minimum time in milliseconds the splash screen should be displayed.
     * @param onLoading The {@link Runnable} representing the long-running task to run on the EDT thread.
     * @param onComplete The {@link Runnable} to execute on the EDT thread after the loading task and minimum duration have completed.
     */
    public static void show(ImageIcon splashImage, int minimumDuration, Runnable onLoading, Runnable onComplete) {
        SplashScreen splashScreen = new SplashScreen(minimumDuration);
        splashScreen.display(splashImage, onLoading, onComplete);
    }

    private SplashScreen(int minimumDuration) {
        this.minimumDuration = minimumDuration;
    }

    private void display(ImageIcon splashImage, Runnable onLoading, Runnable onComplete) {

        this.onComplete = onComplete;
        // With no loading task, only the timer decides when the splash hides.
        this.loadingComplete = (onLoading == null);
        this.timerComplete = false;

        dialog = new JDialog();
        // The user cannot close the dialog; it hides only through hideSplashScreen.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // Content panel
        JPanel content = (JPanel) dialog.getContentPane();
        content.setBackground(Color.white);

        // Splash image
        JLabel label = new JLabel(splashImage);

        // Determine size
        int imgWidth = splashImage.getIconWidth();
        int imgHeight = splashImage.getIconHeight();
        // The dialog is at least 450x300 even for smaller images, so a small image sits centred on
        // white.
        int width = Math.max(450, imgWidth);
        int height = Math.max(300, imgHeight);

        // Center the dialog
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centred on the primary screen. A 1920x1080 screen with a 450x300 dialog gives x=735,
        // y=390.
        int x = (screen.width - width) / 2;
        int y = (screen.height - height) / 2;
        dialog.setBounds(x, y, width, height);

        // Add components
        content.add(label, BorderLayout.CENTER);
        content.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));

        // Show the splash screen
        dialog.setUndecorated(true);
        // Setting always-on-top and then clearing it raises the splash once without keeping it
        // above later windows.
        dialog.setAlwaysOnTop(true);
        dialog.setAlwaysOnTop(false);
        dialog.setVisible(true);

        // Start the minimum duration timer
        SwingWorker<Void, Void> timerWorker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // The sleep runs off the EDT. done() runs on the EDT, so both flags are only
                // written there.
                Thread.sleep(minimumDuration);
                return null;
            }

            @Override
            protected void done() {
                timerComplete = true;
                // The timer and the loading task can finish in either order. Only the second
                // finisher, with both flags set, hides the dialog, and the visibility check stops
                // a second hide from queuing onComplete again.
                if (dialog.isVisible()) {
                    hideSplashScreen();
                }
            }
        };
        timerWorker.execute();

        // Run the loading task
        if (onLoading != null) {
            // Runs on the EDT, so a long task keeps the splash from repainting until it returns.
            SwingUtilities.invokeLater(() -> {
                onLoading.run();
                loadingComplete = true;
                if (dialog.isVisible()) {
                    hideSplashScreen();
                }
            });
        }
    }

    private void hideSplashScreen() {
        if (timerComplete && loadingComplete) {
            dialog.setVisible(false);
            dialog.dispose();

            if (onComplete != null) {
                // Queued, so it runs in a later EDT event after the dialog is disposed.
                SwingUtilities.invokeLater(onComplete);
            }
        }
    }
    
    /**
     * Demo entry that shows the splash for 5000 ms and then opens an empty frame.
     */
    public static void main(String[] args) throws QuavetorException
    {
    	class MyApp extends ControllerApplication
    	{
    		public MyApp()
    		{
    			super(new DanteController(), 0);
    		}

			public final Image getImage() throws QuavetorException
			{
				String[] locations = this.getResourceLocations();
				return ImageLibrary.loadImageHelper("images", "splashscreen.png", locations).getImage();
			}
    	}
    	
    	MyApp app = new MyApp();
    	
    	// Example usage
        SplashScreen.show(new ImageIcon(app.getImage()), 5000, () -> {
            // Main application frame
            JFrame frame = new JFrame("Main Application");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(800, 600);
            frame.setVisible(true);
        });
    }
}
