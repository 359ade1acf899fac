/*
 * Uploads files to and downloads them from one object storage bucket through the OSS client.
 * Connection settings sit in static fields that Spring fills through the instance setters, so the
 * static methods work only after this component is created. upload and download each build a
 * client and shut it down when done, while getPDFStream reuses one cached client. upload returns
 * the object key under "fileName", and download and getPDFStream take such a key as their object
 * name.
 */
package com.jalbefen.core.util;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.OSSObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FileUploadUtil {

    private static final Logger log = LoggerFactory.getLogger(FileUploadUtil.class);

    private static String endPoint;

    private static String endPointIp;

    private static String accesskeyId;

    private static String secretaccesskey;

    private static String bucketName;

    private static OSSClient client;

    private FileUploadUtil() {}

    /**
     * Builds a new client from the injected settings; if construction throws, the error is logged
     * and null is returned.
     */
    public static OSSClient getOSSClient() {
        log.info("初始化OSS客户端");
        OSSClient client = null;
        try {
            log.info("endPoint:{}, accesskeyId:{}", endPoint,
                accesskeyId);
            client = new OSSClient(endPoint, accesskeyId, secretaccesskey);
        } catch (Exception e) {
            log.error("获取阿里云OSS客户端对象", e);
        }
        return client;
    }

    /**
     *文件上传
     */
    public static Map<String, String> upload(String fileName, InputStream is) {
        // isSuccessful holds "true" or "false", with errorMsg on failure or fileType and fileName
        // on success.
        Map<String, String> uploadResult = new HashMap<>();
        try {
            if (StringUtils.isNotEmpty(fileName)) {
                String suffixList = "DOC-XLS-DOCX-XLSX-RAR-ZIP-JPG-GIF-JPEG-PNG-PDF";
                // Text after the last dot, upper-cased: "a.b.pdf" gives "PDF" and passes; "README"
                // has no dot, so the whole name is compared and rejected.
                String fileExtName = fileName.substring(fileName.lastIndexOf(".") + 1)
                    .toUpperCase();
                if (!Arrays.asList(suffixList.split("-")).contains(fileExtName)) {
                    uploadResult.put("errorMsg", "上传文件为不合法的格式");
                    uploadResult.put("isSuccessful", Boolean.FALSE.toString());
                    return uploadResult;
                }
            }
            String fileType = "";

            // A null name skipped the check above and leaves fileType empty; unlike the check,
            // fileType keeps its case, so "a.Pdf" gives "Pdf".
            if (fileName != null) {
                String[] split = fileName.split("\\.");
                int length = split.length;
                fileType = split[length - 1];
            }

            // The millisecond timestamp keeps repeated uploads of one name apart, e.g.
            // "pdf/<millis>/a.b.pdf".
            String key = fileType + "/" + System.currentTimeMillis() + "/" +fileName;

            log.info("endPoint:{}, accesskeyId:{}", endPoint,
                accesskeyId);
            log.info("bucketName:{}", bucketName);

            OSSClient client = new OSSClient(endPoint,
                accesskeyId, secretaccesskey);
            // shutdown runs even if putObject throws; the exception then becomes a failure result
            // in the outer catch.
            try {
                client.putObject(bucketName, key, is);
            } finally {
                client.shutdown();
            }

            uploadResult.put("fileType",fileType);
            uploadResult.put("fileName",key);
            uploadResult.put("isSuccessful", Boolean.TRUE.toString());
        } catch (Exception e) {
            log.error("OSSClient异常：", e);
            uploadResult.put("errorMsg", "OSSClient异常");
            uploadResult.put("isSuccessful", Boolean.FALSE.toString());
        }
        return uploadResult;
    }

    /**
     *文件下载
     */
    public static void download(String fileName, HttpServletResponse response, HttpServletRequest request) {

        // Same whitelist as upload; a rejected name is only logged, and nothing is written to the
        // response.
        if (StringUtils.isNotEmpty(fileName)) {
            String suffixList = "DOC-XLS-DOCX-XLSX-RAR-ZIP-JPG-GIF-JPEG-PNG-PDF";
            String fileExtName = fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase();
            if (!Arrays.asList(suffixList.split("-")).contains(fileExtName)) {
                try {
                    throw new Exception("下载文件为不合法的格式");
                } catch (Exception e) {
                    log.error("下载异常", e);
                }
                return;
            }
        }

        OSSClient client = new OSSClient(endPoint, accesskeyId, secretaccesskey);
        log.info("endPoint:{}, accesskeyId:{}", endPoint,
            accesskeyId);
        log.info("bucketName:{}", bucketName);
        try (OSSObject object = client.getObject(bucketName, fileName);
             InputStream is = object.getObjectContent();){
            try (BufferedInputStream bis = new BufferedInputStream(is);
                 BufferedOutputStream bos = new BufferedOutputStream(response.getOutputStream())) {
                // Only the key's last segment becomes the download name: "pdf/<millis>/a.pdf"
                // gives "a.pdf".
                String[] split = fileName.split("\\/");
                fileName = split[split.length - 1];
                // 处理中文文件名乱码问题
                String userAgent = StringUtils.defaultString(request.getHeader("user-agent")).toLowerCase();
                // User agents containing "msie" or "like gecko" get a percent-encoded name, with
                // URLEncoder's "+" for spaces turned into "%20"; others get the UTF-8 bytes reread
                // as ISO-8859-1 so the header carries raw UTF-8.
                if ((userAgent.contains("msie")) || (userAgent.contains("like gecko"))) {
                    fileName = URLEncoder.encode(fileName, "UTF-8");
                    fileName = fileName.replaceAll("\\+", "%20");
                } else {
                    // 非IE浏览器的处理：
                    fileName = new String(fileName.getBytes("UTF-8"), "iso-8859-1");
                    fileName = fileName.replaceAll("\\+", "%20");
                }
                response.addHeader("Content-Disposition",
                    "attachment;filename=" + "\"" + fileName + "\""); // 文件名处理
                // Copies in 1024-byte chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int length = 0;
                while (true) {
                    length = bis.read(buffer);
                    if (length != -1) {
                        bos.write(buffer, 0, length);
                    } else {
                        break;
                    }
                }
                bos.flush();
            }
        } catch (IOException e) {
            log.error("下载异常", e);
        } finally {
            // Also runs for unchecked exceptions, which the catch above does not handle and which
            // then propagate.
            client.shutdown();
        }
    }

    /**
     *通过制定的fileName获取pdf
     *如果需要预览 需要将返回的object的内容转换为inputStream 再在对应的url下打印
     */
    public static synchronized OSSObject getPDFStream(String pdfName) {
        // synchronized keeps concurrent first calls from building more than one shared client,
        // which is never shut down here.
        if(client == null) {
            client = getOSSClient();
        }
        // The caller must close the returned object, as download does with try-with-resources.
        return client.getObject(bucketName, pdfName);
    }

    /**
     * 根据文件原始路径，获取文件标题名称
     * @param filePath 文件路径
     * @return 返回原标题名称
     */
    public static String getTitleName(String filePath) {
        try {
            if (StringUtils.isNotEmpty(filePath)) {
                // Last path segment up to its first dot: "docs/report.final.pdf" gives "report".
                String[] split = filePath.split("/");
                return split[split.length - 1].split("\\.")[0];
            }
        } catch (Exception e) {
            // A path such as "/" splits into an empty array; the index error is logged and, like a
            // null or empty path, the input is returned unchanged.
            log.error("{}", e);
        }

        return filePath;
    }

    @Value("${oss.endPoint}")
    public void setEndPoint(String endPoint) {
        FileUploadUtil.endPoint = endPoint;
    }

    @Value("${oss.endPoint}")
    public void setEndPointIp(String endPointIp) {
        FileUploadUtil.endPointIp = endPointIp;
    }

    @Value("${oss.secretaccesskey}")
    public void setSecretaccesskey(String secretaccesskey) {
        FileUploadUtil.secretaccesskey = secretaccesskey;
    }

    @Value("${oss.bucketName}")
    public void setBucketName(String bucketName) {
        FileUploadUtil.bucketName = bucketName;
    }

    @Value("${oss.accesskeyId}")
    public void setAccesskeyId(String accesskeyId) {
        FileUploadUtil.accesskeyId = accesskeyId;
    }
}
