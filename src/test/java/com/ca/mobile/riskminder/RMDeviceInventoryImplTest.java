/*
 * Runs device DNA collection in SDK mode under Robolectric, moves the main looper's clock forward
 * so the collection can finish, and checks what the callback hands back. The answer must be a JSON
 * text holding a deviceSignature object from the Android collector, with system and screen parts,
 * plus an ipAddress field, and the error must stay null.
 */
package com.ca.mobile.riskminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device DNA collection, as the login flow starts it, answers the DDNA JSON. */
@RunWith(RobolectricTestRunner.class)
public class RMDeviceInventoryImplTest {

    @Test
    public void collectDeviceDnaAnswersTheDeviceSignature() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both holders are written from inside the anonymous callback, which can only capture
        // effectively final locals; AtomicReference gives it a slot to fill that the assertions
        // read afterwards.
        final AtomicReference<String> dna = new AtomicReference<>();
        final AtomicReference<RMError> error = new AtomicReference<>();
        RMDeviceInventoryImpl.getDeviceInventoryInstance(context, RMDeviceInventory.DDNA_Mode.SDK)
                .collectDeviceDNA(new RMDeviceInventoryResponseCallBack() {
                    @Override
                    public void onResponse(String deviceDna, RMError rmError) {
                        dna.set(deviceDna);
                        error.set(rmError);
                    }

                    // The device-id store is left empty: storing and deleting do nothing and
                    // getRMDeviceId answers null, so collection sees no saved id.
                    @Override
                    public void storeRMDeviceId(String id) {
                    }

                    @Override
                    public void deleteRMDeviceId() {
                    }

                    @Override
                    public String getRMDeviceId() {
                        return null;
                    }
                });
        // no location fix comes under Robolectric: the GPS timeout delivers the answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNotNull(dna.get());
        assertNull(error.get());
        JSONObject json = new JSONObject(dna.get());
        JSONObject signature = json.getJSONObject("deviceSignature");
        // getJSONObject and getString throw JSONException when a key is missing, so these lines
        // also check that deviceSignature and collector exist.
        assertEquals("Android", signature.getString("collector"));
        assertTrue(signature.has("system"));
        assertTrue(signature.has("screen"));
        assertTrue(json.has("ipAddress"));
    }
}
