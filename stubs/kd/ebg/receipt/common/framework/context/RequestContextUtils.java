// Stand-in for the host platform's class.
package kd.ebg.receipt.common.framework.context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RequestContextUtils {
    private static final Set<String> supported = ConcurrentHashMap.newKeySet();

    public static boolean isSupportReconciliation(String bankLoginID) {
        return bankLoginID != null && supported.contains(bankLoginID);
    }

    public static void setSupportReconciliation(String bankLoginID) {
        supported.add(bankLoginID);
    }
}
