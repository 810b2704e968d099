// Stand-in for the host platform's class.
package kd.ebg.egf.common.framework.service.acnt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankAcntService {
    private static final BankAcntService instance = new BankAcntService();
    private final Map<String, BankAcnt> store = new ConcurrentHashMap<>();

    public static BankAcntService getInstance() {
        return instance;
    }

    public void save(String customID, BankAcnt acnt) {
        store.put(customID + "/" + acnt.getAccNo(), acnt);
    }

    public BankAcnt selectByCustomIDAndAccNo(String accNo, String customID) {
        return store.get(customID + "/" + accNo);
    }
}
