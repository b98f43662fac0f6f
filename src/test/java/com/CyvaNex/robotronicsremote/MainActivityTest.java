/*
 * Robolectric tests of MainActivity running the real BluetoothChatService over a shadowed adapter,
 * device and socket. Connecting, reading and losing the link all happen on the service's threads,
 * so waitFor polls a condition while it drains the main looper, where the service's handler
 * messages arrive. The letters the app writes are read back from the socket shadow's output sink.
 * The tests cover the lifecycle, Bluetooth missing or turned off, the exit dialog, the device
 * list, connecting, failing and losing a link, the motor buttons, and a robot that connects in.
 */
package com.CyvaNex.robotronicsremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private BluetoothAdapter adapter;
    private BluetoothDevice robot;
    private BluetoothSocket socket;

    @Before
    public void setUp() throws IOException {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        robot = adapter.getRemoteDevice(ADDRESS);
        shadowOf(robot).setName("Robot");
        // The tests read the service's writes and end its input through this socket's shadow, as
        // the link the service opens to this device.
        socket = robot.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds in all. Each round idles the main looper,
        // so handler messages sent from the service threads get delivered. The final assert fails
        // the test if the condition never came true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static BluetoothChatService service(Activity activity) {
        // mChatService is private, so it is read by reflection to check the service's state.
        return ReflectionHelpers.getField(activity, "mChatService");
    }

    private static int background(Activity activity, int id) {
        // The drawable's resource id is compared, because drawable objects cannot be compared for
        // equality.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static MainActivity chooseRobot() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The chosen address is passed straight to onActivityResult, as the device list would pass
        // it, without starting that screen.
        activity.onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, ADDRESS));
        return activity;
    }

    private static MainActivity connected() throws InterruptedException {
        MainActivity activity = chooseRobot();
        // This toast appears only after the device-name message has been handled, so the link is
        // up by the time this returns.
        waitFor(() -> ShadowToast.showedToast("connected to Robot"));
        return activity;
    }

    private String received() throws IOException {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // The sink is drained, so each call returns only the bytes written since the last call, or
        // an empty string if there are none.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }

    private static void touch(Activity activity, int id, int action) {
        long now = SystemClock.uptimeMillis();
        // A raw touch event reaches the button's touch listener, which tells a press apart from a
        // release; a click would not.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void startShowsMainScreenFullScreenAndServiceListensUntilDestroyed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(R.drawable.logo1, background(activity, R.id.robotronics));
        // The joystick has no click listener until a robot is connected.
        assertFalse(activity.findViewById(R.id.joystick).hasOnClickListeners());
        assertEquals(BluetoothChatService.STATE_LISTEN, service(activity).getState());
        controller.destroy();
        // Destroying the activity stops the service, which then reports STATE_NONE.
        assertEquals(BluetoothChatService.STATE_NONE, service(activity).getState());
    }

    @Test
    public void withoutAdapterToastsAndFinishes() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToEnableThenListensOrFinishesWhenRefused() {
        shadowOf(adapter).setEnabled(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(adapter).setEnabled(true);
        // The enable request is answered with OK only after the adapter is switched on, and pause
        // followed by resume then shows the service listening.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
        controller.pause().resume();
        assertEquals(BluetoothChatService.STATE_LISTEN, service(controller.get()).getState());

        shadowOf(adapter).setEnabled(false);
        MainActivity refused = Robolectric.setupActivity(MainActivity.class);
        // A canceled enable request produces the apology toast and closes the app.
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, you need to enable Bluetooth"));
        assertTrue(refused.isFinishing());
    }

    @Test
    public void backOnMainScreenAsksBeforeExiting() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage());
        // The negative button leaves both the activity and Bluetooth on. The positive button below
        // turns the adapter off and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(adapter.isEnabled());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adapter.isEnabled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothButtonOpensDeviceList() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.bluetooth).performClick();
        assertEquals(DeviceListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenAddressConnectsAndActivatesJoystick() throws Exception {
        MainActivity activity = connected();
        // The "connecting…" toast must have appeared earlier than "connected to Robot", which
        // connected() waits for.
        assertTrue(ShadowToast.showedToast("connecting…"));
        assertEquals(R.drawable.logo2, background(activity, R.id.robotronics));
        assertEquals(R.drawable.start, background(activity, R.id.joystick));
        assertTrue(activity.findViewById(R.id.joystick).hasOnClickListeners());
    }

    @Test
    public void motorButtonsSendLetterOnPressAndStopOnRelease() throws Exception {
        MainActivity activity = connected();
        activity.findViewById(R.id.joystick).performClick();
        Spanned link = (Spanned) ((TextView) activity.findViewById(R.id.tv)).getText();
        assertEquals("http://www.kitmaker.example", link.getSpans(0, link.length(), URLSpan.class)[0].getURL());

        // Each row holds the button id, the letter sent on press, the background while pressed,
        // the letter sent on release, and the background after release.
        int[][] buttons = {
            {R.id.m1cw, 'A', R.drawable.bm1cw, 'X', R.drawable.m1cw},
            {R.id.m3acw, 'N', R.drawable.bm3acw, 'Y', R.drawable.m3acw},
            {R.id.m3m4cw, 'Q', R.drawable.bm3m4cw, 'Y', R.drawable.m3m4cw},
        };
        for (int[] b : buttons) {
            touch(activity, b[0], MotionEvent.ACTION_DOWN);
            // Since received() drains the sink, each assert sees only the letter from this one
            // touch.
            assertEquals(String.valueOf((char) b[1]), received());
            assertEquals(b[2], background(activity, b[0]));
            touch(activity, b[0], MotionEvent.ACTION_UP);
            assertEquals(String.valueOf((char) b[3]), received());
            assertEquals(b[4], background(activity, b[0]));
        }

        // Back from the motor screen brings the connected main screen back, not the exit dialog.
        activity.onBackPressed();
        assertEquals(R.drawable.logo2, background(activity, R.id.robotronics));
        assertTrue(activity.findViewById(R.id.joystick).hasOnClickListeners());
    }

    @Test
    public void lostConnectionToastsListensAgainAndSendsNothing() throws Exception {
        MainActivity activity = connected();
        activity.findViewById(R.id.joystick).performClick();
        // Closing the feeder ends the input stream, so the service's reading thread sees the end
        // of the stream and reports the link as lost.
        shadowOf(socket).getInputStreamFeeder().close();
        waitFor(() -> ShadowToast.showedToast("Device connection was lost"));
        assertEquals(BluetoothChatService.STATE_LISTEN, service(activity).getState());
        touch(activity, R.id.m1cw, MotionEvent.ACTION_DOWN);
        // Once the state is no longer connected, write() drops the bytes, so a press sends
        // nothing.
        assertEquals("", received());
    }

    @Test
    public void refusedConnectionToastsAndListensAgain() throws Exception {
        // The connect attempt fails, so ConnectThread closes its socket, reports the failure, and
        // the service goes back to listening.
        shadowOf(socket).setConnectException(new IOException("refused"));
        socket.close(); // the shadow throws that exception only from a closed socket
        MainActivity activity = chooseRobot();
        waitFor(() -> ShadowToast.showedToast("Unable to connect device"));
        assertEquals(BluetoothChatService.STATE_LISTEN, service(activity).getState());
    }

    @Test
    public void robotConnectingWhileListeningIsTaken() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The AcceptThread's server socket is private and is reached by reflection. Telling its
        // shadow that a device connected makes accept() return, and because the state is LISTEN
        // the service takes the link.
        Object accept = ReflectionHelpers.getField(service(activity), "mAcceptThread");
        shadowOf((android.bluetooth.BluetoothServerSocket) ReflectionHelpers.getField(accept, "mServerSocket"))
                .deviceConnected(robot);
        waitFor(() -> ShadowToast.showedToast("connected to Robot"));
        assertEquals(BluetoothChatService.STATE_CONNECTED, service(activity).getState());
    }
}
