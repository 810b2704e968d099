/*
 * Builds the fastjson envelope the bank's requests use: a head of funcode and reqid, wrapped with
 * a body under a top-level request key.
 */
package kd.ebg.receipt.banks.cmb.opa.service.receipt.util.gm;

import com.alibaba.fastjson.JSONObject;

public class JsonUtil {
    public static JSONObject getHead(String funcode, String reqid) {
        return new JSONObject().fluentPut("funcode", funcode).fluentPut("reqid", reqid);
    }

    public static JSONObject getrequest(JSONObject head, JSONObject body) {
        return new JSONObject().fluentPut("request", new JSONObject().fluentPut("head", head).fluentPut("body", body));
    }
}
