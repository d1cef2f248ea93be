/*
 * Defines an IS Info record carrying one string, which publishGuts writes after the base fields
 * and refreshGuts reads back in the same order.
 */
package DisplayGUI;

import is.Info;
import is.Istream;
import is.Ostream;
import is.Type;

public class TestSummaryIS extends Info {
    
    public static final Type type = new Type(new TestSummaryIS());
    public String dataString="";
    
    public TestSummaryIS(){
	this("TestSummaryIS");
    }
    
    protected TestSummaryIS(String name){
	super(name);
    }
    
    public void publishGuts(Ostream out){
	super.publishGuts(out);
	out.put(dataString);
    }

    public void refreshGuts(Istream in){
	super.refreshGuts(in);
	dataString = in.getString();
    }
}
