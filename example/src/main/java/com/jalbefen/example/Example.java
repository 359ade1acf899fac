/*
 * A Spring Boot application that runs once at startup and then exits. Its run method calls the
 * library in a fixed order. It saves an Order through OrderService, prints a BittyId nrc and code,
 * takes a Redis order sequence number, and encodes and matches a password. Last, it uploads a
 * small PDF and reads it back using the fileName key from the upload result. Each step depends
 * only on the injected beans and on static utilities.
 */
package com.jalbefen.example;

import com.aliyun.oss.model.OSSObject;
import com.jalbefen.core.annotation.AutoGenegrateId;
import com.jalbefen.core.util.BittyId;
import com.jalbefen.core.util.CommonUtil;
import com.jalbefen.core.util.FileUploadUtil;
import com.jalbefen.core.util.RedisUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Service;
import org.springframework.util.StreamUtils;

/**
 * A service using jalbefen-core: ids, Redis, passwords and a file on OSS.
 */
@SpringBootApplication(scanBasePackages = "com.jalbefen")
public class Example implements CommandLineRunner {

    public static class Order {
        private Long id;
    }

    @Service
    public static class OrderService {
        /**
         * The annotation names the field id. save returns that field as the body sees it, and
         * Order itself has no setter.
         */
        @AutoGenegrateId(name = "id")
        public Long save(Order order) {
            return order.id;
        }
    }

    @Resource
    private OrderService orderService;

    @Resource
    private BittyId bittyId;

    @Resource
    private RedisUtil redisUtil;

    public static void main(String[] args) {
        // run starts the context, which calls run(String...) before returning.
        // SpringApplication.exit then closes the context, and its exit code becomes the JVM's.
        System.exit(SpringApplication.exit(SpringApplication.run(Example.class, args)));
    }

    @Override
    public void run(String... args) throws Exception {
        System.out.println("saved order id: " + orderService.save(new Order()));
        System.out.println("BittyId nrc: " + bittyId.nrc() + ", code: " + bittyId.code());
        // The result is today's date followed by the counter padded to 6 digits, so the first call
        // of the day ends in 000001.
        System.out.println("order sequence: " + redisUtil.getOrderSequenceId("example:order:", 6));

        String encoded = CommonUtil.encryptPassword("secret");
        System.out.println("password: " + encoded + ", matches: " + CommonUtil.matchesPassword("secret", encoded));

        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.UTF_8);
        Map<String, String> uploaded = FileUploadUtil.upload("example.pdf", new ByteArrayInputStream(pdf));
        System.out.println("uploaded: " + uploaded);
        // The key from upload, shaped like pdf/<digits>/example.pdf, is the only way to find the
        // stored object again.
        OSSObject object = FileUploadUtil.getPDFStream(uploaded.get("fileName"));
        // try-with-resources closes the object's content stream, which would otherwise stay open.
        try (InputStream in = object.getObjectContent()) {
            System.out.println("read back: " + StreamUtils.copyToString(in, StandardCharsets.UTF_8).trim());
        }
    }
}
