/*
 * Tests FileUploadUtil against an OSS endpoint. A PDF uploaded from a stream yields a result map
 * whose key is pdf/<digits>/<name>. Its bytes are then read back through getPDFStream and through
 * download into a servlet response. A failed download must leave the count of connection managers
 * in IdleConnectionReaper unchanged. A non-PDF name is refused, and getTitleName drops the
 * directories and the extension.
 */
package com.jalbefen.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aliyun.oss.OSSException;
import com.aliyun.oss.common.comm.IdleConnectionReaper;
import com.aliyun.oss.model.OSSObject;
import com.jalbefen.core.util.FileUploadUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.StreamUtils;

@SpringBootTest
class FileUploadUtilTest {

    private static final byte[] CONTENT = "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8);

    @Test
    void uploadedPdfIsReadAndDownloadedBack() throws Exception {
        // The result map holds only strings, so the success flag is compared with the text "true".
        Map<String, String> result = FileUploadUtil.upload("report.pdf", new ByteArrayInputStream(CONTENT));
        assertEquals("true", result.get("isSuccessful"));
        assertEquals("pdf", result.get("fileType"));
        String fileName = result.get("fileName");
        // A run of digits sits between pdf/ and the original file name. The name itself is passed
        // as the failure message.
        assertTrue(fileName.matches("pdf/\\d+/report\\.pdf"), fileName);

        OSSObject object = FileUploadUtil.getPDFStream(fileName);
        try (InputStream in = object.getObjectContent()) {
            assertArrayEquals(CONTENT, StreamUtils.copyToByteArray(in));
        }

        MockHttpServletRequest request = new MockHttpServletRequest();
        // With this Firefox user agent, the Content-Disposition header carries the plain file name
        // in quotes.
        request.addHeader("user-agent", "Mozilla/5.0 (X11; Linux x86_64) Firefox/120.0");
        MockHttpServletResponse response = new MockHttpServletResponse();
        FileUploadUtil.download(fileName, response, request);
        assertArrayEquals(CONTENT, response.getContentAsByteArray());
        assertEquals("attachment;filename=\"report.pdf\"", response.getHeader("Content-Disposition"));
    }

    @Test
    void failedDownloadShutsItsClientDown() {
        // Each live OSS client keeps its connection manager registered with the reaper until
        // shutdown. An equal count after the exception shows that download shut its client down
        // even though it failed.
        int managers = IdleConnectionReaper.size();
        // A missing key reaches the caller as an OSSException.
        assertThrows(OSSException.class, () -> FileUploadUtil.download("pdf/0/missing.pdf",
            new MockHttpServletResponse(), new MockHttpServletRequest()));
        assertEquals(managers, IdleConnectionReaper.size());
    }

    @Test
    void uploadRefusesOtherFormats() {
        Map<String, String> result = FileUploadUtil.upload("setup.exe", new ByteArrayInputStream(CONTENT));
        assertEquals("false", result.get("isSuccessful"));
        // The error text is compared exactly.
        assertEquals("上传文件为不合法的格式", result.get("errorMsg"));
    }

    @Test
    void titleNameIsLastPathPartWithoutExtension() {
        assertEquals("report", FileUploadUtil.getTitleName("a/b/report.pdf"));
    }
}
