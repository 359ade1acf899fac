package com.jalbefen.core;

import com.jalbefen.core.annotation.AutoGenegrateId;

import java.util.Date;

import lombok.Data;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The service a caller of the library would write: it scans com.jalbefen.core, with one bean
 * whose methods carry AutoGenegrateId and one controller whose answer goes through the converter.
 */
@SpringBootApplication
public class TestApplication {

    @Data
    public static class Entity {
        private Long id;
        private String name;
        private Date created;
    }

    @Service
    public static class EntityService {
        /** Returns the id the body sees. */
        @AutoGenegrateId(name = "id")
        public Long save(Entity entity) {
            return entity.getId();
        }

        @AutoGenegrateId(name = "code")
        public Long saveWithoutField(Entity entity) {
            return entity.getId();
        }
    }

    @RestController
    public static class EntityController {
        @GetMapping("/entity")
        public Entity entity() {
            Entity entity = new Entity();
            entity.setId(7L);
            entity.setCreated(new Date(0));
            return entity;
        }
    }
}
