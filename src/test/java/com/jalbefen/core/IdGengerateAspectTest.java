/*
 * Tests AutoGenegrateId on TestApplication.EntityService. save names the existing field id, and
 * its body sees a new non-null id that differs on each call. saveWithoutField names a field that
 * Entity lacks, and the call still runs, returning null.
 */
package com.jalbefen.core;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class IdGengerateAspectTest {

    @Resource
    private TestApplication.EntityService service;

    @Test
    void annotatedCallFindsNewIdInItsArgument() {
        Long first = service.save(new TestApplication.Entity());
        assertNotNull(first);
        assertNotEquals(first, service.save(new TestApplication.Entity()));
    }

    @Test
    void missingFieldLeavesCallGoingOnWithoutId() {
        assertNull(service.saveWithoutField(new TestApplication.Entity()));
    }
}
