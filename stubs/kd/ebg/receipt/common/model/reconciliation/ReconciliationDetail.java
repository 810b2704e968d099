// Stand-in for the host platform's class.
package kd.ebg.receipt.common.model.reconciliation;

import java.time.LocalDate;

import lombok.Data;

@Data
public class ReconciliationDetail {
    private String fileLink;
    private String fileName;
    private LocalDate transDate;
}
