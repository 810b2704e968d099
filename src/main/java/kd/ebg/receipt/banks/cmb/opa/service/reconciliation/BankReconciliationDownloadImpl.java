/*
 * Implements the download stage of a reconciliation task, turning the issue key left by the fetch
 * stage into statement files on disk. The flow is linear. match accepts only requests whose task
 * is downloading. doBiz reads the issue key from the first request detail and asks QueryBillOfd
 * for the download entries. It downloads each archive into a per-date folder for the bank login,
 * then unpacks it with readAndExtractTar into a folder named after the issue key. Finally it moves
 * every extracted file up into the account's backup folder and reports each file it moved.
 */
package kd.ebg.receipt.banks.cmb.opa.service.reconciliation;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.banks.cmb.opa.service.reconciliation.api.QueryBillOfd;
import kd.ebg.receipt.business.receipt.atom.reconciliation.AbstractBankReconciliationDownloadHandleImpl;
import kd.ebg.receipt.business.receipt.atom.reconciliation.IBankReconciliationHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.reconciliation.BankReconciliationHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationDetail;
import kd.ebg.receipt.common.model.reconciliation.ReconciliationInfo;
import kd.ebg.receipt.common.utils.DownloadUtils;
import kd.ebg.receipt.common.utils.FileCommonUtils;

/**
 * @description: 下载对账文件直接根据流水号进行下载到对应 的目录
 */
