// Stand-in for the host platform's class.
package kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation;

import java.time.LocalDate;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class BankReconciliationRequest {
    private String accNo;
    private LocalDate transDate;
    private String requestStr;
    private BankHeader header;
}
