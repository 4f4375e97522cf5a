package com.evernote.hello.connect;

import static org.junit.Assert.assertEquals;

import com.evernote.hello.ui.capture.connect.ConnectPayload;
import com.evernote.hello.ui.capture.connect.ConnectionDetails;
import com.evernote.hello.ui.capture.connect.HelloConnectJson;
import com.evernote.stub.connect.ConnectServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Phones join a typed PIN at the connect server stand-in, in the wire format of EncounterService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectExchangeTest {
    private static ConnectPayload join(String base, String auth, String pin, double lat, String first, String org)
            throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(base), "DiscoverEncountersServlet").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("auth=" + auth + "&code=" + pin + "&longitude=4.9&latitude=" + lat + "&message="
                + HelloConnectJson.buildRequestJson(first, "Lee", "pf", "pl", null, null, null, null, org, "CTO",
                        null, null, null, null, null)).getBytes("UTF-8"));
        return HelloConnectJson.parseResponse(new BufferedReader(new InputStreamReader(c.getInputStream())).readLine());
    }

    @Test
    public void onlyNearbyParticipantsOfTheSamePinSeeEachOther() throws Exception {
        String base = ConnectServer.start(0);
        join(base, "ann", "1234", 52.37, "Ann", "Acme & Co");
        join(base, "cy", "4321", 52.37, "Cy", null);
        join(base, "di", "1234", 48.85, "Di", null);
        ConnectPayload answer = join(base, "bo", "1234", 52.371, "Bo", null);

        assertEquals(1, answer.items.size());
        ConnectionDetails ann = (ConnectionDetails) answer.items.get(0);
        assertEquals("Ann Lee", ann.toString());
        assertEquals("Acme & Co", ann.getCity());
        assertEquals("CTO", ann.getRegion());
        assertEquals("pf", ann.getPhoneNumber());
        assertEquals(base, answer.label);
    }
}