public class BankReconciliationDownloadImpl extends AbstractBankReconciliationDownloadHandleImpl implements IBankReconciliationHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReconciliationDownloadImpl.class);

    /**
     * Throws rather than returning false when the bank login does not support reconciliation, so
     * an unsupported bank fails the task even when the status would not match.
     */
    @Override
    public boolean match(BankReconciliationHandleRequest request) {
        if (request == null) {
            return false;
        }
        if(!RequestContextUtils.isSupportReconciliation(EBContext.getContext().getBankLoginID())){
            throw new ReceiptException(ResManager.loadKDString("该银行不支持对账单。","", "ebg-receipt-banks-ceb-dc", new Object[0]));
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // Only the DOWNLOADING stage is handled here, and the PROCESSING stage belongs to the
        // fetch-list handler.
        return status == TaskStatus.DOWNLOADING.getId();
    }

    @Override
    public BankReconciliationHandleResponseEB doBiz(BankReconciliationHandleRequest request) {

        LocalDate transDate = request.getTransDate();
        String transDateStr = LocalDateUtil.formatDate(transDate);
        String accNo = request.getAccNo();
        String bankVersionId = request.getBankVersionId();
        // The account- and date-specific folder is where the final files end up, and it is also
        // the root of the extraction folder.
        String bakFilePath = FileStorageUtil.getReconciliationFileBakPathByAccNoAndDate(bankVersionId, accNo,
            LocalDateUtil.formatDate(transDate));
        List<ReconciliationDetail> downloadListDetails =  request.getDetails();
        List<ReconciliationDetail> result = new ArrayList<>(16);
        // 银行登录id
        String bankLogin = EBContext.getContext().getBankLoginID();
        // Raw archives go into a folder per bank login and date, not per account, so two accounts
        // on the same date share this folder.
        String bakPathParentPath = FileStorageUtil.getReconciliationFileBakPath(bankLogin) + File.separator + transDateStr;
        ReconciliationInfo task = request.getTask();

        // The request must carry at least one detail, because get(0) throws on an empty list. Only
        // the first detail is used, and its fileLink holds the issue key that the fetch-list
        // handler stored there.
        ReconciliationDetail reconciliationDetail = downloadListDetails.get(0);
        String issueKey = reconciliationDetail.getFileLink();

        BankReconciliationRequest queryBillOfdRequest = BankReconciliationRequest.builder().accNo(accNo).transDate(transDate).build();
        queryBillOfdRequest.setRequestStr(issueKey);
        QueryBillOfd queryBillOfd = new QueryBillOfd();
        BankReconciliationResponseEB qboResp = queryBillOfd.doBiz(queryBillOfdRequest);
        List<JSONObject> queryBillOfdList = (List<JSONObject>)qboResp.getData();
        // The incoming details are replaced by one detail per usable entry returned from the
        // query, so the later loops work on the bank's file list rather than on the request's
        // details.
        downloadListDetails = new ArrayList<>(queryBillOfdList.size());

        for (JSONObject item : queryBillOfdList) {
            String fileUrl = item.getString("fileUrl");
            String fileKey = item.getString("fileKey");
            logger.info("fileUrl -> {}", fileUrl);
            // Entries without a URL cannot be downloaded and are dropped.
            if (StringUtils.isEmpty(fileUrl)) {
                continue;
            }
            // A missing file key gets a generated name with the .tar.gz suffix, so
            // readAndExtractTar can still derive a tar name from it.
            if (StringUtils.isEmpty(fileKey)) {
                fileKey = Sequence.genSequence() + "_reconciliation_ofd.tar.gz";
            }
            ReconciliationDetail detail = new ReconciliationDetail();
            detail.setFileLink(fileUrl);
            detail.setFileName(fileKey);
            downloadListDetails.add(detail);
        }

        // 开始进行下载
        for (ReconciliationDetail downloadListDetail : downloadListDetails) {
            String downloadURL = downloadListDetail.getFileLink();
            String zipName = downloadListDetail.getFileName();
            // Each archive is saved under its fileName, which the extraction loop below relies on
            // to rebuild the same path.
            DownloadUtils.download(downloadURL, zipName, bakPathParentPath);
        }

        // 进行解压并拷贝
        String destDir = bakFilePath + File.separator + issueKey;
        //  对文件进行解压操作
        for (ReconciliationDetail downloadListDetail : downloadListDetails) {
            String zipName = downloadListDetail.getFileName();
            // All archives unpack into the same issue-key folder, so files with equal names from
            // different archives can land on the same path.
            readAndExtractTar(bakPathParentPath + File.separator + zipName, destDir);
        }

        // 获取所有todir文件夹下的文件列表，然后进行移动
        try (Stream<Path> paths = Files.walk(Paths.get(destDir))) {
            // Files.walk descends into subfolders, so nested files are also moved flat into
            // bakFilePath under their bare names.
            paths.filter(Files::isRegularFile)
                .map(Path::toFile)
                .forEach(f -> {
                    // Only files that moved successfully are reported, and fileLink and fileName
                    // both hold the bare file name in the backup folder.
                    if (FileCommonUtils.moveFile(f, bakFilePath, f.getName())) {
                        logger.info("成功下载 —> {}", f.getName());
                        ReconciliationDetail detail = new ReconciliationDetail();
                        detail.setFileLink(f.getName());
                        detail.setFileName(f.getName());
                        detail.setTransDate(task.getTransDate());
                        result.add(detail);
                    }
                });
        } catch (IOException e) {
            // This path also covers a missing extraction folder, since Files.walk then throws
            // NoSuchFileException.
            logger.info("扫描文件夹{}异常", destDir);
            logger.error(e.getMessage(), e);
            throw new ReceiptException(e.toString());
        }


        return BankReconciliationHandleResponseEB.success(result);
    }

    /**
     * 对下载下来的文件进行解压操作
     * @param srcPath
     * @param destPath
     */
    public static void readAndExtractTar(String srcPath, String destPath) {
        // The tar path is built by deleting every space and every ".gz" in the whole path. For
        // example, /bak/K1_reconciliation_ofd.tar.gz becomes /bak/K1_reconciliation_ofd.tar, but a
        // ".gz" inside a folder name would also be removed.
        String finalFile = srcPath.replace(" ", "").replace(".gz", "").replaceAll(" ", "");
        // gz文件解压还原成.tar文件
        boolean iszip = GZFileUtils.unGzFile(srcPath, finalFile);

        if (iszip) {
            logger.info("gz {}解压成功", srcPath);
            // 解压tar
            if (GZFileUtils.unTarFiles(finalFile, destPath)) {
                logger.info("tar {}解压成功", finalFile);
            }
        }

        // 删除tar文件
        File tarFile = FileCommonUtils.getFileByPath(finalFile);
        // The intermediate tar is removed whether or not un-tarring succeeded, while the original
        // .gz archive is kept.
        if (tarFile.exists()) {
            FileCommonUtils.deleteFile(finalFile);
        }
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
