package com.dalvomex.social.thirdparty.internal;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestPartsTest {

    @Test
    public void anEmptyFormGivesAnEmptyBody() {
        assertEquals("", PoetRequest.Body.from(new HashMap<String, String>()).asString());
    }

    @Test
    public void aMapIsWrittenAsAnObject() {
        assertEquals("{\"tags\":{\"a\":\"b\"}}",
                new JSONBuilder().putIfNotEmpty("tags", Collections.singletonMap("a", "b")).toString());
    }

    @Test
    public void theBaseUrlKeepsItsPortAndPath() {
        assertEquals("http://127.0.0.1:8080/api/maxsocial/shuo",
                URLBuilder.newBuilder("http://127.0.0.1:8080/api").path("maxsocial").path("shuo").build());
    }
}
