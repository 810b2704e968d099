/*
 * Sends one "queryBillOfd" query to the bank for a reconciliation request and turns the decoded
 * reply into a success response holding the returned records. doBiz runs the steps in order: pack
 * builds the message, PostUtil.sendMsg posts it, and parse reads the reply. pack puts the request
 * string as the single issueKey entry of CprDirectQueryBillOfdX1, under a head with a freshly
 * generated sequence. parse reads response.head and response.body and accepts only the result code
 * SUC0000. Apart from the static logger, no state is kept between calls.
 */
package kd.ebg.receipt.banks.cmb.opa.service.reconciliation.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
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

public class QueryBillOfd  extends AbstractBankReconciliationImpl implements IBankReconciliation {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryBillOfd.class);


    public QueryBillOfd() {
    }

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
        String accNo = bankReconciliationRequest.getAccNo();
        // The date is formatted as yyyyMMdd only for the log line; it is not sent in the body.
        String transDate = LocalDateUtil.formatDate(bankReconciliationRequest.getTransDate(), "yyyyMMdd");


        JSONObject body = new JSONObject();
        JSONArray issueKeyArray = new JSONArray();
        JSONObject issueKeyObj = new JSONObject();
        // The request string goes through unchanged as the issueKey, and the array holds exactly
        // this one entry, so each call queries a single key.
        issueKeyObj.put("issueKey",bankReconciliationRequest.getRequestStr());
        issueKeyArray.add(issueKeyObj);
        body.put("CprDirectQueryBillOfdX1",issueKeyArray);
        JSONObject head = JsonUtil.getHead("queryBillOfd", Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        logger.info("QueryBillOfd请求-明文-{}-{}-：\n{}", accNo,transDate,request.toJSONString());
        // MsgPacker turns the plain JSON into the message that is actually posted; the log line
        // above records only the plain form.
        return MsgPacker.getSendMsg(request, logger,"queryBillOfd");
    }

    @Override
    public BankReconciliationResponseEB parse(BankReconciliationRequest bankReconciliationRequest, String responseStr) {
        // Holds each element of CprDirectQueryBillOfdZ2 in order; it stays empty when that array
        // is absent or empty, and a success response is still returned.
        List<JSONObject> result = new ArrayList<>(4);
        String accNo = bankReconciliationRequest.getAccNo();
        String transDate = LocalDateUtil.formatDate(bankReconciliationRequest.getTransDate(), "yyyyMMdd");
        // The raw response is passed through MsgParser before JSON parsing, and the log line
        // records that output rather than the raw text.
        String res = MsgParser.getReceMsg(responseStr, logger);
        logger.info("QueryBillOfd响应-解密-{}-{}：{}", accNo,transDate,res);
        JSONObject resJson = JSON.parseObject(res);
        JSONObject response = resJson.getJSONObject("response");
        JSONObject head = response.getJSONObject("head");
        String resultcode = head.getString("resultcode");
        String resultmsg = head.getString("resultmsg");
        // Any other code, including a missing one that reads as null, ends the call with the
        // bank's code and message in the exception text.
        if (!"SUC0000".equals(resultcode)) {
            throw new ReceiptException(
                    String.format(ResManager.loadKDString("银行返回错误，错误代码：%1$s，错误描述：%2$s。",
                            "", "ebg-receipt-banks-cmb-opa"),resultcode,resultmsg)
            );
        }else{
            JSONObject body = response.getJSONObject("body");
            JSONArray queryBillOfdZ2Arr = body.getJSONArray("CprDirectQueryBillOfdZ2");
            // This null check lets a successful reply without CprDirectQueryBillOfdZ2 yield an
            // empty list instead of failing.
            if(queryBillOfdZ2Arr!=null && !queryBillOfdZ2Arr.isEmpty()){
                for(int i=0;i<queryBillOfdZ2Arr.size();i++){
                    JSONObject queryBillOfdZ2 = queryBillOfdZ2Arr.getJSONObject(i);
                    result.add(queryBillOfdZ2);
                }
            }
        }
        return BankReconciliationResponseEB.success(result);
    }

    /**
     * 执行业务请求。
     */
    @Override
    public BankReconciliationResponseEB doBiz(BankReconciliationRequest request) {
        try {
            String rqstStr = pack(request);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(request, rspStr);
        } catch (Exception e) {
            // Every failure from the three steps is wrapped here, including the ReceiptException
            // that parse throws for a non-SUC0000 result.
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
