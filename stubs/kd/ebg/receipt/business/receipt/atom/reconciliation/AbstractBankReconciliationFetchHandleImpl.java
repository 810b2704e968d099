// Stand-in for the host platform's class.
package kd.ebg.receipt.business.receipt.atom.reconciliation;

public abstract class AbstractBankReconciliationFetchHandleImpl implements IBankReconciliationHandle {
}
