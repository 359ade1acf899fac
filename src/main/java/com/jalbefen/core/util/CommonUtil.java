/*
 * Helpers used both statically and as a Spring bean: Snowflake ids, blank and empty checks,
 * password hashing through HoBCryptPasswordEncoder, null-to-string conversion, date formatting and
 * length-based date parsing, and JSON reading and writing. The static members work without Spring,
 * while readValue and writeValueAsString use the injected ObjectMapper and so need the managed
 * bean. The class also declares a MappingJackson2HttpMessageConverter bean whose ObjectMapper is
 * built here, separately from the injected one.
 */
package com.jalbefen.core.util;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONObject;
import com.jalbefen.core.crypt.HoBCryptPasswordEncoder;
import com.jalbefen.core.jackson.HoSerializerModifier;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.stereotype.Component;

@Component
public class CommonUtil {
    private static final Logger log = LoggerFactory.getLogger(CommonUtil.class);

    /**
     * One encoder instance shared by encryptPassword and matchesPassword.
     */
    private static final HoBCryptPasswordEncoder hoBCryptPasswordEncoder = new HoBCryptPasswordEncoder();
    private static final String NULL_STRING = "";

    /**
     * Fixed worker and data-center ids (31, 31) in every process, unlike BittyId, which takes them
     * from a Redis counter.
     */
    private static final Snowflake snowflake = IdUtil.createSnowflake(31L, 31L);

    public static String nrc(){
        return snowflake.nextIdStr();
    }

