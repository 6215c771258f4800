package com.daldarel.multiwii.core.FC;

/**
 * One mode range slot: the mode (permanentBoxId) is active while the AUX channel
 * (auxChannelIndex 0 = AUX1) is within startStep..endStep, in microseconds 900..2100.
 */
public class FC_Mode implements Comparable<FC_Mode> {
    public int Id;
    public int permanentBoxId;
    public int auxChannelIndex;
    public int startStep = 1300;
    public int endStep = 1700;
    public int AUXChannelValue;
    public boolean IsActive;

    /**
     * A slot with equal start and end selects nothing.
     */
    public boolean IsEmpty() {
        return startStep == endStep;
    }

    public void MakeEmpty() {
        permanentBoxId = 0;
        auxChannelIndex = 0;
        startStep = 900;
        endStep = 900;
        IsActive = false;
    }

    public boolean ShouldBeActive() {
        return AUXChannelValue >= startStep && AUXChannelValue < endStep;
    }

    @Override
    public int compareTo(FC_Mode o) {
        if (permanentBoxId != o.permanentBoxId) return permanentBoxId < o.permanentBoxId ? -1 : 1;
        return Id < o.Id ? -1 : (Id == o.Id ? 0 : 1);
    }

    @Override
    public String toString() {
        return "Mode " + Id + " box=" + permanentBoxId + " aux=" + auxChannelIndex + " " + startStep + "-" + endStep;
    }
}
