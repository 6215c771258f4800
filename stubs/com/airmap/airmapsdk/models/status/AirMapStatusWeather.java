/* Stand-in for the AirMap SDK (not served here): the weather at the checked point. */
package com.airmap.airmapsdk.models.status;

/**
 * Holds one point's weather as final values set once in the constructor, with wind speed and
 * gusting kept in the nested Wind.
 */
public class AirMapStatusWeather {
    public static class Wind {
        private final double speed;
        private final double gusting;

        public Wind(double speed, double gusting) {
            this.speed = speed;
            this.gusting = gusting;
        }

        public double getSpeed() {
            return speed;
        }

        public double getGusting() {
            return gusting;
        }
    }

    private final String condition;
    private final double temperature;
    private final double visibility;
    private final int humidity;
    private final int precipitation;
    private final Wind wind;

    public AirMapStatusWeather(String condition, double temperature, double visibility, int humidity, int precipitation, Wind wind) {
        this.condition = condition;
        this.temperature = temperature;
        this.visibility = visibility;
        this.humidity = humidity;
        this.precipitation = precipitation;
        this.wind = wind;
    }

    public String getCondition() {
        return condition;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getVisibility() {
        return visibility;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getPrecipitation() {
        return precipitation;
    }

    public Wind getWind() {
        return wind;
    }
}
