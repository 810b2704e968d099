// Stand-in for the host platform's class.
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;

public class FileStorageUtil {
    private static String root() {
        return System.getProperty("ebg.receipt.storage", System.getProperty("java.io.tmpdir") + File.separator + "ebg-receipt")
            + File.separator + "reconciliation";
    }

    public static String getReconciliationFileBakPath(String bankLoginID) {
        return root() + File.separator + "bak" + File.separator + bankLoginID;
    }

    public static String getReconciliationFileBakPathByAccNoAndDate(String bankVersionId, String accNo, String date) {
        return String.join(File.separator, root(), bankVersionId, accNo, date);
    }
}