    public static boolean isNotBlank(String str) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(str);
    }

    public static boolean isBlank(String str) {
        return org.apache.commons.lang3.StringUtils.isBlank(str);
    }

    /**
     * 加密密码
     * @param password
     * @return
     */
    public  static String encryptPassword(String password){
        return hoBCryptPasswordEncoder.encode(password);
    }

    /**
     * 密码是否一致
     * @param rawPassword 原始密码
     * @param encodedPassword 加密后的密码
     * @return
     */
    public static boolean matchesPassword(String rawPassword, String encodedPassword){
        return hoBCryptPasswordEncoder.matches(rawPassword, encodedPassword);
    }
    
    /**
     * 获取唯一用户名 
     * @param token
     * @return
     */
    public static String getUsername(String token) {    	
    	// Appends "-anonymous" to whatever token is given; a null token yields "null-anonymous".
    	return token + "-anonymous";
    }

    /**
     * 判断对象是否为空 null, "", "null", [], {}
     *
     * @param emptyObect Object
     * @return Boolean
     */
    public static boolean isEmpty(Object emptyObect) {
        boolean result = true;
        if (emptyObect == null) {
            return true;
        }
        if (emptyObect instanceof String) {
            // Strings count as empty when blank after trimming or equal to the text "null", e.g. "
            // null " is empty.
            result = emptyObect.toString().trim().length() == 0 || emptyObect.toString().trim().equals("null");
        } else if (emptyObect instanceof Collection) {
            result = ((Collection) emptyObect).size() == 0;
        } else if (emptyObect instanceof Object[]) {
            result = ((Object[]) emptyObect).length == 0;
        } else if (emptyObect instanceof JSONObject) {
            // A fastjson JSONObject is a Map, not a Collection, so it needs its own check.
            result = ((JSONObject) emptyObect).isEmpty();
        } else {
            // Any other object is empty only if its toString trims to nothing; an empty HashMap
            // prints "{}" and so counts as non-empty.
            result = emptyObect == null || emptyObect.toString().trim().length() < 1;
        }

        return result;

    }

    /**
     * 判断对象对否不为空
     *
     * @param emptyObect
     * @return
     */
    public static boolean isNotEmpty(Object emptyObect) {
        return !isEmpty(emptyObect);
    }

    /**
     * BigDecimal and Double go through the Object version: null becomes "" and other values use
     * String.valueOf, so a BigDecimal may come out in exponent form such as "1E+3".
     */
    public static String killNull(BigDecimal o) {
        return killNull(o, NULL_STRING);
    }

    public static String killNull(Double o) {
        return killNull(o, NULL_STRING);
    }

    /**
     * A primitive cannot be null, so no default applies.
     */
    public static String killNull(long o) {
        return String.valueOf(o);
    }

    public static String killNull(Long o) {
        return o == null ? NULL_STRING : String.valueOf(o);
    }

    public static String killNull(Object o) {
        return killNull(o, NULL_STRING);
    }

    public static String killNull(Object o, String defaultValue) {
        return o != null ? String.valueOf(o) : defaultValue;
    }


    /**
     * Formats the current time in the JVM's default time zone, with the hour in 24-hour form.
     */
    public static String getDateStrYYYYMMDDHH(){
        return formatDate(new Date(), "yyyyMMddHH");
    }

    public static String getDateStrYYYYMMDD(){
        return formatDate(new Date(), "yyyyMMdd");
    }

    public static String getDateStrYYYYMMDDHHmm() {
        return formatDate(new Date(), "yyyyMMddHHmm");
    }

    /**
     * 日期转化为字符串
     *
     * @param date
     * @param format
     * @return
     */
    public static String formatDate(Date date, String format) {
        // A new SimpleDateFormat on each call, as that class is not safe to share between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        if (null != date && !"".equals(date)) {
            return simpleDateFormat.format(date);
        }
        // A null date returns null instead of throwing.
        return null;
    }


    public static Date parseDate(String dateStr, String format) {
        if(dateStr == null || dateStr.equals("")) {
            return null;
        }
        // Any failure, including an invalid pattern, returns null; SimpleDateFormat is lenient by
        // default, so an out-of-range field such as month 13 rolls over instead of failing.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            return simpleDateFormat.parse(dateStr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks the pattern only by string length, so separators are not checked: any 10-character
     * string is tried as yyyy-MM-dd, and one using other separators fails and returns null.
     */
    public static Date parseDateFormat(String str) {
        if (str == null || str.trim().length() == 0) {
            return null;
        }

        if (str.length() == 6) {//年月
            return parseDate(str, "yyyyMM");
        }

        if (str.length() == 7) {//年-月
            return parseDate(str, "yyyy-MM");
        }

        if (str.length() == 10) {//年-月-日
            return parseDate(str, "yyyy-MM-dd");
        }

        // Length 9 may have a one-digit day or a one-digit month; yyyy-MM-d is tried first, parsed
        // again if it succeeds, and yyyy-M-dd only when it returns null.
        if (str.length() == 9) {//年-月-日
            Date d = parseDate(str, "yyyy-MM-d");
            if (d == null) {
                return parseDate(str, "yyyy-M-dd");
            } else {
                return parseDate(str, "yyyy-MM-d");
            }
        }

        if (str.length() == 8) {//年-月-日
            return parseDate(str, "yyyy-M-d");
        }

        if (str.length() == 13) {//年-月-日 时
            return parseDate(str, "yyyy-MM-dd HH");
        }

        if (str.length() == 14) {//年月日时分秒
            return parseDate(str, "yyyyMMddHHmmss");
        }

        if (str.length() == 16) {//年-月-日 时:分
            return parseDate(str, "yyyy-MM-dd HH:mm");
        }

        if (str.length() == 19) {//年-月-日 时：分：秒
            return parseDate(str, "yyyy-MM-dd HH:mm:ss");
        }

        // SimpleDateFormat reads the S digits as a millisecond count, so ".5" means 5 ms, not 500.
        if (str.length() >= 21) {//年-月-日 时：分：秒.毫秒
            return parseDate(str, "yyyy-MM-dd HH:mm:ss.S");

        }

        // Other lengths, such as 1 to 5, 11, 12, 15, 17, 18 and 20, return null.
        return null;
    }

    /**
     * Injected mapper used by the instance JSON methods; it is not the mapper built for the
     * converter bean.
     */
    @Resource
    private ObjectMapper mapper;
    /**
     * Blank input returns null without calling Jackson, and an IOException is logged and also
     * returns null, so callers cannot tell the two apart.
     */
    public <T> T readValue(String content, Class<T> valueType) {
        if (org.apache.commons.lang3.StringUtils.isBlank(content)) {
            return null;
        }
        try {
            return mapper.readValue(content, valueType);
        } catch (IOException e) {
            log.error("CommonUtil readValue", e);
        }
        return null;
    }

    /**
     * Same contract as the Class overload, for generic targets such as a typed List described by a
     * TypeReference.
     */
    public <T> T readValue(String content, TypeReference<T> valueTypeRef) {
        if (org.apache.commons.lang3.StringUtils.isBlank(content)) {
            return null;
        }
        try {
            return mapper.readValue(content, valueTypeRef);
        } catch (IOException e) {
            log.error("Json转换异常:{}",content, e);
        }
        return null;
    }


    /**
     * ObjectWriter is immutable, so each withoutAttribute returns a new writer that must be
     * reassigned; it removes a key from the writer's context attributes, which serializers can
     * look up, and does not filter JSON properties by name.
     */
    public String writeValueAsString(Object value, List<String> withoutAttributes) {
        ObjectWriter writer = mapper.writer();
        if (withoutAttributes != null) {
            for (String key : withoutAttributes) {
                writer = writer.withoutAttribute(key);
            }
        }
        try {
            return writer.writeValueAsString(value);
        } catch (Exception e) {
            log.error("", e);
        }
        return null;
    }

    @Resource
    private RedisUtil redis;
    /**
     * Serialization failures are logged and return null.
     */
    public String writeValueAsString(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (Exception e) {
            log.error("", e);
        }
        return null;
    }

    /**
     * Returns "" when serialization fails or yields blank text, or when encoding throws (an
     * unknown charset, or null JSON with encode true); otherwise the JSON, URL-encoded with enc
     * when encode is true, e.g. {"a":1} becomes %7B%22a%22%3A1%7D.
     */
    public String writeValueAsString(Object value, boolean encode, String enc) {
        String result = "";
        try {
            String jsonStr = writeValueAsString(value);
            String encodeStr = encode ?  URLEncoder.encode(jsonStr, enc) : jsonStr;
            result = org.apache.commons.lang3.StringUtils.isNotBlank(jsonStr) ? encodeStr : result;
        } catch (Exception e) {
            log.error("CommonUtil URLEncoder.encode", e);
        }
        return result;
    }


    /**
     * Converter bean with its own mapper: HoSerializerModifier is applied to serializer creation,
     * dates are written as text instead of numeric timestamps, unquoted field names and control
     * characters are accepted when reading, and empty beans serialize as {} instead of failing.
     */
    @Bean
    public MappingJackson2HttpMessageConverter mappingJackson2HttpMessageConverter() {
        ObjectMapper mapper = new ObjectMapper();
        // The serializer factory is immutable; withSerializerModifier returns a new factory that
        // must be set back on the mapper.
        mapper.setSerializerFactory(mapper.getSerializerFactory().withSerializerModifier(new HoSerializerModifier()));
        mapper.registerModule(new JavaTimeModule());
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        return new MappingJackson2HttpMessageConverter(mapper);
    }
    
}
