/*
 * Provides the base of the flight controller links: the state enum, the listener interface and
 * UI-thread delivery of events. Drivers implement connecting, reading, closing and signal
 * strength. They report through setState, sendMessageToUI_Toast and
 * SendToCommunicationListenerReadData, and each of these posts a Runnable to a main-looper
 * Handler. Posts run in the order they were made, so state changes and bytes reach the listener in
 * the order the driver sent them.
 */
package com.daldarel.multiwii.core.Communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Base of the links to the flight controller. States: 0 none, 2 connecting, 3 connected. Toasts
 * and listener calls run on the UI thread.
 */
public abstract class Communication {

    /**
     * setState chooses the constant from the driver's number: 3 gives Connected, 2 gives
     * Connecting and any other value, such as 1, gives None.
     */
    public enum CommunicationState {None, Connecting, Connected}

    /**
     * Every callback runs on the main thread, because all three are called only from Runnables
     * posted to the handler.
     */
    public interface CommunicationListener {
        void OnMessage(String message);

        void OnCommunicationStateChanged(CommunicationState communicationState);

        void OnDataReceived(int data);
    }

    protected Context context;
    /**
     * StartActivity reads this flag on each status redraw, both for the text and to lock the
     * family spinner.
     */
    public boolean Connected = false;
    /**
     * Reset to 0 by Enable, so the count covers only the current connection.
     */
    public long BytesReceived = 0;
    private CommunicationListener communicationListener;
    /**
     * Bound to the main looper, so work posted from a driver's thread runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Communication(Context context) {
        this.context = context;
    }

    public void setCommunicationListener(CommunicationListener communicationListener) {
        this.communicationListener = communicationListener;
    }

    /**
     * Drivers switch their hardware on after this; the byte count starts again.
     */
    public void Enable() {
        BytesReceived = 0;
    }

    public abstract void Connect(String address, int baudrate);

    public abstract boolean dataAvailable();

    /**
     * Next received byte, 0..255.
     */
    public abstract int Read();

    public abstract void ClearReadBuffer();

    /**
     * Drivers call this for the bytes they send; the base keeps nothing of them.
     */
    public void Write(byte[] data) {
    }

    public abstract void Close();

    public abstract void Disable();

    /**
     * Signal strength 0..100.
     */
    public abstract int callGetRSSI();

    /**
     * For example, setState(3) delivers Connected, and setState(1) delivers None because it
     * matches neither 3 nor 2.
     */
    protected void setState(int state) {
        final CommunicationState s = state == 3 ? CommunicationState.Connected
                : state == 2 ? CommunicationState.Connecting : CommunicationState.None;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the Runnable runs, so one cleared or replaced after
                // the post has already happened is the one that gets the call.
                if (communicationListener != null) communicationListener.OnCommunicationStateChanged(s);
            }
        });
    }

    protected void sendMessageToUI_Toast(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                if (communicationListener != null) communicationListener.OnMessage(message);
            }
        });
    }

    /**
     * Each byte costs one post, and the early return avoids the post when nobody is listening.
     */
    protected void SendToCommunicationListenerReadData(final int data) {
        if (communicationListener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again, because the listener can be cleared between the post and the run.
                if (communicationListener != null) communicationListener.OnDataReceived(data);
            }
        });
    }
}
