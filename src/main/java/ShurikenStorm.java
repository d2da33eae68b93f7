import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * startApp also runs again when the MIDlet resumes after pauseApp, so each call builds a fresh
 * GameCanvas.
 */
public class ShurikenStorm extends MIDlet {

    private GameCanvas game;

    /** Starts the game */
    protected void startApp() throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);
        GameCanvas.initResources();
        game = new GameCanvas(this); // Create an instance of GameCanvas
        display.setCurrent(game); // Show the game screen
    }

    /** MIDlet pauseApp method */
    protected void pauseApp() {
        notifyPaused();
    }

    /** MIDlet destroyApp method */
    protected void destroyApp(boolean unconditional) throws
      MIDletStateChangeException {

        // After notifyDestroyed the application manager treats the MIDlet as destroyed and will
        // not call destroyApp for it.
        notifyDestroyed();
    }

    /** Quit the game */
    public void quit() {
        try {
            destroyApp(true); // The argument has no effect
        } catch (MIDletStateChangeException ex) {
        }
    }
}
