/*
 * Spring Boot tests, run with MockMvc, of CommonUtil. They cover password encoding and matching,
 * and which values isEmpty treats as empty. They check that parseDateFormat picks its pattern by
 * input length and returns null otherwise. readValue fills a generic HsfReceiveResult and gives
 * null for blank text. The HTTP converter writes a null String as "" and a Date as ISO text.
 */
package com.jalbefen.core;

import static org.hamcrest.Matchers.matchesPattern;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.jalbefen.core.util.CommonUtil;
import com.jalbefen.core.util.HsfReceiveResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class CommonUtilTest {

    /**
     * readValue is an instance method, so the test needs the bean. The other helpers are static.
     */
    @Resource
    private CommonUtil commonUtil;

    @Resource
    private MockMvc mockMvc;

    @Test
    void encryptedPasswordMatchesOnlyItsOwnPassword() {
        String encoded = CommonUtil.encryptPassword("s3cret");
        assertTrue(CommonUtil.matchesPassword("s3cret", encoded));
        assertFalse(CommonUtil.matchesPassword("other", encoded));
    }

    @Test
    void isEmptyCoversNullBlankNullTextAndEmptyContainers() {
        assertTrue(CommonUtil.isEmpty(null));
        assertTrue(CommonUtil.isEmpty(""));
        // The text null, even with spaces around it, counts as empty.
        assertTrue(CommonUtil.isEmpty(" null "));
        assertTrue(CommonUtil.isEmpty(Collections.emptyList()));
        // An empty fastjson JSONObject counts as an empty container.
        assertTrue(CommonUtil.isEmpty(new JSONObject()));
        assertFalse(CommonUtil.isEmpty("a"));
    }

    @Test
    void parseDateFormatChoosesPatternByLength() {
        // A 10-character date with dashes gives midnight. Six digits give the first of the month.
        // Fourteen digits give a full time. The 16-character form gives minutes with zero seconds.
        assertEquals("2024-03-05 00:00:00", format(CommonUtil.parseDateFormat("2024-03-05")));
        assertEquals("2024-03-01 00:00:00", format(CommonUtil.parseDateFormat("202403")));
        assertEquals("2024-03-05 07:08:09", format(CommonUtil.parseDateFormat("20240305070809")));
        assertEquals("2024-03-05 07:08:00", format(CommonUtil.parseDateFormat("2024-03-05 07:08")));
        // Eleven digits, and an 8-digit yyyyMMdd, match no pattern and give null.
        assertNull(CommonUtil.parseDateFormat("20240305070"));
        assertNull(CommonUtil.parseDateFormat("20240305"));
    }

    /**
     * Formatting with a fixed pattern lets the checks compare text instead of Date objects.
     */
    private static String format(java.util.Date date) {
        return CommonUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    @Test
    void readValueFillsHsfReceiveResultAndBlankGivesNull() {
        // The capitalised keys RetCode and DataRows fill retCode and dataRows. The TypeReference
        // carries List<String>, so the rows come back as strings.
        HsfReceiveResult<List<String>> result = commonUtil.readValue(
            "{\"RetCode\":\"0\",\"message\":\"ok\",\"DataRows\":[\"a\",\"b\"]}",
            new TypeReference<HsfReceiveResult<List<String>>>() {});
        assertEquals("0", result.getRetCode());
        assertEquals("ok", result.getMessage());
        assertEquals(Arrays.asList("a", "b"), result.getDataRows());
        // Text holding only a space gives null instead of an exception.
        assertNull(commonUtil.readValue(" ", new TypeReference<HsfReceiveResult<List<String>>>() {}));
    }

    @Test
    void converterWritesNullStringAsEmptyAndDateAsText() throws Exception {
        // The /entity endpoint leaves name null, sets id 7 and sets created to Date(0). name comes
        // out as "", and created comes out as text beginning 1970-01-01T, not a number.
        mockMvc.perform(get("/entity"))
            .andExpect(jsonPath("$.name").value(""))
            .andExpect(jsonPath("$.id").value(7))
            .andExpect(jsonPath("$.created").value(matchesPattern("1970-01-01T.*")));
    }
}
