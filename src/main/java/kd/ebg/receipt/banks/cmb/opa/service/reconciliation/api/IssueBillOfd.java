/*
 * Makes one issueBillOfd round trip. pack builds the plain request from the task's account,
 * currency and date and encrypts it, doBiz posts it with PostUtil, and parse decrypts the answer,
 * checks its result code and takes out the issue key. pack and parse share no state, and parse
 * uses its request argument only for logging.
 */
package kd.ebg.receipt.banks.cmb.opa.service.reconciliation.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.util.gm.JsonUtil;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.util.gm.MsgPacker;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.util.gm.MsgParser;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.util.gm.PostUtil;
import kd.ebg.receipt.business.receipt.atom.reconciliation.AbstractBankReconciliationImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliation;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

/**
 * Asks the bank to issue the statement files of one account and date; the result is the issue key or null.
 */
public class IssueBillOfd extends AbstractBankReconciliationImpl implements IBankReconciliation {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(IssueBillOfd.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public String pack(BankReconciliationRequest bankReconciliationRequest) {
        // The account comes from the request header, not from accNo. A request without a header or
        // account stops here with a NullPointerException.
        BankAcnt acnt = bankReconciliationRequest.getHeader().getAcnt();
        // The date goes to the bank as eight digits, so 2026-12-01 becomes 20261201.
        String transDate = LocalDateUtil.formatDate(bankReconciliationRequest.getTransDate(), "yyyyMMdd");
        JSONObject issueObj = new JSONObject().fluentPut("accnbr", acnt.getAccNo()).fluentPut("ccynbr", acnt.getCurrency())
            .fluentPut("trsdat", transDate);
        // The body is a one-element array under CprDirectIssueBillOfdX1 that holds a single
        // account, currency and date record.
        JSONObject body = new JSONObject().fluentPut("CprDirectIssueBillOfdX1", new JSONArray().fluentAdd(issueObj));
        JSONObject head = JsonUtil.getHead("issueBillOfd", Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        logger.info("IssueBillOfd请求-明文-{}-{}-：\n{}", acnt.getAccNo(), transDate, request.toJSONString());
        // The return value is the Base64 ciphertext, which doBiz posts unchanged as the HTTP body.
        return MsgPacker.getSendMsg(request, logger, "issueBillOfd");
    }

    @Override
    public BankReconciliationResponseEB parse(BankReconciliationRequest bankReconciliationRequest, String responseStr) {
        // Decryption uses the same SM4 key and IV as the request. Text that is not valid Base64
        // makes the decoder throw IllegalArgumentException.
        String res = MsgParser.getReceMsg(responseStr, logger);
        logger.info("IssueBillOfd响应-解密-{}：{}", bankReconciliationRequest.getAccNo(), res);
        // The decrypted text must be a JSON object whose response key holds a head. Otherwise
        // getJSONObject gives null and the next line throws NullPointerException.
        JSONObject response = JSON.parseObject(res).getJSONObject("response");
        JSONObject head = response.getJSONObject("head");
        String resultcode = head.getString("resultcode");
        // Only SUC0000 counts as success. Any other code becomes a ReceiptException carrying the
        // code and the bank's resultmsg, and a missing code shows as null in that message.
        if (!"SUC0000".equals(resultcode)) {
            throw new ReceiptException(
                    String.format(ResManager.loadKDString("银行返回错误，错误代码：%1$s，错误描述：%2$s。",
                            "", "ebg-receipt-banks-cmb-opa"), resultcode, head.getString("resultmsg"))
            );
        }
        JSONObject body = response.getJSONObject("body");
        // A missing body, or a body without the Z1 array, is not an error; it only leaves the
        // issue key null.
        JSONArray issueBillOfdZ1Arr = body == null ? null : body.getJSONArray("CprDirectIssueBillOfdZ1");
        String issueKey = null;
        // Only the first element's issueKey is read, and an empty array is treated like a missing
        // one.
        if (issueBillOfdZ1Arr != null && !issueBillOfdZ1Arr.isEmpty()) {
            issueKey = issueBillOfdZ1Arr.getJSONObject(0).getString("issueKey");
        }
        // Success is returned even when the key is null, so the caller must check the data for
        // null to tell whether anything was issued.
        return BankReconciliationResponseEB.success(issueKey);
    }

    @Override
    public BankReconciliationResponseEB doBiz(BankReconciliationRequest request) {
        try {
            // IOException and InterruptedException from the post, ReceiptException from parse and
            // runtime errors from pack all reach the catch below.
            return parse(request, PostUtil.sendMsg(pack(request)));
        } catch (Exception e) {
            // Every exception goes through serviceException, and whatever that returns is thrown
            // in its place, including for a bank error code.
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
