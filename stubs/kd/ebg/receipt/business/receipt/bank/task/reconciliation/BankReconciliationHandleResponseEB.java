// Stand-in for the host platform's class.
package kd.ebg.receipt.business.receipt.bank.task.reconciliation;

import java.util.List;

import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor(staticName = "success")
public class BankReconciliationHandleResponseEB {
    private List<ReconciliationDetail> details;
}
