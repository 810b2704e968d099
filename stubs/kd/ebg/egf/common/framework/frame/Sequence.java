// Stand-in for the host platform's class.
package kd.ebg.egf.common.framework.frame;

public class Sequence extends kd.ebg.egf.common.utils.Sequence {
}
