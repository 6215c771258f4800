/*
 * Reports analytics events and handled exceptions through Fabric. The constructor starts Fabric
 * with the Crashlytics kit; logEvent then turns name/value pairs into an Answers custom event, and
 * SendException records a log line followed by the exception. EventParameters holds one attribute
 * pair for the list form of logEvent.
 */
package com.daldarel.multiwii.app;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class FabricLogger {

    private Context context;

    /**
     * Must run before the other methods, which rely on Fabric having been started with this
     * context.
     */
    public FabricLogger(Context context) {

        this.context = context;
        Fabric.with(context, new Crashlytics());

    }


    public void logEvent(String EventName, List<EventParameters> params) {

        CustomEvent event = new CustomEvent(EventName);

        // Each pair becomes one custom attribute, so an empty list yields an event with only a
        // name.
        for (EventParameters p : params)
            event.putCustomAttribute(p.getName(), p.getValue());

        Answers.getInstance().logCustom(event);
    }

    public void logEvent(String EventName, String ParameterName, String ParameterValue) {

        CustomEvent event = new CustomEvent(EventName);
        event.putCustomAttribute(ParameterName, ParameterValue);
        Answers.getInstance().logCustom(event);
    }


    public void SendException(Exception e, String additionalMassage) {

        // The message is logged before the exception so that it travels with that report.
        Crashlytics.log(additionalMassage);
        Crashlytics.logException(e);
    }

    public static class EventParameters {

        private String name;
        private String value;

        public EventParameters(String Name, String Value) {
            this.name = Name;
            this.value = Value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }
}
