// Stand-in for the host platform's class.
package kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BankReconciliationResponseEB {
    private Object data;

    public static BankReconciliationResponseEB success(Object data) {
        return new BankReconciliationResponseEB(data);
    }
}
