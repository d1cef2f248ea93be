package ZenveRio;

import guiUtilities.SwingWorker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Runs an upload command in a SwingWorker thread and tracks its progress.
 */
public class UploaderTask {
		
    private int lengthOfTask;
    private volatile int current = 0;
    private volatile boolean done = false;
    private volatile boolean cancelled = false;
    private volatile String statMessage;
    
    private String command;
    /** The command as an argument list, run as given with no shell; null for a command line. */
    private String[] commandArgs;
    private boolean quitOnFinish;
    
    /**
     * Commands naming a 14-digit .jassm file are assembly uploads, which changes how progress is
     * counted in the final message.
     */
    Pattern assemblyFilePattern = Pattern.compile(".*\\d{14}\\.jassm.*");
    private boolean isAssemblyUpload;
    /*
     * Constructor
     */
        public UploaderTask(int lengthOfTask,
                            String command, boolean quitOnFinish) {
        	
	    this.lengthOfTask = lengthOfTask;
	    this.command = command;
	    this.quitOnFinish = quitOnFinish;
	    
	    isAssemblyUpload = assemblyFilePattern.matcher(command).matches();
        }

        public UploaderTask(int lengthOfTask,
                            String[] commandArgs, boolean quitOnFinish) {
	    this(lengthOfTask, String.join(" ", commandArgs), quitOnFinish);
	    this.commandArgs = commandArgs;
        }

        public void go() {
	    final SwingWorker worker = new SwingWorker() {
		    public Object construct() {
			// Progress flags are reset here so go() can be called again on the same task.
			current = 0;
			done = false;
			cancelled = false;
			statMessage = null;
			return new ActualTask();
		    }
		};
	    worker.start();
        }

    /*
     * Returns the total amount of work to be done.
     */
        public int getLengthOfTask() {
	    return lengthOfTask;
        }

    /*
     * Returns how much work has been done.
     */
        public int getCurrent() {
	    return current;
        }

	public void stop() {
	    cancelled = true;
	    statMessage = null;
        }

	/*
	 * Returns whether the task has completed.
	 */
	public boolean isDone() {
	    return done;
        }

	/*
	 * Returns the most recent status message, or null
	 * if there is no current status message.
	 */
	public String getMessage() {
	    return statMessage;
        }

    
    /*
     * The actual long running task.  This runs in a SwingWorker thread.       
     */
    class ActualTask {
    	Pattern d14Pattern = Pattern.compile(".*(\\d{14}).*");
    	Pattern assemblyPattern = Pattern.compile("^Item assembled.*");
    	
	    ActualTask() {
		BufferedReader input = null;
		Process process = null;
		
		try {
			// An argument list runs as given. A command line runs on Linux through /bin/sh -c so shell
			// syntax in it works; elsewhere exec splits it on whitespace.
			if (commandArgs != null) {
				process = Runtime.getRuntime().exec(commandArgs);
			} else if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0) {
				String cmd[] = {"/bin/sh", "-c", command};
				process = Runtime.getRuntime().exec(cmd);
			} else {
				process = Runtime.getRuntime().exec(command);
			}
	
			input = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// The error stream is passed on alongside, so a command writing much to it never blocks.
			final InputStream errors = process.getErrorStream();
			new Thread() { public void run() { try { errors.transferTo(System.err); } catch (Exception e) { } } }.start();
			
			String line = input.readLine();
	        // The first output line is only echoed, never matched against the progress patterns.
	        if (line != null) System.out.println(line);
	        
                // Reading stops once current reaches lengthOfTask, even if the process writes more
                // output.
                while (!cancelled && line != null && current < lengthOfTask) {
                    line = input.readLine();
                    
                    if (line != null) {
                    	System.out.println(line);
                    
                    	Matcher m = d14Pattern.matcher(line);
                    
                    		// The last 14-digit number seen on a line becomes the status message
                    		// shown to the user.
                    		if (m.matches())
	                    		statMessage = line.substring(m.start(1), m.end(1));
	             		
	                 	m = assemblyPattern.matcher(line);
	                    
	                    // Each committed transaction or assembled item counts as one completed
	                    // unit.
	                    if (line.indexOf("DB transaction commited.") != -1 || m.matches())
	                    	current += 1;
	                }
                }
                	
                
                input.close();
                
		if (cancelled && process != null) {
		    process.destroy();
		}
		done = true;
		
	    } catch (Exception e) {
	    	System.out.println("SctGUI::UploaderTask error " + e.toString());
	    	done = true;
	    }
	    
	    // An assembly upload counts one more step than items reported; for example lengthOfTask 4
	    // is shown as 3 items, and 4 completed steps also as 3.
	    int numToUpload = isAssemblyUpload ? lengthOfTask - 1 : lengthOfTask;
	    int completed = current;
	    
	    if (isAssemblyUpload && completed == lengthOfTask)
    	 	completed -= 1;
    	 	
	    String msg = isAssemblyUpload ? "items" : "tests";
	    
	    String finalMessage = Integer.toString(completed) + " " + msg + " out of " + Integer.toString(numToUpload);

	    if (cancelled)
			JOptionPane.showMessageDialog(null, "Uploader Task Cancelled!\nYou had uploaded " + finalMessage);
		else {
			String finalStatusS = "Uploader Task Completed.\nYou had uploaded " + finalMessage;

			if (current < lengthOfTask)
				finalStatusS += "\nOne or more uploads FAILED. Please check the log files in your upload directory.";

			JOptionPane.showMessageDialog(null, finalStatusS);
		}

	    // Exits the whole JVM once the dialog is dismissed.
	    if (quitOnFinish)
			System.exit(0);
	}
    }
}
