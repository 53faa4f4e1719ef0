/*
 * Runs a control screen for a Bluetooth LE serial module: eighteen image buttons each toggle a
 * bulb, fan or socket icon and write a short text command to the module. The inner
 * BleConnectionService connects to the address passed in the launching intent. Its GATT callback
 * discovers services, finds the serial characteristic and turns on notifications, then reports
 * connection state, discovery result and received text as broadcasts. The activity's receiver
 * turns those broadcasts into the connection label and toasts, and the blue flag set by the
 * callback decides what the back key and actionButton do.
 */
package com.example.bluetooth.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.UUID;

/**
 * Also acts as the drawer's item listener, so onNavigationItemSelected receives taps from the
 * NavigationView set up in onCreate.
 */
public class navi extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept as a field so the delayed runnable posted in onRefresh can still reach it after
     * onCreate has returned.
     */
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Bound to R.id.but in onCreate; its click handler makes the same choice on blue as
     * onBackPressed.
     */
    Button actionButton;
    // declaration

    private ImageButton bulbButton1,bulbButton2,bulbButton3,bulbButton4,bulbButton5,bulbButton6;
    private ImageButton fanButton1,fanButton2,fanButton3,fanButton4,fanButton5,fanButton6;
    private ImageButton socketButton1,socketButton2,socketButton3,socketButton4,socketButton5,socketButton6;
    // on/off states of the bulb buttons
    public int bulbState1,bulbState2,bulbState3,bulbState4,bulbState5,bulbState6;
    // on/off states of the fan buttons
    public int fanState1,fanState2,fanState3,fanState4,fanState5,fanState6;
    // on/off states of the socket buttons
    public int socketState1,socketState2,socketState3=0,socketState4,socketState5,socketState6;
    /**
     * Set to true when the link connects and back to false when it disconnects. The back key and
     * actionButton use it to choose between closing this screen and opening the scan list.
     */
    boolean blue= false;

    /**
     * Created once in onCreate. Creating it starts the connection, and its GATT handle is closed
     * in onDestroy.
     */
    private BleConnectionService m_bleConnectionService;

    /**
     * Read from the DEVICE_ADDRESS extra of the launching intent and handed to
     * BleConnectionService.
     */
    private String m_deviceAddress;
    /**
     * Starts as Connecting and is then rewritten from each connection_update broadcast that
     * carries a CONNECTION_STATE extra.
     */
    private TextView textSerialConnection;

    /**
     * Wires the drawer, the buttons and the receiver, then starts connecting. A button tapped
     * before discovery has found the serial characteristic reaches writeToBluetoothSerial while
     * that characteristic is still null, which only shows a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The toggle links the toolbar's home icon to the drawer; syncState puts the icon in step
        // with whether the drawer is currently open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);


        swipeRefreshLayout = findViewById(R.id.swipe);

        //swipe refresh

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down closes this screen. The runnable clears the spinner 1000 ms later
                // on the main thread's looper, since a Handler built with no arguments uses the
                // thread it is created on.
                finish();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },1000);
            }
        });


        actionButton = (Button)findViewById(R.id.but);


        // initialization

        bulbButton1=(ImageButton)findViewById(R.id.b1);
        fanButton1=(ImageButton)findViewById(R.id.f1);
        socketButton1=(ImageButton)findViewById(R.id.s1);

        bulbButton2=(ImageButton)findViewById(R.id.b2);
        fanButton2=(ImageButton)findViewById(R.id.f2);
        socketButton2=(ImageButton)findViewById(R.id.s2);

        bulbButton3=(ImageButton)findViewById(R.id.b3);
        fanButton3=(ImageButton)findViewById(R.id.f3);
        socketButton3=(ImageButton)findViewById(R.id.s3);

        bulbButton4=(ImageButton)findViewById(R.id.bb1);
        fanButton4=(ImageButton)findViewById(R.id.fb1);
        socketButton4=(ImageButton)findViewById(R.id.sb1);

        bulbButton5=(ImageButton)findViewById(R.id.bb2);
        fanButton5=(ImageButton)findViewById(R.id.fb2);
        socketButton5=(ImageButton)findViewById(R.id.sb2);

        bulbButton6=(ImageButton)findViewById(R.id.bb3);
        fanButton6=(ImageButton)findViewById(R.id.fb3);
        socketButton6=(ImageButton)findViewById(R.id.sb3);

        // each button toggles its device and sends its own command

        bulbButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 0 means off. The first tap sends n, shows the lit icon and stores 1; the
                // next tap sends f and goes back to 0. The icon and the state change even when the
                // write is refused, because writeToBluetoothSerial only toasts when the
                // characteristic is not ready.
                if(bulbState1==0)
                {
                    turnOnLed("n");
                    bulbButton1.setBackgroundResource(R.drawable.onbulb);
                    bulbState1=1;
                }
                else
                {
                    turnOffLed("f");
                    bulbButton1.setBackgroundResource(R.drawable.bulb);
                    bulbState1=0;
                }
            }
        });
        fanButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the bulb, with the fan icons. Each button owns its own pair of
                // command strings, and no two actions among all eighteen buttons send the same
                // text.
                if(fanState1==0)
                {
                    turnOnLed("q");
                    fanButton1.setBackgroundResource(R.drawable.fanon);
                    fanState1=1;
                }
                else
                {
                    turnOffLed("w");
                    fanButton1.setBackgroundResource(R.drawable.fan);
                    fanState1=0;
                }
            }
        });

        socketButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state lives only in these fields and starts at 0, so the icon shows the last
                // command sent, not a value read back from the module.
                if(socketState1==0)
                {
                    turnOnLed("r");
                    socketButton1.setBackgroundResource(R.drawable.socon);
                    socketState1=1;
                }
                else
                {
                    turnOffLed("e");
                    socketButton1.setBackgroundResource(R.drawable.soc);
                    socketState1=0;
                }
            }
        });

        bulbButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bulbState2==0)
                {
                    turnOnLed("t");
                    bulbButton2.setBackgroundResource(R.drawable.onbulb);
                    bulbState2=1;
                }
                else
                {
                    turnOffLed("y");
                    bulbButton2.setBackgroundResource(R.drawable.bulb);
                    bulbState2=0;
                }
            }
        });
        fanButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fanState2==0)
                {
                    turnOnLed("i");
                    fanButton2.setBackgroundResource(R.drawable.fanon);
                    fanState2=1;
                }
                else
                {
                    turnOffLed("u");
                    fanButton2.setBackgroundResource(R.drawable.fan);
                    fanState2=0;
                }
            }
        });

        socketButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(socketState2==0)
                {
                    turnOnLed("p");
                    socketButton2.setBackgroundResource(R.drawable.socon);
                    socketState2=1;
                }
                else
                {
                    turnOffLed("o");
                    socketButton2.setBackgroundResource(R.drawable.soc);
                    socketState2=0;
                }
            }
        });

        bulbButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bulbState3==0)
                {
                    turnOnLed("x");
                    bulbButton3.setBackgroundResource(R.drawable.onbulb);
                    bulbState3=1;
                }
                else
                {
                    turnOffLed("z");
                    bulbButton3.setBackgroundResource(R.drawable.bulb);
                    bulbState3=0;
                }
            }
        });
        fanButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fanState3==0)
                {
                    turnOnLed("g");
                    fanButton3.setBackgroundResource(R.drawable.fanon);
                    fanState3=1;
                }
                else
                {
                    turnOffLed("d");
                    fanButton3.setBackgroundResource(R.drawable.fan);
                    fanState3=0;
                }
            }
        });

        socketButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(socketState3==0)
                {
                    turnOnLed("j");
                    socketButton3.setBackgroundResource(R.drawable.socon);
                    socketState3=1;
                }
                else
                {
                    turnOffLed("h");
                    socketButton3.setBackgroundResource(R.drawable.soc);
                    socketState3=0;
                }
            }
        });

        bulbButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bulbState4==0)
                {
                    // From this group on the commands are two letters long, so each write sends
                    // two bytes instead of one.
                    turnOnLed("ab");
                    bulbButton4.setBackgroundResource(R.drawable.onbulb);
                    bulbState4=1;
                }
                else
                {
                    turnOffLed("bc");
                    bulbButton4.setBackgroundResource(R.drawable.bulb);
                    bulbState4=0;
                }
            }
        });
        fanButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fanState4==0)
                {
                    turnOnLed("cd");
                    fanButton4.setBackgroundResource(R.drawable.fanon);
                    fanState4=1;
                }
                else
                {
                    turnOffLed("de");
                    fanButton4.setBackgroundResource(R.drawable.fan);
                    fanState4=0;
                }
            }
        });

        socketButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(socketState4==0)
                {
                    turnOnLed("ef");
                    socketButton4.setBackgroundResource(R.drawable.socon);
                    socketState4=1;
                }
                else
                {
                    turnOffLed("fg");
                    socketButton4.setBackgroundResource(R.drawable.soc);
                    socketState4=0;
                }
            }
        });


        bulbButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bulbState5==0)
                {
                    turnOnLed("gh");
                    bulbButton5.setBackgroundResource(R.drawable.onbulb);
                    bulbState5=1;
                }
                else
                {
                    turnOffLed("hi");
                    bulbButton5.setBackgroundResource(R.drawable.bulb);
                    bulbState5=0;
                }
            }
        });
        fanButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fanState5==0)
                {
                    turnOnLed("ij");
                    fanButton5.setBackgroundResource(R.drawable.fanon);
                    fanState5=1;
                }
                else
                {
                    turnOffLed("jk");
                    fanButton5.setBackgroundResource(R.drawable.fan);
                    fanState5=0;
                }
            }
        });

        socketButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(socketState5==0)
                {
                    turnOnLed("kl");
                    socketButton5.setBackgroundResource(R.drawable.socon);
                    socketState5=1;
                }
                else
                {
                    turnOffLed("lm");
                    socketButton5.setBackgroundResource(R.drawable.soc);
                    socketState5=0;
                }
            }
        });

        bulbButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bulbState6==0)
                {
                    turnOnLed("mn");
                    bulbButton6.setBackgroundResource(R.drawable.onbulb);
                    bulbState6=1;
                }
                else
                {
                    turnOffLed("no");
                    bulbButton6.setBackgroundResource(R.drawable.bulb);
                    bulbState6=0;
                }
            }
        });
        fanButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fanState6==0)
                {
                    turnOnLed("op");
                    fanButton6.setBackgroundResource(R.drawable.fanon);
                    fanState6=1;
                }
                else
                {
                    turnOffLed("pq");
                    fanButton6.setBackgroundResource(R.drawable.fan);
                    fanState6=0;
                }
            }
        });

        socketButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(socketState6==0)
                {
                    turnOnLed("qr");
                    socketButton6.setBackgroundResource(R.drawable.socon);
                    socketState6=1;
                }
                else
                {
                    turnOffLed("rs");
                    socketButton6.setBackgroundResource(R.drawable.soc);
                    socketState6=0;
                }
            }
        });


        Intent newIntent = getIntent();
        newIntent.getStringExtra("DEVICE_NAME");
        m_deviceAddress = newIntent.getStringExtra("DEVICE_ADDRESS");

        // Constructing the service calls connect at once, so the connection attempt starts here,
        // before the receiver below is registered.
        m_bleConnectionService = new BleConnectionService(this,m_deviceAddress);

        // This second toolbar replaces the first as the action bar. The drawer toggle stays bound
        // to the toolbar it was built with.
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar_hm10_communication));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        textSerialConnection = (TextView)findViewById(R.id.bluetooth_serial_cxn_value);
        textSerialConnection.setText("Connecting");

        // The three actions match the ones the GATT callback sends, so the receiver sees every
        // connection, discovery and data event.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.connection_update");
        intentFilter.addAction("com.example.bluetooth.le.services_discovered");
        intentFilter.addAction("com.example.bluetooth.le.tx_characteristic_changed");
        registerReceiver(m_bleUpdateReceiver, intentFilter);



        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(blue)
                    finish();
                else {
                    // This screen is not finished here, so leaving the scan list comes back to it.
                    Intent intent = new Intent(navi.this, ListOfScansActivity.class);
                    startActivity(intent);
                }

            }
        });


    }

    /**
     * The receiver is removed first so no broadcast reaches views that are being torn down. After
     * that, close releases the GATT client opened in connect.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(m_bleUpdateReceiver);
        m_bleConnectionService.m_gattServer.close();
        super.onDestroy();
    }

    /**
     * Shows what the GATT callback broadcasts: the link's state on the connection label, the
     * result of service discovery and the module's text in toasts.
     */
    private final BroadcastReceiver m_bleUpdateReceiver = new BroadcastReceiver() {
        // Only the three registered actions arrive here, so the final else handles
        // tx_characteristic_changed. A connection_update with no CONNECTION_STATE extra, as sent
        // for a state such as disconnecting, leaves the label unchanged.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.example.bluetooth.le.connection_update")) {
                if(intent.hasExtra("CONNECTION_STATE"))
                    textSerialConnection.setText(intent.getStringExtra("CONNECTION_STATE"));
            }
            else if(action.equals("com.example.bluetooth.le.services_discovered"))
                Toast.makeText(navi.this, intent.getStringExtra("SERVICES_DISCOVERED"), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(navi.this, intent.getStringExtra("TX_DATA"), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * turnOffLed and turnOnLed do the same thing: write the text and return it. Whether a tap
     * means on or off depends only on which string the caller passes.
     */
    private String turnOffLed(String off){
        m_bleConnectionService.writeToBluetoothSerial(off);
        return off;
    }
    private String turnOnLed(String on){

        m_bleConnectionService.writeToBluetoothSerial(on);
        return on;
    }

    /**
     * An inner class, so its callback can set the activity's blue flag directly. It owns the GATT
     * handle and the serial characteristic. The characteristic stays null until
     * onServicesDiscovered finds it, and every write depends on it.
     */
    public class BleConnectionService {




        public List<BluetoothGattService> m_gattServices;
        public BluetoothGatt m_gattServer;
        /**
         * Null until discovery succeeds with the serial characteristic present;
         * writeToBluetoothSerial checks it before each write.
         */
        BluetoothGattCharacteristic m_characteristicTX;

        public BluetoothManager m_bleManager;
        public BluetoothAdapter m_bleAdapter;
        private String mBluetoothDeviceAddress;


        /**
         * Writes the activity's m_context and mac fields, and m_context has to be set before the
         * adapter lookup and connect read it. The context passed in from onCreate is the activity
         * itself.
         */
        BleConnectionService(Context context,String deviceAddress){
            m_context = context;
            mac=deviceAddress;
            m_bleAdapter = ((BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

            connect(deviceAddress);

        }
        /**
         * Searches the services in list order and returns the first characteristic with the UUID,
         * or null when none has it or the list is empty. UUID.fromString throws
         * IllegalArgumentException if the string is not in UUID form.
         */
        private BluetoothGattCharacteristic FindCharacteristic(String uuidString, List<BluetoothGattService> bleGattServices){
            UUID uuid = UUID.fromString(uuidString);
            for (BluetoothGattService bleGattService : bleGattServices) {
                BluetoothGattCharacteristic foundCharacteristic = bleGattService.getCharacteristic(uuid);
                if(foundCharacteristic != null) {
                    return foundCharacteristic;
                }
            }
            return null;
        }

        /**
         * With autoConnect false, the connection is attempted directly now rather than waiting for
         * the device to appear. The returned handle is used for writes, notification setup and
         * onDestroy. getRemoteDevice throws IllegalArgumentException for a string that is not a
         * valid Bluetooth address.
         */
        public void connect(final String address) {
            BluetoothDevice device = m_bleAdapter.getRemoteDevice(address);

            m_gattServer = device.connectGatt(m_context, false, m_gattCallback);
        }

        /**
         * Reports every event to the screen as a broadcast picked up by m_bleUpdateReceiver; the
         * only direct change it makes to the activity is the blue flag.
         */
        public final BluetoothGattCallback m_gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

                Log.i("onConnectionStateChange", "Status = " + Integer.toString(status) + ". New State = " + Integer.toString(newState));

                Intent connectionUpdateIntent = new Intent("com.example.bluetooth.le.connection_update");

                // Each state change sends one connection_update broadcast. Connected also starts
                // discovery and sets blue, and disconnected clears blue. Any other state, such as
                // disconnecting, sends the broadcast with no CONNECTION_STATE extra.
                if(newState == BluetoothProfile.STATE_CONNECTED){
                    // phone has connected to the device
                    connectionUpdateIntent.putExtra("CONNECTION_STATE", "Connected");

                    // Discovery is requested only after a connect. Its result comes back later in
                    // onServicesDiscovered, not from this call.
                    DiscoverServicesAfterDelay(gatt);

                    blue =true;
                }
                else if(newState == BluetoothProfile.STATE_DISCONNECTED){
                    // phone has disconnected from the device
                    connectionUpdateIntent.putExtra("CONNECTION_STATE", "Disconnected");

                    blue =false;
                }
                else if(newState == BluetoothProfile.STATE_CONNECTING){
                    // phone is connecting to device
                    connectionUpdateIntent.putExtra("CONNECTION_STATE", "Connecting");
                }
                m_context.sendBroadcast(connectionUpdateIntent);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                Intent servicesDiscoveredIntent = new Intent("com.example.bluetooth.le.services_discovered");

                Log.i("onServicesDiscovered", "Status = " + Integer.toString(status));

                // Only GATT_SUCCESS reads the service list. Any other status reports the general
                // failure and does not assign m_characteristicTX.
                if(status == BluetoothGatt.GATT_SUCCESS){

                    m_gattServices = gatt.getServices();
                    m_characteristicTX = FindCharacteristic(StaticResources.HM10_SERIAL_DATA, m_gattServices);
                    // Asked for once here: a descriptor write right after a command's write would be
                    // refused while that write is pending.
                    if(m_characteristicTX != null)
                        EnableReadNotifications(m_characteristicTX);
                    // A successful discovery alone is not enough: the message reports
                    // characteristic success only when the serial characteristic was found among
                    // the services.
                    servicesDiscoveredIntent.putExtra("SERVICES_DISCOVERED",
                            (m_characteristicTX != null)
                                    ? StaticResources.SERVICES_DISCOVERY_CHARACTERISTIC_SUCCESS
                                    : StaticResources.SERVICES_DISCOVERY_CHARACTERISTIC_FAILURE);
                }
                else{
                    servicesDiscoveredIntent.putExtra("SERVICES_DISCOVERED", StaticResources.SERVICES_DISCOVERY_GENERAL_FAILURE);
                }

                m_context.sendBroadcast(servicesDiscoveredIntent);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // The bytes are decoded with the platform's default charset and then trimmed, so a
                // reply sent as OK followed by a line break is shown as OK.
                byte[] txByteArray = characteristic.getValue();
                String txString = new String(txByteArray).trim();

                Intent intent = new Intent("com.example.bluetooth.le.tx_characteristic_changed");
                intent.putExtra("TX_DATA", txString);
                m_context.sendBroadcast(intent);

                Log.i("onCharacteristicChanged","TxData = " + txString + ";");
            }

        };

        /**
         * Sleeps 600 ms on the callback's thread before asking for discovery. If the sleep is
         * interrupted, discovery is never requested and a toast is the only report.
         */
        private void DiscoverServicesAfterDelay(BluetoothGatt gatt) {
            try{
                Thread.sleep(600);
                gatt.discoverServices();
            }catch (InterruptedException e){
                e.printStackTrace();
                Toast.makeText(m_context, "Could not find BLE services.", Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * Both steps are needed. setCharacteristicNotification makes this phone deliver changes to
         * onCharacteristicChanged, and writing ENABLE_NOTIFICATION_VALUE to the client
         * configuration descriptor asks the module to send them.
         */
        public void EnableReadNotifications(BluetoothGattCharacteristic characteristic){
            m_gattServer.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor d = characteristic.getDescriptor(UUID.fromString(StaticResources.CLIENT_CHARACTERISTIC_CONFIGURATION_DESCRIPTOR));
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            m_gattServer.writeDescriptor(d);
        }

        /**
         * The string is sent as its bytes in the platform's default charset, one byte per letter
         * for these commands, so ab becomes two bytes. Without a characteristic the command is
         * dropped with a toast and nothing is queued for later.
         */
        public void writeToBluetoothSerial(String string){
            if(m_characteristicTX != null) {

                byte[] dataToSendOverBluetooth = string.getBytes();
                m_characteristicTX.setValue(dataToSendOverBluetooth);
                m_gattServer.writeCharacteristic(m_characteristicTX);
            }
            else{
                Toast.makeText(m_context, "Tried to write without having connection", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Set by the BleConnectionService constructor to the activity itself. The service uses it for
     * the adapter lookup, connectGatt, broadcasts and toasts.
     */
    public Context m_context;
    /**
     * Holds the same address as m_deviceAddress, copied in by the BleConnectionService
     * constructor.
     */
    public String mac ;

    /**
     * Does not call super, so the default back behaviour never runs. When not connected, the scan
     * list opens over this screen, which stays underneath it.
     */
    @Override
    public void onBackPressed() {



        if (blue)
            finish();
        else{
            Intent intent = new Intent(navi.this,ListOfScansActivity.class);
            startActivity(intent);
        }



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navi, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; every other item, including Home, goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Three drawer items each open their own screen, and any other item only closes the drawer.
     * Returning true marks the tapped item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Intent front = new Intent(navi.this,aboutus.class);
            startActivity(front);
        } else if (id == R.id.nav_gallery) {
            Intent front = new Intent(navi.this,contactus.class);
            startActivity(front);

        } else if (id == R.id.nav_slideshow) {
            Intent front = new Intent(navi.this,help.class);
            startActivity(front);

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START); //sidebar
        return true;
    }
}
