package com.pellaren.wasa.gui;

import javax.swing.SwingUtilities;

public class Wasa {

    /**
     * invokeLater returns at once, so the main thread prints and ends while the queued runnables
     * run on the event thread in the order queued: the frame is built before the AWT2 line prints.
     */
    public static void main(String[] args) {
        // Activate the call to our code to run on the AWT threads,
        // i.e. the GUI Thread -> will use an EDT
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                System.out.println("Thread on AWT " + Thread.currentThread());
                createAndShowMainFrame();
            }

        });
        System.out.println("Hello World on " + Thread.currentThread());
        

        // Here we also make a call, but this time just an anonymous Runnable
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                System.out.println("Thread on AWT2 " + Thread.currentThread());
            }

        });
        System.out.println("EXIT");

    }

    private static void createAndShowMainFrame() {
        MainFrame f = new MainFrame();
        WasaApp.setWasaMainFrame(f);
        f.init();
        f.setVisible(true);
    }
}
