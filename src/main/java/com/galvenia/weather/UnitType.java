/*
 * Unit categories that UnitConverter.convert switches on.
 */
package com.galvenia.weather;

enum UnitType {TEMPERATURE, SPEED, DISTANCE, PRESSURE}
