package webscripts;

import ZenveRio.SCTDBInfo;

public class makeReferenceFiles implements SCTDBInfo {

    public static void main(String args[]){

	if (args.length==0){
	    System.err.println("Requires target directory as first argument.");
	    System.exit(0);
	}

	String dir = args[0];

	try{
	    for (int i=0;i<sctdaqNormalTestNames.length;i++){
		// Tests 0, 1, 10 and 11 are skipped, which also matches the empty entries in
		// makeBarrelReferenceFiles's prefix table.
		switch (i){
		// no reference files for these tests
		case 0:
		case 1:
		case 10:
		case 11:
		    break;
		default:
		    generalScripts.makeBarrelReferenceFiles(dir,i,true);
		    generalScripts.makeBarrelReferenceFiles(dir,i,false);
		    break;
		}
	    }
	    System.out.println("Completed.");
	}
	catch(Exception e){
	    System.err.println(e.toString());
	}
    }
}
