/*
 * Reads application data files named after a caller's key plus a .dat suffix, using the activity
 * from SystemManager; every name first passes through sanitizeName.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class DataManager {
    private static final String LOG_TAG = "DataManager";
    private static final String FILE_SUFFIX = ".dat";

    /**
     * Replaces each file separator with an underscore, so "a/b" with separator "/" becomes "a_b";
     * a null name throws.
     */
    public static String sanitizeName(String name) {
        return name.replace(File.separator,
                            "_");
    }

    public static InputStream openInputStream(String name)
        throws FileNotFoundException {
        name = sanitizeName(name);

        return SystemManager.getActivity().openFileInput(new StringBuffer().append(name).
                                                         append(FILE_SUFFIX).
                                                         toString());
    }

    public static boolean exists(String name) {
        name = sanitizeName(name);
        // Sanitizing again changes nothing and never yields null, so only the indexOf test below
        // applies.
        String appPrefix = sanitizeName(name);
        String [] fileList = SystemManager.getActivity().fileList();
        ArrayList result = new ArrayList();

        if (fileList != null && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                // Collects .dat files whose name contains the key and strips the suffix; the loop
                // below demands an exact match, so for key "save" the file "save2.dat" is
                // collected but rejected.
                if (fileList[i].endsWith(FILE_SUFFIX)) {
                    if ((appPrefix != null && fileList[i].indexOf(appPrefix) != -1) ||
                        appPrefix == null) {
                        result.add(fileList[i].substring(0,
                                                        fileList[i].length() -
                                                        FILE_SUFFIX.length()));
                    }
                }
            }
        }

        Iterator i = result.iterator();

        while (i.hasNext()) {
            if (((String)i.next()).equals(name)) {
                return true;
            }
        }

        return false;
    }
}
