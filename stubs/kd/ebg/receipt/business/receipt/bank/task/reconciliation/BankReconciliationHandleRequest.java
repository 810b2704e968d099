// Stand-in for the host platform's class.
package kd.ebg.receipt.business.receipt.bank.task.reconciliation;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import lombok.Data;

@Data
public class BankReconciliationHandleRequest {
    private Integer taskStatus;
    private LocalDate transDate;
    private String accNo;
    private String bankVersionId;
    private List<ReconciliationDetail> details;
    private ReconciliationInfo task;
}
