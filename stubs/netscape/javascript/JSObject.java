// Stand-in for the browser's LiveConnect bridge (netscape.javascript.JSObject), which JDK 17 lacks.
// Only the members INTChat calls; it does the browser's part plainly by printing each call and its arguments.
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject
{
	public static JSObject getWindow(Applet applet)
	{
		return new JSObject();
	}

	public Object call(String function, Object[] args)
	{
		System.out.println("JS call " + function + (args == null ? "()" : Arrays.asList(args).toString()));
		return null;
	}
}
