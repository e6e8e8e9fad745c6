/*
 * Turns a throwable's stack frames into display strings, keeping frames whose class name starts
 * with an accepted prefix and collapsing each run of other frames into one '...'.
 */
package nl.cynozo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StacktraceFilter {
    private List<String> acceptable = new ArrayList<String>();

    public void addAll(String names) {
        // Prefixes are split on commas as given, so spaces after commas become part of the prefix.
        acceptable.addAll(Arrays.asList(names.split(",")));
    }

    public void add(String name) {
        acceptable.add(name);
    }

    public List<String> getElements(Throwable ex) {
        List<String> out = new ArrayList<String>();
        boolean dots = false;
        for (StackTraceElement ste: ex.getStackTrace()) {
            boolean ok = false;
            for (String pack: acceptable) {
                if (ste.getClassName().startsWith(pack)) {
                    ok = true;
                }
            }

            if (ok) {
                out.add(ste.getClassName()+"."+ste.getMethodName()+"("+ste.getFileName()+":"+ste.getLineNumber()+")");
                dots = false;
            } else if (!dots) {
                out.add("...");
                dots = true;
            }
        }
        return out;
    }
}
