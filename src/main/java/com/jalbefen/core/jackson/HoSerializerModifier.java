/*
 * A Jackson serializer modifier. It gives every String-typed bean property a null serializer, so a
 * null String is written as CommonUtil.killNull's text. Properties of other types keep Jackson's
 * usual null handling. It runs each time Jackson builds a bean serializer, and it changes the
 * writers in place.
 */
package com.jalbefen.core.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.jalbefen.core.util.CommonUtil;

import java.io.IOException;
import java.util.List;

/**
 * 值为 null 的 String 属性按 CommonUtil.killNull 输出为 ""，其它属性不变
 */
public class HoSerializerModifier extends BeanSerializerModifier {

    /**
     * A single stateless instance is shared by all properties. Jackson calls a null serializer
     * only for null values, so value is null here.
     */
    private static final JsonSerializer<Object> NULL_STRING_SERIALIZER = new JsonSerializer<Object>() {
        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            gen.writeString(CommonUtil.killNull(value));
        }
    };

    @Override
    public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription beanDesc,
                                                     List<BeanPropertyWriter> beanProperties) {
        for (BeanPropertyWriter writer : beanProperties) {
            // This compares the exact raw class, so properties typed Object, CharSequence or
            // Optional are left alone.
            if (String.class.equals(writer.getType().getRawClass())) {
                writer.assignNullSerializer(NULL_STRING_SERIALIZER);
            }
        }
        // The same list comes back with no writers added or removed.
        return beanProperties;
    }
}
