/*
 * Keeps a Bluetooth RFCOMM link to one remote device and runs a polled request and reply exchange
 * over it. connection opens the socket, starts ReceiveThread and then calls RunData, which starts
 * the broadcasting runnable; broadcasting reposts itself every 10 ms on mTimer. On each tick it
 * reads the shared status in variables.TabComStatus and sends the next request, a queued key press
 * or a special order, and it counts ticks to detect timeouts. ReceiveThread polls the input stream
 * and, once the count of available bytes equals the length expected for the current status, reads
 * the reply, sets the status back to 2 and posts the reply to mHandler. The sender and the reader
 * coordinate only through static fields and fields of variables, so the status value is the
 * hand-off between them; stop tears down the timer, the thread, the streams and the socket in that
 * order.
 */
package com.obdavio.tabcomapp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.obdavio.commands.buttons;
import com.obdavio.commands.orders;
import com.obdavio.function.function;
import com.obdavio.variable.variables;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Nearly all state is static, so the link, the handler and the timer are shared by every instance;
 * constructing a second instance replaces mHandler for all static methods.
 */
public class ReceivingTask extends Activity {

    private BluetoothAdapter mAdapter;
    private BluetoothDevice bluetoothDevice;
    /**
     * Shared receive buffer for the status 3, 4 and 5 replies; the largest expected reply length
     * used below, 1801, fits in its 2000 bytes.
     */
    public static byte buffer[] = new byte[2000];
    /**
     * Count returned by the last read into buffer or into the special reply array, sent as arg1
     * with handler messages.
     */
    public static int bytes;
    public static InputStream inputStream;
    /**
     * Target for every message sent here: status changes as message 7, replies as 1, 2 and 3,
     * buffer snapshots as 4, and special replies under the code in variables.HandlerVar. It stays
     * null until the constructor runs.
     */
    public static Handler mHandler;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread on which this class
     * is initialised, and broadcasting runs on that thread.
     */
    private static Handler mTimer = new Handler();
    /**
     * Set by connection and cleared by either ReceiveThread.cancel or stop, whichever closes it
     * first.
     */
    private static BluetoothSocket bluetoothSocket = null;
    private static OutputStream outputStream = null;
    private static ReceiveThread receiveThread;
    /**
     * Read by broadcasting before every repost; false stops the loop even when a tick is already
     * running and so cannot be removed by removeCallbacks.
     */
    private static Boolean isRunning;

    /**
     * Only stores the default adapter and the handler; the Context argument is not used here.
     */
    public ReceivingTask(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
    }

    /**
     * StopData runs first so that no tick sends on streams that are about to close, and status 0
     * is then posted to the handler.
     */
    public static void stop() {
        ReceivingTask.StopData();
        ReceivingTask.SetTabComStatus(0);
        // cancel closes the thread's streams and the socket and clears bluetoothSocket; interrupt
        // ends the read loop at its next isInterrupted check.
        if (receiveThread != null)
        {
           receiveThread.cancel();
           receiveThread.interrupt();
           receiveThread = null;
        }

        // These streams come from the same socket as the thread's own streams, so closing them
        // again is caught and ignored.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {}
            inputStream = null;
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {}
            outputStream = null;
        }

