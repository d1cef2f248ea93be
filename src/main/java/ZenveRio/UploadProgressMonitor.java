/*
 * Starts an UploaderTask for an upload command and shows a ProgressMonitor on 0..lengthOfTask,
 * refreshed by a timer every 500 ms. start replaces the shared task field, which isBusy reads
 * under the same lock.
 */
package ZenveRio;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ProgressMonitor;
import javax.swing.Timer;

/**
 * Runs an upload command as an UploaderTask and shows its progress; Cancel stops it.
 */
public class UploadProgressMonitor {

    private Component parent;
    private UploaderTask task;

    public UploadProgressMonitor(Component parent) {
        this.parent = parent;
    }

    public synchronized boolean isBusy() {
        return task != null && !task.isDone();
    }

    public synchronized void start(int lengthOfTask, String[] command, boolean quitOnFinish) {
        final UploaderTask t = task = new UploaderTask(lengthOfTask, command, quitOnFinish);
        final ProgressMonitor monitor = new ProgressMonitor(parent, "Uploading to the SCT database",
                                                            "", 0, lengthOfTask);
        // Zero delay lets the monitor decide to pop up at the first progress update.
        monitor.setMillisToDecideToPopup(0);
        final Timer timer = new Timer(500, null);
        timer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel is seen only on the next tick, up to 500 ms later.
                if (monitor.isCanceled()) t.stop();
                monitor.setProgress(t.getCurrent());
                if (t.getMessage() != null) monitor.setNote(t.getMessage());
                // Closing the monitor and stopping the timer ends the polling once the task
                // reports done.
                if (t.isDone()) {
                    monitor.close();
                    timer.stop();
                }
            }
        });
        t.go();
        timer.start();
    }
}
