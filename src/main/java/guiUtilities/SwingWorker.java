package guiUtilities;

/**
 * Runs construct() on a thread of its own once start() is called.
 */
public abstract class SwingWorker {
    private Thread thread;

    public abstract Object construct();

    public void start() {
        thread = new Thread(new Runnable() {
            public void run() {
                construct();
            }
        });
        thread.start();
    }
}
