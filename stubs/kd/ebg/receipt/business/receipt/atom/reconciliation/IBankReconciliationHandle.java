// Stand-in for the host platform's class.
package kd.ebg.receipt.business.receipt.atom.reconciliation;

import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleResponseEB;

public interface IBankReconciliationHandle {
    boolean match(BankReconciliationHandleRequest request);

    BankReconciliationHandleResponseEB doBiz(BankReconciliationHandleRequest request);

    default boolean isBreak() {
        return false;
    }
}
