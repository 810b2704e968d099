// Stand-in for the host platform's class.
package kd.ebg.receipt.common.framework.services.reconciliation;

public class ReconciliationDownloadListDetailService {
}
