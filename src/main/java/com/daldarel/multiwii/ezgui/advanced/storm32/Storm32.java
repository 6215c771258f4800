package com.daldarel.multiwii.ezgui.advanced.storm32;

import android.content.Context;

import com.daldarel.multiwii.core.Communication.Communication;
import com.daldarel.multiwii.core.Communication.Drivers.BLE_Driver;
import com.daldarel.multiwii.core.protocols.Mavlink.CRC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Serial link to a Storm32 gimbal controller. Angles go out as its RC set-angle command:
 * 0xFA, length 14, command 17, float pitch, roll and yaw in degrees (little endian), flags 0, type 0,
 * then the X.25 checksum of length, command and data, low byte first.
 */
public class Storm32 {
    public static final int CMD_SETANGLE = 17;

    public Communication communication;

    public Storm32(Context context) {
        communication = new BLE_Driver(context);
    }

    public void Connect(String btMac) {
        communication.Enable();
        communication.Connect(btMac, 115200);
    }

    public void Disconnect() {
        communication.Close();
    }

    public void setCommunicationListener(Communication.CommunicationListener listener) {
        communication.setCommunicationListener(listener);
    }

    public void setCameraAngle(float pitch, float roll, float yaw) {
        ByteBuffer frame = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) 0xFA).put((byte) 14).put((byte) CMD_SETANGLE);
        frame.putFloat(pitch).putFloat(roll).putFloat(yaw).put((byte) 0).put((byte) 0);
        CRC crc = new CRC();
        crc.start_checksum();
        for (int i = 1; i < 17; i++) crc.update_checksum(frame.get(i) & 0xFF);
        frame.put((byte) crc.getLSB()).put((byte) crc.getMSB());
        communication.Write(frame.array());
    }
}
