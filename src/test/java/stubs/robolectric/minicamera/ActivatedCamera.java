package stubs.robolectric.minicamera;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

/**
 * A stand-in camera activated on another phone before it is plugged in here: the test writes the
 * activation time into its activation area, as that phone's app did over USB.
 */
public final class ActivatedCamera {

    private ActivatedCamera() {
    }

    public static StandInCamera create(int busNumber, int deviceNumber, String serial, String activationTime) {
        StandInCamera camera = new StandInCamera(busNumber, deviceNumber, serial);
        assertEquals(StandInCamera.OK, camera.open());
        assertEquals(StandInCamera.OK, camera.writeArea(3, activationTime.getBytes(StandardCharsets.UTF_8)));
        camera.close();
        return camera;
    }
}
