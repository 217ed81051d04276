/*
 * Tests of the service layer: how Service reports failures to its ResponseHandler, how Mapper maps
 * JSON onto models, and what LocationServices gives for distance when no position is known. The
 * error helper runs one Service GET and waits with idleUntil until either callback has run.
 */
package com.miterix.turismo.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miterix.turismo.AppTest;
import com.miterix.turismo.models.Branch;
import com.miterix.turismo.models.Business;
import com.miterix.turismo.models.Location;
import com.miterix.turismo.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

public class ServicesTest extends AppTest {

    /** Calls the endpoint and gives what reached onError, or null when onResponse was called. */
    static Throwable error(String endpoint) throws Exception {
        // One-slot arrays let the anonymous handler set values that the method reads after
        // waiting.
        Throwable[] result = new Throwable[1];
        boolean[] done = new boolean[1];
        new Service(endpoint).call("GET", Business.class, new Service.ResponseHandler<Business>() {
            @Override
            public void onResponse(Business response) {
                done[0] = true;
            }

            @Override
            public void onError(Throwable error) {
                result[0] = error;
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
        return result[0];
    }

    @Test
    public void serviceReportsHttpErrorsUnknownRepliesAndBadEndpoints() throws Exception {
        // Business 410 exists, so onResponse runs and null comes back. Business 999 does not
        // exist, and the 404 reaches onError as a message. A string that is not a URL gives an
        // IllegalStateException through onError rather than a throw.
        assertNull(error(String.format(Constants.GET_BUSINESS_BY_ID, 410, "t")));
        assertEquals("Http error code: 404", error(String.format(Constants.GET_BUSINESS_BY_ID, 999, "t")).getMessage());
        assertTrue(error("not a url") instanceof IllegalStateException);

        // A second server on a free loopback port (port 0) answers every path with an object of
        // two keys. Service rejects this reply.
        HttpServer twoKeys = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        twoKeys.createContext("/", exchange -> {
            byte[] body = "{\"Business\":{},\"Other\":1}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        twoKeys.start();
        try {
            assertEquals("Unrecognized response format",
                    error("http://127.0.0.1:" + twoKeys.getAddress().getPort() + "/").getMessage());
        } finally {
            // Stopped in finally with no delay, so the server does not outlive a failed assertion.
            twoKeys.stop(0);
        }
    }

    @Test
    public void mapperFillsNestedObjectsAndArraysAndLeavesMissingKeysAlone() throws Exception {
        // Address is given as a number and Location as a nested object with an integer Lng.
        // BusinessId and Phones are missing.
        Branch branch = Mapper.map(new JSONObject(
                "{\"Id\":5,\"Address\":7,\"Location\":{\"Lat\":-31.5,\"Lng\":-60},\"Metadata\":[{\"Name\":\"Hora\",\"Value\":\"20 hs\"}]}"),
                Branch.class);
        assertEquals(5, branch.getId());
        assertEquals(-60, branch.getLocation().getLng(), 0);
        assertEquals("20 hs", branch.getMetadata()[0].getValue());
        // The number given for Address is not put into the String field. The missing BusinessId
        // stays 0, and the missing Phones give an empty array, not null.
        assertNull(branch.getAddress());
        assertEquals(0, branch.getBusinessId());
        assertEquals(0, branch.getPhones().length);
        // Top-level JSON arrays map to arrays of String and of Integer as well.
        assertArrayEquals(new String[]{"a", "b"}, Mapper.map(new JSONArray("[\"a\",\"b\"]"), String[].class));
        assertArrayEquals(new Integer[]{1, 2}, Mapper.map(new JSONArray("[1,2]"), Integer[].class));
    }

    @Test
    public void distanceWithNoFixIsZero() {
        Location somewhere = new Location();
        somewhere.setLat(-31.6);
        somewhere.setLng(-60.7);
        // With no position fix known, getDistanceTo gives 0 rather than a distance.
        assertEquals(0, LocationServices.getInstance(RuntimeEnvironment.getApplication()).getDistanceTo(somewhere), 0);
    }
}
