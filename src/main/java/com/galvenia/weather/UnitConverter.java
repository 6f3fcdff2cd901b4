package com.galvenia.weather;

import java.io.Serializable;

/**
 * A simple unit converter for weather data.
 */
public class UnitConverter implements Serializable {

    private final String temperatureUnit;
    private final String speedUnit;
    private final String distanceUnit;
    private final String pressureUnit;

    /**
     * A distanceUnit of "mi" makes speeds "mph" and any other value makes them "km/h".
     */
    public UnitConverter(String temperatureUnit, String distanceUnit, String pressureUnit) {
        this.temperatureUnit = temperatureUnit;
        this.distanceUnit = distanceUnit;
        this.speedUnit = distanceUnit.equals("mi") ? "mph" : "km/h";
        this.pressureUnit = pressureUnit;
    }

    /**
     * Convert a value to the units of this converter.
     *
     * @param unitType  The type of unit to convert.
     * @param value     The value to convert.
     * @param fromUnits The units the value is currently in.
     * @return The value converted to the units of this converter.
     */
    public float convert(UnitType unitType, float value, String fromUnits) {
        // Any unit pair not matched below returns the value unchanged. A null fromUnits throws
        // NullPointerException.
        switch (unitType) {
            case TEMPERATURE:
                // Kelvin is first brought to Celsius so the Celsius branch can finish it. For
                // example, 300 K becomes 26.85 C, then 80.33 F.
                if (fromUnits.equals("K")) {
                    value -= 273.15f;
                    fromUnits = "C";
                }

                if (fromUnits.equals("C") && temperatureUnit.equals("F")) {
                    value = ((9.0f * value) / 5.0f) + 32.0f;
                } else if (fromUnits.equals("F") && temperatureUnit.equals("C")) {
                    value = ((value - 32.0f) * 5.0f) / 9.0f;
                }
                break;
            case SPEED:
                if (fromUnits.equals("km/h") && speedUnit.equals("mph")) {
                    // 1.609344 km per mile, so 100 km/h becomes about 62.14 mph.
                    value = value / 1.609344f;
                } else if (fromUnits.equals("mph") && speedUnit.equals("km/h")) {
                    value = value * 1.609344f;
                }
                break;
            case DISTANCE:
                if (fromUnits.equals("km") && distanceUnit.equals("mi")) {
                    value = value / 1.609344f;
                } else if (fromUnits.equals("mi") && distanceUnit.equals("km")) {
                    value = value * 1.609344f;
                }
                break;
            case PRESSURE:
                // "mb" and "in" are aliases for the two spellings compared below.
                if (fromUnits.equals("mb") ) {
                    fromUnits = "mbar";
                }

                if (fromUnits.equals("in")) {
                    fromUnits = "inHg";
                }

                if (fromUnits.equals("mbar") && pressureUnit.equals("inHg")) {
                    // 33.863888 mbar per inHg, so 1013.25 mbar becomes about 29.92 inHg.
                    value = value / 33.863888f;
                } else if (fromUnits.equals("inHg") && pressureUnit.equals("mbar")) {
                    value = value * 33.863888f;
                }
                break;
        }
        return value;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public String getSpeedUnit() {
        return speedUnit;
    }
}
