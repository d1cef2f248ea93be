/*
 * Command-line entry that writes moduleMounts<n>.txt into the directory given as first argument,
 * for assembly indexes 0 to 3, using generalScripts.getPositionMap for each.
 */
package webscripts;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

public class getAssemblyMaps {

    public static void main(String args[]){

	if (args.length==0){
	    System.err.println("Requires target directory as first argument.");
	    System.exit(0);
	}

	String dir = args[0];

	try{

	    for(int numa=0; numa<4; numa++){
		Vector vecS = generalScripts.getPositionMap(numa);
		// Assemblies with no items get no file.
		if (vecS.size()!=0){
		    File file = new File(dir,"moduleMounts"+Integer.toString(numa)+".txt");
		    BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		    for (int i=0; i<vecS.size(); i++){
			bw.write((String)vecS.elementAt(i));
			bw.newLine();
		    }
		    bw.close();
		}
	    }
	    System.out.println("Completed.");
	}
	catch (Exception e){
	    System.err.println(e.toString());
	}

    }


}
