/*
 * Implements the fetch stage of a reconciliation task, which only asks the bank to issue a
 * statement and records the returned issue key, without downloading any content. match accepts
 * requests whose task is processing. doBiz looks up the account's currency, calls IssueBillOfd
 * with an account header and returns at most one detail carrying the key. The download handler
 * later reads that detail's fileLink as the issue key.
 */
package kd.ebg.receipt.banks.cmb.opa.service.reconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.banks.cmb.opa.service.reconciliation.api.IssueBillOfd;
import kd.ebg.receipt.business.receipt.atom.reconciliation.AbstractBankReconciliationFetchHandleImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliation;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliationHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.reconciliation.ReconciliationDownloadListDetailService;
import kd.ebg.receipt.common.framework.utils.CurrencyUtils;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 获取对账单get接口，这边仅生成文件列表，不进行实际文件内容的获取
 */

public class BankReconciliationFetchListImpl extends AbstractBankReconciliationFetchHandleImpl implements IBankReconciliationHandle {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BankReconciliationFetchListImpl.class);

    /**
     * Set by init at the start of each doBiz call and not read elsewhere in this class.
     */
    public ReconciliationDownloadListDetailService reconciliationDownloadListDetailService;

    @Override
    public boolean match(BankReconciliationHandleRequest request) {
        if (request == null) {
            return false;
        }

        if(!RequestContextUtils.isSupportReconciliation(EBContext.getContext().getBankLoginID())){
            throw new ReceiptException(ResManager.loadKDString("该银行不支持对账单", "", "ebg-receipt-banks-ceb-dc",
                new Object[0]));
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // Only the PROCESSING stage is handled here. As in the download handler, an unsupported
        // bank login throws before the status is checked.
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }

        return true;
    }

    public void init(BankReconciliationHandleRequest request) {
        this.reconciliationDownloadListDetailService = SpringContextUtil.getBean(ReconciliationDownloadListDetailService.class);
    }

    @Override
    public BankReconciliationHandleResponseEB doBiz(BankReconciliationHandleRequest request) {
        init(request);
        LocalDate transDate = request.getTransDate();
        String accNo = request.getAccNo();
        BankAcnt acnt = new BankAcnt();
        // The account must exist for the current customer ID, because its currency is read without
        // a null check.
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        String currency = mainAcnt.getCurrency();
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        acnt.setAccNo(accNo);
        // The header account is a new object carrying only the account number and the currency
        // code converted to the bank's format, not the stored account record.
        acnt.setCurrency(bankCurrency);
        List<ReconciliationDetail> result = new ArrayList<>(16);
        IBankReconciliation issueBillOfd = new IssueBillOfd();
        BankReconciliationRequest issueBillOfdRequest = BankReconciliationRequest.builder().accNo(accNo).transDate(transDate).build();
        BankHeader bankHeader = new BankHeader();
        bankHeader.setAcnt(acnt);
        issueBillOfdRequest.setHeader(bankHeader);
        BankReconciliationResponseEB iboResp = issueBillOfd.doBiz(issueBillOfdRequest);
        // The issue call's response data is taken as the issue key string.
        String issueKey = (String)iboResp.getData();
        logger.info("issueKey{}", issueKey);
        // An empty or null key yields an empty but successful result, so nothing is queued for
        // download.
        if (!StringUtils.isEmpty(issueKey)) {
            issueBillOfdRequest.setRequestStr(issueKey);
            ReconciliationDetail detail = new ReconciliationDetail();
            detail.setFileLink(issueKey);
            // The file name adds the same .tar.gz suffix that the download stage uses for
            // generated names. For example, key K1 gives K1_reconciliation_ofd.tar.gz.
            detail.setFileName(issueKey + "_reconciliation_ofd.tar.gz");
            result.add(detail);
        }

        return BankReconciliationHandleResponseEB.success(result);
    }

    public boolean isBreak() {
        return true;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

}