        // Reached with a live socket only when no receive thread existed, because cancel already
        // cleared bluetoothSocket.
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (IOException e) {}
            bluetoothSocket = null;
        }
    }

    /**
     * Connects, wires up the streams, starts the reader and then starts the send loop. Status 2 is
     * set only after RunData, so its first synchronous tick still sees the old status; with 0 or 1
     * left from stop or a failure, that tick matches no branch and only reposts, and polling
     * starts on the next tick.
     */
    public void connection(String mac) {
        bluetoothDevice = mAdapter.getRemoteDevice(mac);

        try {
            bluetoothSocket = createBluetoothSocket(bluetoothDevice);
            // connect blocks until the RFCOMM link is up or throws, so this method should not run
            // on the thread that must stay responsive.
            bluetoothSocket.connect();
            outputStream = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();
            // The thread fetches its own stream references from the socket, so it works even
            // though the static streams are set separately.
            receiveThread = new ReceiveThread(bluetoothSocket);
            receiveThread.start();
            ReceivingTask.RunData();
            ReceivingTask.SetTabComStatus(2);
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            function.appendLogFile(sw.toString());

            ReceivingTask.SetTabComStatus(1);
        }
    }

    /**
     * Each status change is written to variables and posted as message 7 with the new status in
     * arg1, so the handler sees every transition, including those made from the reader thread.
     */
    public static void SetTabComStatus(int s){
        variables.TabComStatus = s;
        mHandler.obtainMessage(7, s, -1).sendToTarget();
    }

    public static int GetTabComStatus(){
        return variables.TabComStatus;
    }

    /**
     * The key code stays queued until a broadcasting tick sends it and resets it to buttons.free;
     * setting a new value before then replaces the pending one.
     */
    public static void SetKey2Send (byte k2s) {
        variables.Key2Send = k2s;
    }

    public static byte GetKey2Send () {
        return variables.Key2Send;
    }

    /**
     * A value of 1 makes the next status 2 tick move to status 6, which pauses the regular polling
     * cycle.
     */
    public static void SetSpecialAccesRequest (int i) {
        variables.SpecialAccesRequest = i;
    }

    public static int GetSpecialAccesRequest () {
        return variables.SpecialAccesRequest;
    }

    /**
     * Exact byte count the reader waits for while in status 7; a reply of any other available
     * length is not read.
     */
    public static void SetSpodziewanaDlugoscOdpowiedziSpecial (int i) {
        variables.SpodziewanaDlugoscOdpowiedziSpecial = i;
    }

    public static int GetSpodziewanaDlugoscOdpowiedziSpecial () {
        return variables.SpodziewanaDlugoscOdpowiedziSpecial;
    }

    /**
     * A value of 1 while in status 6 makes the next tick send variables.SpecialOrder and move to
     * status 7; the tick resets it to 0.
     */
    public static void SetSpecialOrder2Send (int i) {
        variables.SpecialOrder2Send = i;
    }

    public static int GetSpecialOrder2Send () {
        return variables.SpecialOrder2Send;
    }

    /**
     * Set to 1 by the reader once a status 7 reply has been posted; nothing in this class clears
     * it.
     */
    public static void SetAnswer4SpecialOrderReceived (int i) {
        variables.Answer4SpecialOrderReceived = i;
    }

    public static int GetAnswer4SpecialOrderReceived () {
        return variables.Answer4SpecialOrderReceived;
    }

    /**
     * Message code under which the status 7 reply is posted to mHandler.
     */
    public static void SetHandlerVar (int i) {
        variables.HandlerVar = i;
    }

    public static int GetHandlerVar () {
        return variables.HandlerVar;
    }

    /**
     * Uses the UUID held in variables.myUUID to find the service record on the remote device.
     */
    private BluetoothSocket createBluetoothSocket(BluetoothDevice device) throws IOException {
        return device.createRfcommSocketToServiceRecord(variables.myUUID);
    }

    /**
     * Sends the request for one step of the polling cycle and sets the status that tells the
     * reader which reply length to wait for. Both counters are cleared first, so each new request
     * gets a full 30-tick wait and three attempts. broadcasting passes 1 to 6; 6 has no case, so
     * that step sends nothing and the status stays 2.
     */
    public static void scheduleCommands(int sc ) {
        variables.WaitingTimer = 0;
        variables.ErrorCounter = 0;

        // Steps 0, 2, 4 and 5 ask for the 9-byte screen request (status 3), step 1 the data
        // request (status 4), step 3 the stat request (status 5).
        switch (sc){
            case 0:
                ReceivingTask.SetTabComStatus(3);
                try {
                    ReceivingTask.receiveThread.SendScreen(orders.s_1_1, orders.s_1_2,orders.s_1_3,orders.s_1_4, orders.s_1_5, orders.s_1_6, orders.s_1_7,orders.s_1_8, orders.s_1_9);
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    function.appendLogFile(sw.toString());
                }
                break;
            case 1:
                ReceivingTask.SetTabComStatus(4);
                try {
                    ReceivingTask.receiveThread.SendData(orders.d_1_1, orders.d_1_2,orders.d_1_3);
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    function.appendLogFile(sw.toString());
                }
                break;
            case 2:
                ReceivingTask.SetTabComStatus(3);
                try {
                    ReceivingTask.receiveThread.SendScreen(orders.s_1_1, orders.s_1_2,orders.s_1_3,orders.s_1_4, orders.s_1_5, orders.s_1_6, orders.s_1_7,orders.s_1_8, orders.s_1_9);
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    function.appendLogFile(sw.toString());
                }
                break;
            case 3:
                ReceivingTask.SetTabComStatus(5);
                try {
                    ReceivingTask.receiveThread.SendData(orders.stat_1_1, orders.stat_1_2,orders.stat_1_3);
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    function.appendLogFile(sw.toString());
                }
                break;

            case 4:
                ReceivingTask.SetTabComStatus(3);
                try {
                    ReceivingTask.receiveThread.SendScreen(orders.s_1_1, orders.s_1_2,orders.s_1_3,orders.s_1_4, orders.s_1_5, orders.s_1_6, orders.s_1_7,orders.s_1_8, orders.s_1_9);
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    function.appendLogFile(sw.toString());
                }
                break;
            case 5:
                ReceivingTask.SetTabComStatus(3);
                try {
                    ReceivingTask.receiveThread.SendScreen(orders.s_1_1, orders.s_1_2,orders.s_1_3,orders.s_1_4, orders.s_1_5, orders.s_1_6, orders.s_1_7,orders.s_1_8, orders.s_1_9);
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    function.appendLogFile(sw.toString());
                }
                break;
        }
    }

    /**
     * Resends the request for the current step after a timeout without changing the status and
     * without clearing ErrorCounter, so the retry count carries on from the earlier attempts.
     */
    public static void scheduleCommandsRenew(int scr ) {
        // Posts the shared buffer array itself, not a copy, with the count from the last read.
        mHandler.obtainMessage(4, ReceivingTask.bytes, -1, ReceivingTask.buffer).sendToTarget();
        variables.WaitingTimer = 0;

        switch (scr){
            case 0:
                try {
                    ReceivingTask.receiveThread.SendScreen(orders.s_1_1, orders.s_1_2,orders.s_1_3,orders.s_1_4, orders.s_1_5, orders.s_1_6, orders.s_1_7,orders.s_1_8, orders.s_1_9);
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    function.appendLogFile(sw.toString());
                }
                break;
            case 1:
                try {
                    ReceivingTask.receiveThread.SendData(orders.d_1_1, orders.d_1_2,orders.d_1_3);
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    function.appendLogFile(sw.toString());
                }
                break;
            case 2:
                try {
                    ReceivingTask.receiveThread.SendScreen(orders.s_1_1, orders.s_1_2,orders.s_1_3,orders.s_1_4, orders.s_1_5, orders.s_1_6, orders.s_1_7,orders.s_1_8, orders.s_1_9);
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    function.appendLogFile(sw.toString());
                }
                break;
            case 3:
                try {
                    ReceivingTask.receiveThread.SendData(orders.stat_1_1, orders.stat_1_2,orders.stat_1_3);
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    function.appendLogFile(sw.toString());
                }
                break;

            case 4:
                try {
                    ReceivingTask.receiveThread.SendScreen(orders.s_1_1, orders.s_1_2,orders.s_1_3,orders.s_1_4, orders.s_1_5, orders.s_1_6, orders.s_1_7,orders.s_1_8, orders.s_1_9);
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    function.appendLogFile(sw.toString());
                }
                break;
            case 5:
                try {
                    ReceivingTask.receiveThread.SendScreen(orders.s_1_1, orders.s_1_2,orders.s_1_3,orders.s_1_4, orders.s_1_5, orders.s_1_6, orders.s_1_7,orders.s_1_8, orders.s_1_9);
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    function.appendLogFile(sw.toString());
                }
                break;
        }
    }

    /**
     * Resets the cycle, the wait and the error counters, enables the loop and runs the first tick
     * at once on the calling thread; later ticks come from mTimer.
     */
    public static void RunData() {
        // Gives the handler the current buffer before polling starts, using whatever bytes the
        // last read left in it.
        mHandler.obtainMessage(4, ReceivingTask.bytes, -1, ReceivingTask.buffer).sendToTarget();
        variables.CycleCounter = 0;
        variables.WaitingTimer = 0;
        variables.ErrorCounter = 0;
        isRunning = true;
        broadcasting.run();
    }

    /**
     * Clears the flag and removes any pending tick; together they stop the loop whether or not a
     * tick is running at the moment.
     */
    public static void StopData() {
        isRunning = false;
        mTimer.removeCallbacks(broadcasting);
    }

    /**
     * One tick of the send loop, chosen by the current status. Status 2 sends any queued key and
     * the next cycle request, 3 to 5 wait for a reply and retry, 6 waits for a special order, and
     * 7 waits for the special reply. Other statuses, such as 0, 1 or 255, match no branch, so the
     * tick only reposts itself.
     */
    public static Runnable broadcasting = new Runnable()
    {
        @Override
        public void run()
        {
            if (isRunning){
                if (ReceivingTask.GetTabComStatus() == 2){
                    // A pending special request takes priority over the regular cycle; the wait
                    // counter is reset so status 6 gets its full 30-tick window.
                    if ((ReceivingTask.GetSpecialAccesRequest() == 1)) {
                            ReceivingTask.SetTabComStatus(6);
                            variables.WaitingTimer = 0;
                    }
                    else {
                        // A key frame is buttons.button, the key code and their sum cut to one
                        // byte; for example, with a button byte of 0x10 and a key of 0xF5, the
                        // third byte is 0x05.
                        if (ReceivingTask.GetKey2Send() != buttons.free) {
                            try {
                                ReceivingTask.receiveThread.SendData(buttons.button, ReceivingTask.GetKey2Send(), (byte) (ReceivingTask.GetKey2Send() + buttons.button));
                            } catch (IOException e) {
                                StringWriter sw = new StringWriter();
                                PrintWriter pw = new PrintWriter(sw);
                                e.printStackTrace(pw);
                                function.appendLogFile(sw.toString());
                            }
                            ReceivingTask.SetKey2Send(buttons.free);
                        }

                        // A snapshot of the shared buffer goes to the handler before the next
                        // request is sent.
                        mHandler.obtainMessage(4, bytes, -1, buffer).sendToTarget();
                        // The counter runs 1 to 6 and is reset after step 6 has been scheduled, so
                        // the next status 2 tick starts again at step 1.
                        variables.CycleCounter++;
                        ReceivingTask.scheduleCommands(variables.CycleCounter);
                        if (variables.CycleCounter == 6) {
                            variables.CycleCounter = 0;
                        }
                    }
                }

                else if (ReceivingTask.GetTabComStatus() == 3){
                    // Keys are sent only while the first attempt at the current request is
                    // pending; after a timeout they wait until the reply comes or the cycle moves
                    // on.
                    if (variables.ErrorCounter == 0) {
                        if (ReceivingTask.GetKey2Send() != buttons.free) {
                            try {
                                ReceivingTask.receiveThread.SendData(buttons.button, ReceivingTask.GetKey2Send(), (byte) (ReceivingTask.GetKey2Send() + buttons.button));
                            } catch (IOException e) {
                                StringWriter sw = new StringWriter();
                                PrintWriter pw = new PrintWriter(sw);
                                e.printStackTrace(pw);
                                function.appendLogFile(sw.toString());
                            }
                            ReceivingTask.SetKey2Send(buttons.free);
                        }
                    }
                    // Each tick adds one, so 30 ticks of at least 10 ms each, about 300 ms or
                    // more, pass before a timeout. For example, ErrorCounter becomes 1, and then
                    // 2, with a resend each time; the third timeout makes it 3 and sets status
                    // 255.
                    variables.WaitingTimer++;
                    if (variables.WaitingTimer == 30){
                        variables.ErrorCounter++;
                        if (variables.ErrorCounter >= 3){
                            ReceivingTask.SetTabComStatus(255);
                        }
                        else{
                            // scheduleCommandsRenew resets WaitingTimer to 0, so the next timeout
                            // again needs 30 ticks.
                            ReceivingTask.scheduleCommandsRenew(variables.CycleCounter);
                        }
                    }
                }

                else if (ReceivingTask.GetTabComStatus() == 4){
                    // Same key handling and retry rules as status 3, for the 3-byte data request.
                    if (variables.ErrorCounter == 0) {
                        if (ReceivingTask.GetKey2Send() != buttons.free) {
                            try {
                                ReceivingTask.receiveThread.SendData(buttons.button, ReceivingTask.GetKey2Send(), (byte) (ReceivingTask.GetKey2Send() + buttons.button));
                            } catch (IOException e) {
                                StringWriter sw = new StringWriter();
                                PrintWriter pw = new PrintWriter(sw);
                                e.printStackTrace(pw);
                                function.appendLogFile(sw.toString());
                            }
                            ReceivingTask.SetKey2Send(buttons.free);
                        }
                    }
                    variables.WaitingTimer++;
                    if (variables.WaitingTimer == 30){
                        variables.ErrorCounter++;
                        if (variables.ErrorCounter >= 3){
                            ReceivingTask.SetTabComStatus(255);
                        }
                        else{
                            ReceivingTask.scheduleCommandsRenew(variables.CycleCounter);
                        }
                    }
                }

                else if (ReceivingTask.GetTabComStatus() == 5){
                    // Same key handling and retry rules as status 3, for the 3-byte stat request.
                    if (variables.ErrorCounter == 0) {
                        if (ReceivingTask.GetKey2Send() != buttons.free) {
                            try {
                                ReceivingTask.receiveThread.SendData(buttons.button, ReceivingTask.GetKey2Send(), (byte) (ReceivingTask.GetKey2Send() + buttons.button));
                            } catch (IOException e) {
                                StringWriter sw = new StringWriter();
                                PrintWriter pw = new PrintWriter(sw);
                                e.printStackTrace(pw);
                                function.appendLogFile(sw.toString());
                            }
                            ReceivingTask.SetKey2Send(buttons.free);
                        }
                    }
                    variables.WaitingTimer++;
                    if (variables.WaitingTimer == 30){
                        variables.ErrorCounter++;
                        if (variables.ErrorCounter >= 3){
                            ReceivingTask.SetTabComStatus(255);
                        }
                        else{
                            ReceivingTask.scheduleCommandsRenew(variables.CycleCounter);
                        }
                    }
                }

                else if (ReceivingTask.GetTabComStatus() == 7){
                    // The special order gets the same three-attempt limit; WaitingTimer and
                    // ErrorCounter were cleared when status 7 was entered.
                    variables.WaitingTimer++;
                    if (variables.WaitingTimer == 30){
                        variables.ErrorCounter++;
                        if (variables.ErrorCounter >= 3){
                            ReceivingTask.SetTabComStatus(255);
                        }
                        else{
                            try {
                                // Resends the same special order; the status stays 7 and the wait
                                // starts again.
                                ReceivingTask.receiveThread.arrayOrder(variables.SpecialOrder);
                            } catch (IOException e) {
                                StringWriter sw = new StringWriter();
                                PrintWriter pw = new PrintWriter(sw);
                                e.printStackTrace(pw);
                                function.appendLogFile(sw.toString());
                            }
                            // Reset here because this path does not go through
                            // scheduleCommandsRenew, which is where the other statuses reset the
                            // wait.
                            variables.WaitingTimer = 0;
                        }
                    }
                }
                else if (ReceivingTask.GetTabComStatus() == 6) {
                    // The order bytes must be in variables.SpecialOrder before SpecialOrder2Send
                    // is set to 1, since they are read on this tick.
                    if (ReceivingTask.GetSpecialOrder2Send() == 1) {
                        mHandler.obtainMessage(4, bytes, -1, buffer).sendToTarget();
                        try {
                            ReceivingTask.receiveThread.arrayOrder(variables.SpecialOrder);
                        } catch (IOException e) {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            e.printStackTrace(pw);
                            function.appendLogFile(sw.toString());
                        }
                        // Status 7 is set only after the write, so the reader starts looking for
                        // the special reply length just after the order is sent; the counters
                        // start fresh for the reply wait.
                        ReceivingTask.SetTabComStatus(7);
                        ReceivingTask.SetSpecialOrder2Send(0);
                        variables.WaitingTimer = 0;
                        variables.ErrorCounter = 0;
                    }else
                        {
                        // Uses greater than, not equal, so the request is dropped on the 31st tick
                        // without an order; the regular cycle then resumes at status 2.
                        variables.WaitingTimer++;
                        if (variables.WaitingTimer > 30) {
                            ReceivingTask.SetSpecialAccesRequest(0);
                            ReceivingTask.SetTabComStatus(2);
                        }
                    }
                }
                // Reposting only while isRunning is true is what keeps the loop alive; one missed
                // repost ends polling until RunData is called again.
                mTimer.postDelayed(broadcasting, 10);
            }
        }
    };

    /**
     * Inner, non-static class, so it is created through an instance of ReceivingTask, as
     * connection does; it reads replies on its own thread and also provides the write methods used
     * by broadcasting.
     */
    public class ReceiveThread extends Thread {

        private OutputStream mmOutStream;
        public InputStream mmInStream;

        /**
         * A failure to get either stream is logged and leaves that stream null.
         */
        public ReceiveThread (BluetoothSocket socket) {

            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                function.appendLogFile(sw.toString());
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        /**
         * Busy-polls available() with no sleep and reads only when exactly the expected number of
         * bytes is waiting. A partial reply is left in the stream until the rest arrives, and one
         * that never reaches the exact count is left to the sender's timeout and resend.
         */
        public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    if (ReceivingTask.GetTabComStatus() == 3) {
                        int SpodziewanaDlugoscOdpowiedzi = 1801;
                        try {
                            int DlugoscOdpowiedzi = mmInStream.available();
                            if (DlugoscOdpowiedzi == SpodziewanaDlugoscOdpowiedzi) {
                                bytes = mmInStream.read(buffer);
                                // The status goes back to 2 before the message is posted, so
                                // broadcasting can send the next request while the handler still
                                // works on the reply.
                                ReceivingTask.SetTabComStatus(2);

                                // The handler gets a copy of the reply, so the next read into the
                                // shared buffer cannot change it while the handler reads it.
                                mHandler.obtainMessage(1, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                            }
                        } catch (IOException e) {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            e.printStackTrace(pw);
                            function.appendLogFile(sw.toString());
                        }
                    }
                    else if (ReceivingTask.GetTabComStatus() == 4){
                        // Status 4 reply: 643 bytes, posted as message 2.
                        int SpodziewanaDlugoscOdpowiedzi = 643;
                        try {
                            int DlugoscOdpowiedzi = mmInStream.available();
                            if  (DlugoscOdpowiedzi == SpodziewanaDlugoscOdpowiedzi) {
                                bytes = mmInStream.read(buffer);
                                ReceivingTask.SetTabComStatus(2);

                                mHandler.obtainMessage(2, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                            }
                        } catch (IOException e) {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            e.printStackTrace(pw);
                            function.appendLogFile(sw.toString());
                        }
                    }
                    else if (ReceivingTask.GetTabComStatus() == 5){
                        // Status 5 reply: 17 bytes, posted as message 3.
                        int SpodziewanaDlugoscOdpowiedzi = 17;
                        try {
                            int DlugoscOdpowiedzi = mmInStream.available();
                            if  (DlugoscOdpowiedzi == SpodziewanaDlugoscOdpowiedzi) {
                                bytes = mmInStream.read(buffer);
                                ReceivingTask.SetTabComStatus(2);

                                mHandler.obtainMessage(3, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                            }
                        } catch (IOException e) {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            e.printStackTrace(pw);
                            function.appendLogFile(sw.toString());
                        }
                    }

                    else if (ReceivingTask.GetTabComStatus() == 6){  // waiting for the special order to be sent; nothing to read yet

                    }
                    else if (ReceivingTask.GetTabComStatus() == 7) {
                        // The expected length is set by the caller for each special order, so each
                        // special reply can have its own size.
                        int SpodziewanaDlugoscOdpowiedzi = ReceivingTask.GetSpodziewanaDlugoscOdpowiedziSpecial();
                        try {
                            int DlugoscOdpowiedzi = mmInStream.available();
                            if (DlugoscOdpowiedzi == SpodziewanaDlugoscOdpowiedzi) {
                                // A new array of exactly the expected size is used, so the special
                                // reply does not touch the shared buffer and is handed to the
                                // handler without a copy.
                                byte _buffer[] = new byte[ReceivingTask.GetSpodziewanaDlugoscOdpowiedziSpecial()];
                                bytes = mmInStream.read(_buffer);
                                // Unlike the other replies, this one is posted before the status
                                // changes, then the answer flag is set and the request cleared
                                // before polling resumes at status 2.
                                mHandler.obtainMessage(ReceivingTask.GetHandlerVar(), bytes, -1, _buffer).sendToTarget();
                                ReceivingTask.SetAnswer4SpecialOrderReceived(1);
                                ReceivingTask.SetSpecialAccesRequest(0);
                                ReceivingTask.SetTabComStatus(2);
                            }
                        } catch (IOException e) {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            e.printStackTrace(pw);
                            function.appendLogFile(sw.toString());
                        }
                    }
                }
        }

        /**
         * Closes the thread's streams and the shared socket, logging any close failure, and clears
         * the references; it does not stop the loop, so stop also interrupts the thread.
         */
        public void cancel() {
            if (mmInStream != null)
            { try {mmInStream.close();
            }catch (IOException e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                function.appendLogFile(sw.toString());
            }
                mmInStream = null;
            }

            if (mmOutStream != null)
            { try {mmOutStream.close();
            }catch (IOException e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                function.appendLogFile(sw.toString());
            }
                mmOutStream = null;
            }
            // Clears the static socket reference, so the socket block in stop finds nothing more
            // to close.
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.close();
                } catch (IOException e) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    function.appendLogFile(sw.toString());
                }
                bluetoothSocket = null;
            }

        }

        /**
         * Packs the nine bytes into one array and writes it with a single call, so a request goes
         * out in one write.
         */
        public void SendScreen(byte value1, byte value2, byte value3, byte value4, byte value5, byte value6, byte value7, byte value8, byte value9) throws  IOException
        {
            byte[] screen = new byte[9];
            screen[0] = value1;
            screen[1] = value2;
            screen[2] = value3;
            screen[3] = value4;
            screen[4] = value5;
            screen[5] = value6;
            screen[6] = value7;
            screen[7] = value8;
            screen[8] = value9;
            mmOutStream.write(screen);
        }

        /**
         * Three-byte frame used both for the data and stat requests and for key presses.
         */
        public void SendData(byte value1, byte value2, byte value3) throws  IOException
        {
            byte[] data = new byte[3];

            data[0] = value1;
            data[1] = value2;
            data[2] = value3;

            mmOutStream.write(data);
        }

        /**
         * Writes a fixed 19-byte order in the order of its arguments; it is not called by the send
         * loop.
         */
        public void order(byte value0, byte value1, byte value2, byte value3, byte value4, byte value5, byte value6, byte value7, byte value8,byte value9, byte value10, byte value11, byte value12, byte value13, byte value14,byte value15, byte value16, byte value17, byte value18) throws  IOException
        {
            byte[] order = new byte[19];

            order[0] = value0;
            order[1] = value1;
            order[2] = value2;
            order[3] = value3;
            order[4] = value4;
            order[5] = value5;
            order[6] = value6;
            order[7] = value7;
            order[8] = value8;
            order[9] = value9;
            order[10] = value10;
            order[11] = value11;
            order[12] = value12;
            order[13] = value13;
            order[14] = value14;
            order[15] = value15;
            order[16] = value16;
            order[17] = value17;
            order[18] = value18;

            mmOutStream.write(order);
        }

        /**
         * Writes the given array as it is, with no length check or framing, so the caller builds
         * the full order.
         */
        public void arrayOrder(byte[] orderBytes) throws  IOException
        {
            mmOutStream.write(orderBytes);
        }
    }



}
