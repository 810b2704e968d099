// Stand-in for the host platform's class.
package kd.ebg.egf.common.utils;

import java.util.UUID;

public class Sequence {
    public static String genSequence() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
