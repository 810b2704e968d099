// Stand-in for the host platform's class.
package kd.ebg.egf.common.context;

import lombok.Data;

@Data
public class EBContext {
    private static final EBContext context = new EBContext();
    private String bankLoginID;
    private String customID;

    public static EBContext getContext() {
        return context;
    }
}
