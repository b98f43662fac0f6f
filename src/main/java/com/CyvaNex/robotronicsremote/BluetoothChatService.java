package com.CyvaNex.robotronicsremote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps one Bluetooth serial (RFCOMM) link to the robot: listens for a robot that connects,
 * connects to a chosen one, reads what it sends and writes the motor letters. Its threads touch
 * no view; every change goes to MainActivity's handler.
 */
public class BluetoothChatService {
    // Serial Port Profile: the robot's Bluetooth module speaks plain serial under this UUID.
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String NAME = "RobotronicsRemote";

    // The states that getState() reports and the handler receives.
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;

    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(MainActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /** Drops any attempt or connection and listens for a robot that connects. */
    public synchronized void start() {
        cancelLinks();
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /** Drops a pending attempt or a connection, then connects to the device. */
    public synchronized void connect(BluetoothDevice device) {
        cancelLinks();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        cancelLinks();
        stopListening();
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        // The name goes first: the "connected to" toast reads the name that this message saves.
        sendText(MainActivity.MESSAGE_DEVICE_NAME, MainActivity.DEVICE_NAME, device.getName());
        setState(STATE_CONNECTED);
    }

    /** Ends every thread and closes every socket. */
    public synchronized void stop() {
        cancelLinks();
        stopListening();
        setState(STATE_NONE);
    }

    /** Writes to the connected robot; when not connected, nothing. */
    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            thread = mConnectedThread;
        }
        thread.write(out);
    }

    private void cancelLinks() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private void stopListening() {
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }

    /** An attempt failed or a connection was lost: toasts it and listens again. */
    private synchronized void failed(Thread from, String text) {
        // A thread that was cancelled has been replaced: its failure is no news.
        if (from != mConnectThread && from != mConnectedThread) return;
        sendText(MainActivity.MESSAGE_TOAST, MainActivity.TOAST, text);
        start();
    }

    private void sendText(int what, String key, String text) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mServerSocket;

        AcceptThread() {
            BluetoothServerSocket socket = null;
            try {
                socket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
            } catch (IOException e) {
                // Nothing to listen with; connecting out still works.
            }
            mServerSocket = socket;
        }

        @Override
        public void run() {
            while (mServerSocket != null) {
                BluetoothSocket socket;
                try {
                    socket = mServerSocket.accept();
                } catch (IOException e) {
                    break;
                }
                synchronized (BluetoothChatService.this) {
                    if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
                        connected(socket, socket.getRemoteDevice());
                        return;
                    }
                }
                close(socket);
            }
        }

        void cancel() {
            close(mServerSocket);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private volatile BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            // Discovery slows a connection down.
            mAdapter.cancelDiscovery();
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
            } catch (IOException e) {
                close(mSocket);
                failed(this, "Unable to connect device");
                return;
            }
            synchronized (BluetoothChatService.this) {
                if (mConnectThread != this) {
                    close(mSocket);
                    return;
                }
                mConnectThread = null;
                connected(mSocket, mDevice);
            }
        }

        void cancel() {
            close(mSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            try {
                InputStream in = mSocket.getInputStream();
                int bytes;
                while ((bytes = in.read(buffer)) >= 0) {
                    mHandler.obtainMessage(MainActivity.MESSAGE_READ, bytes, -1, buffer.clone())
                            .sendToTarget();
                }
            } catch (IOException e) {
                // Lost, as at the end of the stream.
            }
            failed(this, "Device connection was lost");
        }

        void write(byte[] buffer) {
            try {
                OutputStream out = mSocket.getOutputStream();
                out.write(buffer);
                mHandler.obtainMessage(MainActivity.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                // The reading thread reports the lost connection.
            }
        }

        void cancel() {
            close(mSocket);
        }
    }

    private static void close(Closeable socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            // Already closed.
        }
    }
}
