/*
 * Converts a DerivedParamInput to a JSON string and back, so it can be stored as text. The value,
 * set flag and unit choice are written under fixed keys, and the unit object is reduced to one of
 * four string tokens that jsonToDerivedParam maps back to the matching unit constant. A round trip
 * therefore only works for Celsius, Fahrenheit, meter and feet units. Both directions return null
 * when org.json raises JSONException.
 */
package com.elvevan.usbterps.utils;

import com.elvevan.terpsensor.sensor.units.DistanceUnit;
import com.elvevan.terpsensor.sensor.units.TemperatureUnit;
import com.elvevan.usbterps.derivedparams.DerivedParamInput;
import com.elvevan.usbterps.logger.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DerivedParamJsonCreator {

    private DerivedParamJsonCreator() {
    }

    /**
     * Unit tokens stored in the JSON. Reading matches them with exact equals, so changing one
     * stops previously stored strings from parsing.
     */
    private static final String PARAM_UNIT_MET = "PARAM_UNIT_MET";
    private static final String PARAM_UNIT_FT = "PARAM_UNIT_FT";

    private static final String PARAM_UNIT_FAH = "PARAM_UNIT_FAH";
    private static final String PARAM_UNIT_CEL = "PARAM_UNIT_CEL";
    private static final String KEY_PARAM_SET = "KEY_PARAM_SET";
    private static final String KEY_PARAM_UNIT_CHOICE = "KEY_PARAM_UNIT_CHOICE";
    private static final String KEY_PARAM_VALUE = "KEY_PARAM_VALUE";
    private static final String KEY_PARAM_UNIT = "KEY_PARAM_UNIT";
    private static final String TAG = DerivedParamJsonCreator.class.getSimpleName();

    /**
     * Unit names are compared case-insensitively against each known unit in turn. A unit that
     * matches none leaves KEY_PARAM_UNIT out, and such a string later parses back to null.
     * Example: a value of 12.5 in feet yields KEY_PARAM_VALUE 12.5 and KEY_PARAM_UNIT
     * PARAM_UNIT_FT, plus the flag and the choice.
     */
    public static String derviedParamToJson(DerivedParamInput derivedParamInput) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_PARAM_VALUE, derivedParamInput.getParamValue());
            jsonObject.put(KEY_PARAM_SET, derivedParamInput.isParamSet());
            jsonObject.put(KEY_PARAM_UNIT_CHOICE, derivedParamInput.getParamUnitChoice());
            if (derivedParamInput.getParamUnit().getUnitName().equalsIgnoreCase(TemperatureUnit.Celsius.getUnitName())) {
                jsonObject.put(KEY_PARAM_UNIT, PARAM_UNIT_CEL);
            } else if (derivedParamInput.getParamUnit().getUnitName().equalsIgnoreCase(TemperatureUnit.Fahrenheit.getUnitName())) {
                jsonObject.put(KEY_PARAM_UNIT, PARAM_UNIT_FAH);
            } else if (derivedParamInput.getParamUnit().getUnitName().equalsIgnoreCase(DistanceUnit.meter.getUnitName())) {
                jsonObject.put(KEY_PARAM_UNIT, PARAM_UNIT_MET);
            } else if (derivedParamInput.getParamUnit().getUnitName().equalsIgnoreCase(DistanceUnit.feet.getUnitName())) {
                jsonObject.put(KEY_PARAM_UNIT, PARAM_UNIT_FT);
            }
        } catch (JSONException e) {
            DLog.e(TAG, "Exception : " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }


    /**
     * The unit token decides which constructor runs, and the flag and unit choice are then set
     * only on an object that was created. Text that is not a JSON object, or a missing or mistyped
     * value, flag or choice, throws JSONException and yields null. An absent or unknown unit token
     * also yields null, because creation is skipped.
     */
    public static DerivedParamInput jsonToDerivedParam(String jsonString) {
        DerivedParamInput derivedParamInput = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has(KEY_PARAM_UNIT) && PARAM_UNIT_CEL.equals(jsonObject.getString(KEY_PARAM_UNIT))) {
                derivedParamInput = new DerivedParamInput(jsonObject.getDouble(KEY_PARAM_VALUE), TemperatureUnit.Celsius);
            } else if (jsonObject.has(KEY_PARAM_UNIT) && PARAM_UNIT_FAH.equals(jsonObject.getString(KEY_PARAM_UNIT))) {
                derivedParamInput = new DerivedParamInput(jsonObject.getDouble(KEY_PARAM_VALUE), TemperatureUnit.Fahrenheit);
            } else if (jsonObject.has(KEY_PARAM_UNIT) && PARAM_UNIT_MET.equals(jsonObject.getString(KEY_PARAM_UNIT))) {
                derivedParamInput = new DerivedParamInput(jsonObject.getDouble(KEY_PARAM_VALUE), DistanceUnit.meter);
            } else if (jsonObject.has(KEY_PARAM_UNIT) && PARAM_UNIT_FT.equals(jsonObject.getString(KEY_PARAM_UNIT))) {
                derivedParamInput = new DerivedParamInput(jsonObject.getDouble(KEY_PARAM_VALUE), DistanceUnit.feet);
            } else {
                DLog.i(TAG, "Unable to create derived param.");
            }

            if (derivedParamInput != null) {
                derivedParamInput.setParamSet(jsonObject.getBoolean(KEY_PARAM_SET));
                derivedParamInput.setParamUnitChoice(jsonObject.getInt(KEY_PARAM_UNIT_CHOICE));
            }

        } catch (JSONException e) {
            DLog.e(TAG, "Exception : " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return derivedParamInput;
    }

}
