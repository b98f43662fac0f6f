/*
 * Runs a Bluetooth remote control: the main screen picks a device, and a second screen of motor
 * buttons sends one-letter commands over the connection. The activity owns one
 * BluetoothChatService and gives it mHandler, which receives state, device-name and toast messages
 * back on the UI thread. onStart either asks the user to turn Bluetooth on or calls setupChat, and
 * onResume starts the service once it exists and is idle. Picking a device from DeviceListActivity
 * returns through onActivityResult, which asks the service to connect. The device-name message
 * enables the start button, which swaps in the remote layout and its touch listeners.
 */
package com.CyvaNex.robotronicsremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
	
	/**
	 * Request codes that tell the two startActivityForResult calls apart when onActivityResult
	 * runs.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Values of Message.what that mHandler switches on; they are public so code holding the
	 * handler can post them.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    /**
     * Bundle keys that mHandler reads for the connected device name and for toast text.
     */
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    int orgx ,orgy;
    
    /**
     * Set by the MESSAGE_DEVICE_NAME case and appended to the "connected" toast; null until that
     * message arrives.
     */
    private String mConnectedDeviceName = null;
    private ListView mConversationView;
    private View mSendButton;
    /**
     * True while the remote layout is shown, so onBackPressed returns to the main screen instead
     * of offering to exit.
     */
    private boolean isRobyLayout = false;
    /**
     * String buffer for outgoing messages
     */
    private StringBuffer mOutStringBuffer;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created only in setupChat; while it is null, sendMessage refuses to send and onResume does
     * nothing.
     */
    private BluetoothChatService mChatService = null;
    
    /**
     * Shows the main layout and wires up the Bluetooth button.
     */

    protected void setupViews(){
    	
        // Inflating the layout replaces every view, so any listener set on the remote screen is
        // dropped and only the Bluetooth button is wired here.
        setContentView(R.layout.activity_main);
        isRobyLayout = false;
        findViewById(R.id.bluetooth).setOnClickListener(new ClickListener());
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flags are set before setupViews inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setupViews();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // If the adapter is null, then Bluetooth is not supported
        if(mBluetoothAdapter == null) {
        	Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
        	finish();
        	
        }

    }
    
    @Override
    public void onBackPressed() {
       // From the remote screen, back rebuilds the main layout and puts the logo, the start image
       // and the click listener back on it, because setupViews alone leaves the joystick view
       // without a listener.
       if (isRobyLayout) {
    	   setupViews();
           findViewById(R.id.robotronics).setBackgroundResource(R.drawable.logo2);
           findViewById(R.id.joystick).setBackgroundResource(R.drawable.start);
    	    findViewById(R.id.joystick).setOnClickListener(new ClickListener());
       }
       else {
	       // On the main screen back asks for confirmation; "No" has no listener and just closes
	       // the dialog.
	       new AlertDialog.Builder(this)
           .setMessage("Are you sure you want to exit?")
           .setCancelable(false)
           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
       	  	// Exiting through this dialog also turns the device's Bluetooth adapter off before
       	  	// finishing.
       	  	mBluetoothAdapter.disable();
       	 	finish();
           }
       })
       .setNegativeButton("No", null)
       .show();
       }
    }

    @Override
    public void onStart() {
        super.onStart();
        // If BT is not on, request that it be enabled.
        // setupChat() will then be called during onActivityResult
        if( (mBluetoothAdapter != null) && !mBluetoothAdapter.isEnabled()) {
            // The user's answer comes back in onActivityResult under REQUEST_ENABLE_BT.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        // Otherwise, setup the Robotronics chat session
        } 
        else if (mChatService == null)
        		setupChat();
   }       

    @Override
    public synchronized void onResume() {
        super.onResume();
            // Performing this check in onResume() covers the case in which BT was
            // not enabled during onStart(), so we were paused to enable it...
            // onResume() will be called when ACTION_REQUEST_ENABLE activity returns.
        if (mChatService == null)
        	return;

            // Only start the service while it is idle
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
              // Start the Bluetooth chat services
              mChatService.start();
            }
    }

    @Override
    public synchronized void onPause() {
            super.onPause();
    }

    @Override
    public void onStop() {
            super.onStop();
    }

    @Override
    public void onDestroy() {
            // Stopping the service here ends any connection it holds when the activity is
            // destroyed.
            super.onDestroy();
            // Stop the Bluetooth chat services
            if (mChatService != null) mChatService.stop();
    }

    /**
     * Asks the system to make the device discoverable for 120 seconds, but only if it is not
     * already both connectable and discoverable.
     */
    private void ensureDiscoverable() {
        if (mBluetoothAdapter.getScanMode() !=
            BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
            startActivity(discoverableIntent);
        }
    }


    /**
     * Sends a message.
     * @param message  A string of text to send.
     */
    private void sendMessage(String message) {
        // No chat service means Bluetooth setup never finished, so the user gets a short notice
        // and nothing is sent.
        if( mChatService == null) {
            Toast.makeText(this, "ChatService Null", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only send while the service is connected
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            // Commands sent while not connected are dropped without any notice.
            return;
        }
        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
            byte[] send = message.getBytes();
            // Each command is a single letter, so "A" becomes a one-byte array, encoded with the
            // platform default charset.
            mChatService.write(send);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
            // Both cases are results of activities started from this class: the device picker and
            // the system enable-Bluetooth prompt.
            switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras()
                                         .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BLuetoothDevice object
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    // Attempt to connect to the device
                    mChatService.connect(device);
                }
                break;
            // Success here is the path that builds the chat service when Bluetooth was off at
            // onStart.
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
            	if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, so set up a chat session
                setupChat();
            	} 
            	else {
                    // User did not enable Bluetooth or an error occured
                    Toast.makeText(getApplicationContext(), "Sorry, you need to enable Bluetooth\n     to use Robotronics Remote", Toast.LENGTH_LONG).show();
                    // Refusing to enable Bluetooth closes the app, since nothing works without it.
                    finish();
            	}
            }
    }       	
    
    /**
     * Handles both buttons of the main layout by view id; any other id falls through and does
     * nothing.
     */
    public class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){

			case R.id.bluetooth:
				// The chosen device's address comes back in onActivityResult under
				// REQUEST_CONNECT_DEVICE.
				Intent serverIntent = new Intent(MainActivity.this, DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
               	break;
               	
			case R.id.joystick:
	    	    // Switching layouts makes findViewById resolve the remote screen's views, so the
	    	    // motor buttons below can be found only after this call.
	    	    setContentView(R.layout.remote);
	    	    isRobyLayout = true;

	    	    TextView tx = findViewById(R.id.tv);
	    	    String str = " Visit <a href='http://www.kitmaker.example'>Kit Maker</a>";
	    	    // The text is parsed as HTML, and LinkMovementMethod lets the user open its link
	    	    // by tapping it.
	    	    tx.setText(Html.fromHtml(str));
	    	    
	    	    tx.setMovementMethod(LinkMovementMethod.getInstance());
	    	    // Each of the twelve motor buttons gets its own TouchListener; all of them share
	    	    // the same per-id logic.
	    	    findViewById(R.id.m1cw).setOnTouchListener(new TouchListener());

	    	    findViewById(R.id.m2cw).setOnTouchListener(new TouchListener());

	    	    findViewById(R.id.m3cw).setOnTouchListener(new TouchListener());

	    	    findViewById(R.id.m4cw).setOnTouchListener(new TouchListener());

	    	    findViewById(R.id.m1acw).setOnTouchListener(new TouchListener());

	    	    findViewById(R.id.m2acw).setOnTouchListener(new TouchListener());

	    	    findViewById(R.id.m3acw).setOnTouchListener(new TouchListener());

	    	    findViewById(R.id.m4acw).setOnTouchListener(new TouchListener());

	    	  
	    	    findViewById(R.id.m3m4cw).setOnTouchListener(new TouchListener());

	    	    findViewById(R.id.m3m4acw).setOnTouchListener(new TouchListener());

	    	    findViewById(R.id.m3cwm4acw).setOnTouchListener(new TouchListener());

	    	    findViewById(R.id.m3acwm4cw).setOnTouchListener(new TouchListener());

	    	    
	    	    break;
			}
			
		}
    }

    /**
     * Sends a command on finger down and another on finger up, swapping each button between its
     * pressed drawable (the "b" prefix) and its normal one.
     */
    final class TouchListener implements View.OnTouchListener {
    	@Override
        public boolean onTouch(View v, MotionEvent event) {
    		// Stays empty for moves, cancels and unknown ids, and sendMessage skips empty strings,
    		// so those events send nothing.
    		String str = "";
			switch (event.getAction()) {
	            // Each button sends its own letter, for example m1cw sends "A" and m1acw sends
	            // "B", and shows its pressed image.
	            case MotionEvent.ACTION_DOWN :
		        	switch(v.getId()){
		        	case R.id.m1cw:
		        		str = "A";
		        		findViewById(R.id.m1cw).setBackgroundResource(R.drawable.bm1cw);
		        		break;
		        	case R.id.m2cw:
		        		str = "C";
		        		findViewById(R.id.m2cw).setBackgroundResource(R.drawable.bm2cw);
		        		break;
		        	case R.id.m3cw:
		        		str = "M";
		        		findViewById(R.id.m3cw).setBackgroundResource(R.drawable.bm3cw);
		        		break;
		        	case R.id.m4cw:
		        		str = "O";
		        		findViewById(R.id.m4cw).setBackgroundResource(R.drawable.bm4cw);
		        		break;
		        	case R.id.m1acw:
		        		str = "B";
		        		findViewById(R.id.m1acw).setBackgroundResource(R.drawable.bm1acw);
		        		break;
		        	case R.id.m2acw:
		        		str = "D";
		        		findViewById(R.id.m2acw).setBackgroundResource(R.drawable.bm2acw);
		        		break;
		        	case R.id.m3acw:
		        		str = "N";
		        		findViewById(R.id.m3acw).setBackgroundResource(R.drawable.bm3acw);
		        		break;
		        	case R.id.m4acw:
		        		str = "P";
		        		findViewById(R.id.m4acw).setBackgroundResource(R.drawable.bm4acw);
		        		break;
		        	case R.id.m3m4cw:
		        		str = "Q";
		        		findViewById(R.id.m3m4cw).setBackgroundResource(R.drawable.bm3m4cw);
		        		break;
		        	case R.id.m3m4acw:
		        		str = "T";
		        		findViewById(R.id.m3m4acw).setBackgroundResource(R.drawable.bm3m4acw);
		        		break;
		        	case R.id.m3cwm4acw:
		        		str = "R";
		        		findViewById(R.id.m3cwm4acw).setBackgroundResource(R.drawable.bm3cwm4acw);
		        		break;
		        	case R.id.m3acwm4cw:
		        		str = "S";
		        		findViewById(R.id.m3acwm4cw).setBackgroundResource(R.drawable.bm3acwm4cw);
		        		break;
		        	}
		        	// Sends the letter chosen above, or nothing if the id matched no case.
		        	sendMessage(str);
		        	break;
		    		
		    	// Release sends "X" for the four m1 and m2 buttons and "Y" for the m3, m4 and
		    	// combined buttons, then restores the normal image.
		    	case MotionEvent.ACTION_UP: {
		        	switch(v.getId()){
		        	case R.id.m1cw:
		        		str = "X";
		        		findViewById(R.id.m1cw).setBackgroundResource(R.drawable.m1cw);
		        		break;
		        	case R.id.m2cw:
		        		str = "X";
		        		findViewById(R.id.m2cw).setBackgroundResource(R.drawable.m2cw);
		        		break;
		        	case R.id.m3cw:
		        		str = "Y";
		        		findViewById(R.id.m3cw).setBackgroundResource(R.drawable.m3cw);
		        		break;
		        	case R.id.m4cw:
		        		str = "Y";
		        		findViewById(R.id.m4cw).setBackgroundResource(R.drawable.m4cw);
		        		break;
		        	case R.id.m1acw:
		        		str = "X";
		        		findViewById(R.id.m1acw).setBackgroundResource(R.drawable.m1acw);
		        		break;
		        	case R.id.m2acw:
		        		str = "X";
		        		findViewById(R.id.m2acw).setBackgroundResource(R.drawable.m2acw);
		        		break;
		        	case R.id.m3acw:
		        		str = "Y";
		        		findViewById(R.id.m3acw).setBackgroundResource(R.drawable.m3acw);
		        		break;
		        	case R.id.m4acw:
		        		str = "Y";
		        		findViewById(R.id.m4acw).setBackgroundResource(R.drawable.m4acw);
		        		break;
		        	case R.id.m3m4cw:
		        		str = "Y";
		        		findViewById(R.id.m3m4cw).setBackgroundResource(R.drawable.m3m4cw);
		        		break;
		        	case R.id.m3m4acw:
		        		str = "Y";
		        		findViewById(R.id.m3m4acw).setBackgroundResource(R.drawable.m3m4acw);
		        		break;
		        	case R.id.m3cwm4acw:
		        		str = "Y";
		        		findViewById(R.id.m3cwm4acw).setBackgroundResource(R.drawable.m3cwm4acw);
		        		break;
		        	case R.id.m3acwm4cw:
		        		str = "Y";
		        		findViewById(R.id.m3acwm4cw).setBackgroundResource(R.drawable.m3acwm4cw);
		        		break;
		        	}
		        	sendMessage(str);
		        	break;
		        	}
    		}
            // Returning true consumes ACTION_DOWN, which Android requires before it delivers the
            // matching ACTION_UP to this listener.
            return true;
        }
    }
	
    /**
     * The Handler that gets information back from the BluetoothChatService
     */
    private final Handler mHandler = new Handler() {
        // Runs on the main thread, so it can show toasts and change views for the chat service.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_STATE_CHANGE:
                switch (msg.arg1) {
                // Only connecting and connected give feedback. Any other state is ignored here.
                case BluetoothChatService.STATE_CONNECTING:
                	// Connection is being set up
                	Toast.makeText(MainActivity.this, 
                  		       R.string.title_connecting, Toast.LENGTH_SHORT).show();
                	break;
                case BluetoothChatService.STATE_CONNECTED:
                	// Connection established
                	Toast.makeText(MainActivity.this, 
                 		       getString(R.string.title_connected_to) + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            // Only this message makes the start button active, so the remote screen becomes
            // reachable after a device name has been reported.
            case MESSAGE_DEVICE_NAME:
                // save the connected device's name
                mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
        	    // These views belong to activity_main, the layout that setupViews shows.
        	    findViewById(R.id.robotronics).setBackgroundResource(R.drawable.logo2);
        	    findViewById(R.id.joystick).setBackgroundResource(R.drawable.start);
        	    findViewById(R.id.joystick).setOnClickListener(new ClickListener());
                break;
            case MESSAGE_TOAST:
            	// Shows text that the service put in the message bundle under TOAST.
            	Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    /**
     * Called from onStart when Bluetooth is already on, or from onActivityResult once it has been
     * enabled; after it runs, mChatService is set, so onStart does not build a second service.
     */
    private void setupChat() {
        mConversationView = findViewById(R.id.paired_devices);


        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(this, mHandler);

        // Initialize the buffer for outgoing messages
        mOutStringBuffer = new StringBuffer("");
    }

	}
