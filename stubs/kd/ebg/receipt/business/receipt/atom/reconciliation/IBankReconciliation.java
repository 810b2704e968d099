// Stand-in for the host platform's class.
package kd.ebg.receipt.business.receipt.atom.reconciliation;

import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;

public interface IBankReconciliation {
    String getDeveloper();

    String getBizCode();

    String getBizDesc();

    String pack(BankReconciliationRequest request);

    BankReconciliationResponseEB parse(BankReconciliationRequest request, String responseStr);

    BankReconciliationResponseEB doBiz(BankReconciliationRequest request);
}
