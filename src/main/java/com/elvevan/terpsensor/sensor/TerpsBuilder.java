/*
 * Assembles a TerpSensor. It stores the Android context, creates a channel adapter for the channel
 * type, attaches a driver adapter for the driver type, and then builds the sensor from both. The
 * static build method chains these private steps in that order.
 */
package com.elvevan.terpsensor.sensor;

import android.content.Context;

import com.elvevan.terpsensor.channel.ChannelAdapterFactory;
import com.elvevan.terpsensor.channel.ChannelType;
import com.elvevan.terpsensor.channel.IChannelAdapter;
import com.elvevan.terpsensor.driver.DriverAdapterFactory;
import com.elvevan.terpsensor.driver.DriverType;
import com.elvevan.terpsensor.sensor.impl.TerpSensor;

public class TerpsBuilder {

    private IChannelAdapter channelAdapter;

    private ITERPSensor terpSensor;

    private Context context;

    private TerpsBuilder buildTerpSensor() {
        // Reads the context and adapter fields, which stay null unless buildContext and
        // buildChannelAdapter ran first.
        this.terpSensor = new TerpSensor(context, channelAdapter);
        return this;
    }

    private TerpsBuilder buildChannelAdapter(ChannelType ctype, DriverType dtype) {

        channelAdapter = ChannelAdapterFactory.getChannelAdapter(ctype);
        channelAdapter.setDriver(
                DriverAdapterFactory.getDriverAdapter(dtype)
        );

        return this;
    }

    public static ITERPSensor build(Context context, ChannelType ctype, DriverType dtype) {
        return new TerpsBuilder().buildContext(context)
                .buildChannelAdapter(ctype, dtype)
                .buildTerpSensor()
                .terpSensor;

    }

    private TerpsBuilder buildContext(Context context) {
        this.context = context;
        return this;
    }
}
