package DisplayGUI;

import java.io.File;
import java.io.FileFilter;

/**
 * Selects the files whose whole name matches a regular expression, such as the information
 * service's "SctData::" object files in the scratch directory that ExitPrompt counts and deletes.
 */
public class isFileFilter implements FileFilter {
  private String regex;

  public isFileFilter(String regex) {
    this.regex = regex;
  }

  public boolean accept(File file) {
    // matches() needs the whole name to fit, not just a part, and directories are never accepted.
    return file.isFile() && file.getName().matches(regex);
  }
}
