/*
 * Checks that the request and response annotations can be read at run time and that their
 * class-valued members default to NULL.class. It also checks that ARequestParam and AResponseParam
 * can repeat on one field and are returned in source order.
 */
package top.ellenor.httpclientcore.annotations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import top.ellenor.httpclientcore.constant.NULL;

class AnnotationsTest {
    @ARequest(name = "user", path = "/user", method = "GET")
    @AResponse(contentType = "application/json")
    static class UserApi {
        @ARequestParam(value = "id", name = "编号", require = true)
        @ARequestParam(value = "uid", name = "用户编号")
        private String id;
        @AResponseParam(value = "name", name = "名字", type = String.class)
        @AResponseParam(value = "nick", name = "昵称")
        private String name;
    }

    @Test
    void annotationsAreReadAtRunTime() throws Exception {
        ARequest request = UserApi.class.getAnnotation(ARequest.class);
        assertEquals("/user", request.path());
        assertEquals(NULL.class, request.request());
        assertEquals(NULL.class, UserApi.class.getAnnotation(AResponse.class).response());
        // getAnnotationsByType unwraps the repeatable container, so both ARequestParam entries
        // come back as two elements.
        ARequestParam[] id = UserApi.class.getDeclaredField("id").getAnnotationsByType(ARequestParam.class);
        assertEquals(2, id.length);
        assertTrue(id[0].require());
        // The second entry sets no type, so it reports the NULL.class default.
        assertEquals(NULL.class, id[1].type());
        AResponseParam[] name = UserApi.class.getDeclaredField("name").getAnnotationsByType(AResponseParam.class);
        assertEquals(String.class, name[0].type());
        // Index 1 being nick shows that the order follows the declarations on the field.
        assertEquals("nick", name[1].value());
    }
}
