// Stand-in for the host platform's class.
package kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor(staticName = "success")
public class BankReconciliationResponseEB {
    private Object data;
}
