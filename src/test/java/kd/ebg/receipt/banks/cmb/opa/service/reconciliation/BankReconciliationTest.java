/*
 * Drives the reconciliation handlers end to end against OpaBankServer on a loopback port. Setup
 * gives that server a temp folder holding two statement files for one account and date, points
 * cmb.opa.url at it and registers the host context. The tests fetch an issue key, download the
 * files into storage, check the error code for an unknown key and check which tasks each handler's
 * match accepts. The server, the system properties and EBContext's login are static and shared by
 * all tests, so the test that changes the login restores it in finally.
 */
package kd.ebg.receipt.banks.cmb.opa.service.reconciliation;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bankstub.OpaBankServer;
import example.HostExample;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.banks.cmb.opa.service.reconciliation.api.QueryBillOfd;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;

class BankReconciliationTest {
    /**
     * ACC is both the account number sent as accnbr and the folder name OpaBankServer looks under.
     */
    private static final String ACC = "6225880000000001";
    /**
     * DATE formats to 20261201, the folder created in startBank and the trsdat the issue request
     * sends.
     */
    private static final LocalDate DATE = LocalDate.of(2026, 12, 1);
    @TempDir
    static Path tmp;
    static HttpServer bank;

    @BeforeAll
    static void startBank() throws IOException {
        // OpaBankServer resolves data/<accnbr>/<trsdat>, so only DATE has files and
        // DATE.plusDays(1) has none.
        Path day = Files.createDirectories(tmp.resolve("data/" + ACC + "/20261201"));
        Files.writeString(day.resolve("a.txt"), "statement a");
        Files.writeString(day.resolve("b.txt"), "statement b");
        // Port 0 lets the system choose a free port, and the next line reads the real one back
        // from the server's address.
        bank = OpaBankServer.start(0, tmp.resolve("data"));
        // This is set before any request is made, because OpaConfig.get reads system properties
        // again on each call.
        System.setProperty("cmb.opa.url", "http://localhost:" + bank.getAddress().getPort() + "/");
        System.setProperty("ebg.receipt.storage", tmp.resolve("storage").toString());
        // Registers example-login as a reconciliation login and saves ACC with currency CNY under
        // example-customer.
        HostExample.setHostContext(ACC);
    }

    @AfterAll
    static void stopBank() {
        bank.stop(0);
    }

    /**
     * Builds a new task for ACC on DATE, then sets the given status and details. The details may
     * be null, as the fetch tests pass.
     */
    static BankReconciliationHandleRequest task(TaskStatus status, List<ReconciliationDetail> details) {
        BankReconciliationHandleRequest request = HostExample.newTask(ACC, DATE);
        request.setTaskStatus(status.getId());
        request.setDetails(details);
        return request;
    }

    @Test
    void fetchKeepsTheIssueKeyOrNothing() {
        BankReconciliationFetchListImpl fetch = new BankReconciliationFetchListImpl();
        // A PROCESSING task with no details is the one fetch's match must accept.
        BankReconciliationHandleRequest request = task(TaskStatus.PROCESSING, null);
        assertTrue(fetch.match(request));
        List<ReconciliationDetail> details = fetch.doBiz(request).getDetails();
        assertEquals(1, details.size());
        // The issue key is random for each issue, so the test checks how the file name relates to
        // the file link, not a fixed value.
        assertTrue(details.get(0).getFileName().startsWith(details.get(0).getFileLink()));
        // The next day has no folder, so no Z1 array comes back, the key is null and fetch returns
        // an empty list rather than failing.
        assertTrue(fetch.doBiz(HostExample.newTask(ACC, DATE.plusDays(1))).getDetails().isEmpty());
    }

    @Test
    void downloadMovesTheStatementsIntoStorage() throws IOException {
        // A new fetch runs here so this test does not depend on test order, and its details feed
        // the download task.
        List<ReconciliationDetail> issued = new BankReconciliationFetchListImpl().doBiz(task(TaskStatus.PROCESSING, null)).getDetails();
        BankReconciliationDownloadImpl download = new BankReconciliationDownloadImpl();
        BankReconciliationHandleRequest request = task(TaskStatus.DOWNLOADING, issued);
        assertTrue(download.match(request));
        List<ReconciliationDetail> files = download.doBiz(request).getDetails();
        // The names are sorted before comparing because the directory listing order of the files
        // is not fixed.
        assertEquals(List.of("a.txt", "b.txt"), files.stream().map(ReconciliationDetail::getFileName).sorted().collect(Collectors.toList()));
        files.forEach(detail -> assertEquals(DATE, detail.getTransDate()));
        // The storage path is keyed by bank version CMB_OPA, the account and the date as
        // yyyy-MM-dd, the values newTask and DATE give.
        Path dir = Paths.get(FileStorageUtil.getReconciliationFileBakPathByAccNoAndDate("CMB_OPA", ACC, "2026-12-01"));
        assertEquals("statement a", Files.readString(dir.resolve("a.txt")));
        assertEquals("statement b", Files.readString(dir.resolve("b.txt")));
    }

    @Test
    void queryWithAnUnknownIssueKeyFailsWithTheBankCode() {
        // The issue key travels in requestStr. The key unknown was never issued, so the answer
        // carries ERR0001.
        BankReconciliationRequest request = BankReconciliationRequest.builder().accNo(ACC).transDate(DATE).requestStr("unknown").build();
        RuntimeException e = assertThrows(RuntimeException.class, () -> new QueryBillOfd().doBiz(request));
        // The bank code is checked only through the message of the rewrapped exception, which is
        // also the assertion's failure text.
        assertTrue(e.getMessage().contains("ERR0001"), e.getMessage());
    }

    @Test
    void matchTakesOnlyItsOwnTasksOfAReconciliationLogin() {
        BankReconciliationFetchListImpl fetch = new BankReconciliationFetchListImpl();
        BankReconciliationDownloadImpl download = new BankReconciliationDownloadImpl();
        // A null task is rejected by both handlers.
        assertFalse(fetch.match(null));
        assertFalse(download.match(null));
        // Each handler accepts only its own status: fetch takes PROCESSING and download takes
        // DOWNLOADING.
        assertFalse(fetch.match(task(TaskStatus.DOWNLOADING, null)));
        assertFalse(download.match(task(TaskStatus.PROCESSING, null)));
        String login = EBContext.getContext().getBankLoginID();
        // With a login that is not registered for reconciliation, match throws ReceiptException
        // instead of returning false, even for the handler's own status.
        EBContext.getContext().setBankLoginID("other");
        try {
            assertThrows(ReceiptException.class, () -> fetch.match(task(TaskStatus.PROCESSING, null)));
            assertThrows(ReceiptException.class, () -> download.match(task(TaskStatus.DOWNLOADING, null)));
        } finally {
            // The original login is restored so the other tests, which share the static context,
            // still run as example-login.
            EBContext.getContext().setBankLoginID(login);
        }
    }
}
