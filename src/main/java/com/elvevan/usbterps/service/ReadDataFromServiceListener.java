/*
 * Receives raw text chunks from the sensor service; ReadingParser implements it.
 */
package com.elvevan.usbterps.service;

public interface ReadDataFromServiceListener {

    void readData(String dataBuffer);
}
