/*
 * Gives the gamepad screens one interface for listing input devices and for hearing when a device
 * is added, changed or removed. Factory.getInputManager wraps the platform InputManager, taken
 * from the context's INPUT_SERVICE, in an anonymous implementation that passes each call straight
 * through. In that implementation onPause and onResume do nothing, because the platform keeps the
 * registration itself.
 */
package com.daldarel.multiwii.ezgui.advanced.gameInput;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;

/**
 * Input-device access for the gamepad screens, over android.hardware.input.InputManager.
 */
public interface InputManagerCompat {

    /**
     * Returns null when no device has this id, for example after the device was removed.
     */
    InputDevice getInputDevice(int id);

    int[] getInputDeviceIds();

    void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

    /** The platform reports device changes itself, so there is nothing to stop or restart here. */
    void onPause();

    void onResume();

    /**
     * The device ids passed here are the same ids that getInputDevice and getInputDeviceIds use.
     */
    interface InputDeviceListener {
        void onInputDeviceAdded(int deviceId);

        void onInputDeviceChanged(int deviceId);

        void onInputDeviceRemoved(int deviceId);
    }

    class Factory {
        public static InputManagerCompat getInputManager(Context context) {
            // Each Factory call builds a new wrapper around the same system service.
            final InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            return new InputManagerCompat() {
                @Override
                public InputDevice getInputDevice(int id) {
                    return inputManager.getInputDevice(id);
                }

                @Override
                public int[] getInputDeviceIds() {
                    return inputManager.getInputDeviceIds();
                }

                @Override
                public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
                    // A new platform listener is created on each registration; it only forwards
                    // the device id to the given listener, on the handler's thread.
                    inputManager.registerInputDeviceListener(new InputManager.InputDeviceListener() {
                        @Override
                        public void onInputDeviceAdded(int deviceId) {
                            listener.onInputDeviceAdded(deviceId);
                        }

                        @Override
                        public void onInputDeviceChanged(int deviceId) {
                            listener.onInputDeviceChanged(deviceId);
                        }

                        @Override
                        public void onInputDeviceRemoved(int deviceId) {
                            listener.onInputDeviceRemoved(deviceId);
                        }
                    }, handler);
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onResume() {
                }
            };
        }
    }
}
