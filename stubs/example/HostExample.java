// Example of the host platform's part: runs one reconciliation task through the plug-in's handlers, as the platform does.
package example;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.banks.cmb.opa.service.reconciliation.BankReconciliationDownloadImpl;
import kd.ebg.receipt.banks.cmb.opa.service.reconciliation.BankReconciliationFetchListImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliationHandle;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;

public class HostExample {
    public static void main(String[] args) {
        setHostContext(args[0]);
        BankReconciliationHandleRequest task = newTask(args[0], LocalDate.parse(args[1]));
        List<ReconciliationDetail> issued = runRound(task);
        if (issued.isEmpty()) {
            System.out.println("No statements found for " + args[0] + " on " + args[1]);
            return;
        }
        task.setTaskStatus(TaskStatus.DOWNLOADING.getId());
        task.setDetails(issued);
        for (ReconciliationDetail detail : runRound(task)) {
            System.out.println("Statement " + detail.getFileName() + " of " + detail.getTransDate());
        }
        System.out.println("Stored in " + FileStorageUtil.getReconciliationFileBakPathByAccNoAndDate(task.getBankVersionId(), args[0], args[1]));
    }

    public static void setHostContext(String accNo) {
        EBContext.getContext().setBankLoginID("example-login");
        EBContext.getContext().setCustomID("example-customer");
        RequestContextUtils.setSupportReconciliation("example-login");
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        acnt.setCurrency("CNY");
        BankAcntService.getInstance().save("example-customer", acnt);
    }

    public static BankReconciliationHandleRequest newTask(String accNo, LocalDate date) {
        BankReconciliationHandleRequest task = new BankReconciliationHandleRequest();
        task.setTaskStatus(TaskStatus.PROCESSING.getId());
        task.setAccNo(accNo);
        task.setTransDate(date);
        task.setBankVersionId("CMB_OPA");
        ReconciliationInfo info = new ReconciliationInfo();
        info.setTransDate(date);
        task.setTask(info);
        return task;
    }

    static List<ReconciliationDetail> runRound(BankReconciliationHandleRequest task) {
        List<ReconciliationDetail> details = new ArrayList<>();
        for (IBankReconciliationHandle handler : List.of(new BankReconciliationFetchListImpl(), new BankReconciliationDownloadImpl())) {
            if (handler.match(task)) {
                details.addAll(handler.doBiz(task).getDetails());
                if (handler.isBreak()) {
                    break;
                }
            }
        }
        return details;
    }
}
